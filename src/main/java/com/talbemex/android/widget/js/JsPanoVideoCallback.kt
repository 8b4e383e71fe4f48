/*
 * Receives the page's closeVideo() call, which WebView runs off the main thread, and posts it to
 * the main thread before calling the Callback.
 */
package com.talbemex.android.widget.js

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

/**
 * Pano 视频 JS 桥：H5 调用 closeVideo() 时在主线程回调 [Callback.closeVideo]。
 */
class JsPanoVideoCallback(private val callback: Callback) {

    private val mainHandler = Handler(Looper.getMainLooper())

    @JavascriptInterface
    fun closeVideo() {
        // Each call queues one post, so repeated calls reach the callback that many times.
        mainHandler.post {
            callback.closeVideo()
        }
    }

    interface Callback {
        fun closeVideo()
    }

}
