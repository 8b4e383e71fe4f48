package com.talbemex.android.baselib.widget

import android.content.Context
import android.util.AttributeSet
import com.talbemex.android.baselib.widget.js.JsCallbackFunction
import org.json.JSONObject

/**
 * The krpano viewer page in an X5 WebView. Calls into krpano go through the page's functions (assets krpano.html); the
 * page reports back through [JsCallbackFunction], registered as [JS_NAME].
 */
class PanoView : BasicX5WebView {

    companion object {
        const val JS_NAME = "android"
        const val PAGE_URL = "file:///android_asset/krpano.html"
    }

    interface OnJsCallback {
        fun krpReadyCallback()
        fun krpViewChangeCallback(hlookat: Float, vlookat: Float, fov: Float)
        fun krpSendCommandCallback(command: String)
        fun krpHotspotClickCallback(hotspotId: String)
        fun krpTextLinkClickCallback(link: String)
        fun krpImageGroupChangeCallback(hotspotId: String, index: Int)
        fun krpSceneLoadedCallback()
        fun krpEmbedVideoToggleCallback(hotspotId: String, status: Boolean)
        fun krpUserInteractiveCallback()
        fun krpUserDeactiveCallback()
    }

    private val mJsCallback = JsCallbackFunction()

    var callback: OnJsCallback? = null
        set(value) {
            field = value
            mJsCallback.setListener(value)
        }

    constructor(context: Context) : super(context) {
        addJavascriptInterface(mJsCallback, JS_NAME)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        addJavascriptInterface(mJsCallback, JS_NAME)
    }

    /** Loads the viewer page; it calls krpReadyCallback once krpano is up. */
    fun initLoad() = loadUrl(PAGE_URL)

    fun loadXml(xml: String) = js("loadXml", xml)

    /** Runs a krpano action, e.g. "lookto(10, 0, 90)". */
    fun callKrpano(action: String) = js("callKrpano", action)

    fun krpSetUserControl(isUserControl: Boolean) = js("setUserControl", isUserControl)

    fun krpSetMoveForce(hSpeed: Float, vSpeed: Float) = js("setMoveForce", hSpeed, vSpeed)

    fun krpSetToPresenter() = js("setToPresenter")

    fun krpSetFreeControlMode(isFreeControl: Boolean) = js("setFreeControlMode", isFreeControl)

    fun toggleEmbedVideo(hotspotId: String, status: Boolean) = js("toggleEmbedVideo", hotspotId, status)

    fun toNextImageGroup(hotspotId: String, index: Int) = js("toNextImageGroup", hotspotId, index)

    fun showTextGroup(groupId: String) = js("showTextGroup", groupId)

    fun enterMarkMode() = js("enterMarkMode")

    fun exitMarkMode() = js("exitMarkMode")

    private fun js(function: String, vararg args: Any) {
        val params = args.joinToString(",") { if (it is String) JSONObject.quote(it) else it.toString() }
        evaluateJavascript("$function($params)", null)
    }
}
