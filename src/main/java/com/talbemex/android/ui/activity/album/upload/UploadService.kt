package com.talbemex.android.ui.activity.album.upload

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.Looper
import com.talbemex.android.App
import com.talbemex.android.ui.activity.album.utils.QiNiuUploadManager

/**
 * 后台上传服务：在一个线程里按顺序上传App.mPhotoController中选中且等待中的图片，一张传完(成功或失败)再传下一张，
 * 都传完后停止自己。停止服务时不再开始新的上传，正在上传的那张会传完。
 */
class UploadService : Service() {

    private var mThread: Thread? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (mThread?.isAlive != true) {
            mThread = Thread(UploadRunnable(), "photo-upload").apply { start() }
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        mThread?.interrupt()
        mThread = null
        super.onDestroy()
    }

    private inner class UploadRunnable : PhotupThreadRunnable() {

        override fun runImpl() {
            // loopj的应答处理器要在有Looper的线程里创建(SyncHttpClient随后在本线程里同步回调)
            Looper.prepare()
            while (!isInterrupted()) {
                val upload = App.mPhotoController.mSelectedPhotoList.firstOrNull { it.uploadState == PhotoUpload.STATE_WAITING }
                if (upload == null) {
                    stopSelf()
                    return
                }
                upload.uploadState = PhotoUpload.STATE_UPLOAD_IN_PROGRESS
                // 同步取得上传凭证，成功后七牛异步上传，结果回到主线程时改变uploadState
                QiNiuUploadManager.getInstance(this@UploadService).getTokenUploadData(upload)
                if (upload.imageTimeItemBean?.upToken == null) {
                    upload.uploadState = PhotoUpload.STATE_UPLOAD_ERROR
                    continue
                }
                while (upload.uploadState == PhotoUpload.STATE_UPLOAD_IN_PROGRESS) {
                    try {
                        Thread.sleep(50)
                    } catch (e: InterruptedException) {
                        return
                    }
                }
            }
        }
    }
}
