/*
 * Extension functions that drive the page inside a BasicX5WebView by evaluating JavaScript, either
 * through krp.call/krp.set or through interfaceObject methods. Most calls ignore the result; only
 * the radar-map query reads one back and hands it to the listener on the UI thread.
 */
package com.talbemex.android.ext

import com.talbemex.android.baselib.widget.BasicX5WebView
import com.talbemex.android.js.listener.IProductJsCallbackListener
import com.tencent.smtt.sdk.ValueCallback
import org.jetbrains.anko.runOnUiThread

/**
 * 进入标注模式
 */
fun BasicX5WebView.enterMarkMode() {
    this.evaluateJavascript("javascript:krp.call(\"krpEnterMarkMode();\")", null)
}

/**
 * 退出标注模式
 */
fun BasicX5WebView.exitMarkMode() {
    this.evaluateJavascript("javascript:krp.call(\"krpExitMarkMode();\")", null)
}

/**
 * 切换雷达图模式
 */
fun BasicX5WebView.toggleRadarMap() {
    this.evaluateJavascript("javascript:interfaceObject.switchRadarMap()", null)
}


/**
 * 展开或折叠缩略图列表
 */
fun BasicX5WebView.toggleThumbList(status:Boolean) {
    // The Boolean is interpolated as a literal, giving toggleThumbList(true) or
    // toggleThumbList(false).
    this.evaluateJavascript("javascript:interfaceObject.toggleThumbList(${status})", null)
}


fun BasicX5WebView.radarMapEnabled(mListener : IProductJsCallbackListener) {
    this.evaluateJavascript("javascript:interfaceObject.radarMapEnabled()",object : ValueCallback<String> {
        override fun onReceiveValue(s: String?) {
            context.runOnUiThread {
                // parseBoolean gives true only for the text "true" in any case; any other returned
                // string becomes false.
                mListener.onRadarMapEnabledCallback(java.lang.Boolean.parseBoolean(s!!))
            }
        }
    })
}

fun BasicX5WebView.setNickname(nickname: String) {
    // Escape the nickname so it stays inside the JS string literal
    val escaped = nickname.replace("\\", "\\\\").replace("\"", "\\\"")
        .replace("\n", "\\n").replace("\r", "\\r")
    // With nickname a"b, the evaluated script sets daikanNickname to "a\"b".
    this.evaluateJavascript("javascript:krp.set(\"daikanNickname\", \"${escaped}\");", null)
}
