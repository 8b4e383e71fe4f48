package com.talbemex.android.baselib.base

import android.app.Application
import com.orhanobut.hawk.Hawk

/**
 * 基础Application：保存全局实例，初始化本地存储
 */
open class BaseApplication : Application() {

    companion object {
        lateinit var mInstance: BaseApplication
    }

    override fun onCreate() {
        super.onCreate()
        mInstance = this
        Hawk.init(this).build()
    }
}
