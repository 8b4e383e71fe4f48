package com.talbemex.android

import android.content.Intent
import com.talbemex.android.baselib.base.BaseApplication
import com.talbemex.android.ui.activity.album.upload.PhotoUploadController
import com.talbemex.android.ui.activity.album.upload.UploadService

class App : BaseApplication() {

    companion object {
        var instanse: App? = null

        /**
         * 图片上传控制器
         */
        val mPhotoController = PhotoUploadController()
    }

    override fun onCreate() {
        super.onCreate()
        instanse = this
    }

    /**
     * 开启上传服务
     */
    fun startService() {
        startService(Intent(this, UploadService::class.java))
    }

    /**
     * 关闭上传服务
     */
    fun stopService() {
        stopService(Intent(this, UploadService::class.java))
    }
}
