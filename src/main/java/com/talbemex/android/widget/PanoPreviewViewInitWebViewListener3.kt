package com.talbemex.android.widget

import com.talbemex.android.ext.webPanoAddHeader
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

class PanoPreviewViewInitWebViewListener3 : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
        // Returning true after loading marks the URL as handled here.
        view.loadUrl(url)
        return true
    }

    override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
        return when {
            url?.contains("http://") == true || url?.contains("https://") == true -> {
                url.webPanoAddHeader() ?: super.shouldInterceptRequest(view, url)
            }
            else -> super.shouldInterceptRequest(view, url)
        }
    }

}
