package com.talbemex.android

import com.talbemex.android.baselib.base.BaseApplication

class App : BaseApplication() {

    companion object {
        var instanse: App? = null
    }

    override fun onCreate() {
        super.onCreate()
        instanse = this
    }
}
