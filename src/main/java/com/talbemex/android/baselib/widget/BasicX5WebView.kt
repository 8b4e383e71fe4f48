package com.talbemex.android.baselib.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import com.tencent.smtt.sdk.WebView

/**
 * The X5 WebView with JavaScript and DOM storage on. Without an X5 core (as here) the SDK runs on the system WebView.
 */
@SuppressLint("SetJavaScriptEnabled")
open class BasicX5WebView : WebView {

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    private fun init() {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.mediaPlaybackRequiresUserGesture = false
    }

    /**
     * Stops the page and empties the view before destroy(); with isClearCache the page cache goes too.
     */
    fun tbsWebviewDestroy(isClearCache: Boolean) {
        stopLoading()
        loadUrl("about:blank")
        if (isClearCache) clearCache(true)
        clearHistory()
    }
}
