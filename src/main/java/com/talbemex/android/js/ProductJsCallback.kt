/*
 * Bridge object whose @JavascriptInterface methods the page's JavaScript can call. Each callback
 * method switches to the UI thread through the context before forwarding to
 * IProductJsCallbackListener, so listener code can touch views. Coordinates and field of view stay
 * as strings and are not parsed here. The one method that returns data, initData, answers
 * synchronously with a constant JSON string and never reaches the listener.
 */
package com.talbemex.android.js

import android.content.Context
import android.webkit.JavascriptInterface
import com.talbemex.android.js.listener.IProductJsCallbackListener
import org.jetbrains.anko.runOnUiThread

class ProductJsCallback(private val mContext: Context, private val mListener : IProductJsCallbackListener) {

    @JavascriptInterface
    fun krpSceneChange(sceneID : String) {
        mContext.runOnUiThread {
            mListener.krpSceneChange(sceneID)
        }
    }
    @JavascriptInterface
    fun krpHotspotClick(hotspotID : String) {
        mContext.runOnUiThread {
            mListener.krpHotspotClick(hotspotID)
        }
    }
    /**
     * The two view angles are forwarded in the order received, with no parsing or checking.
     */
    @JavascriptInterface
    fun krpFlagClick(hlookt : String, vlookat : String) {
        mContext.runOnUiThread {
            mListener.krpFlagClick(hlookt, vlookat)
        }
    }
    @JavascriptInterface
    fun krpViewChange(hlookat : String, vlookat : String, fov : String) {
        mContext.runOnUiThread {
            mListener.krpViewChange(hlookat, vlookat, fov)
        }
    }


    /**
     * The type argument is dropped. This overload and the no-argument one call the same listener
     * method, so JavaScript can call it with or without a value.
     */
    @JavascriptInterface
    fun overlayDidHideCallback(type: String) {
        mContext.runOnUiThread {
            mListener.overlayDidHideCallback()
        }
    }

    /**
     * As with the hide callback, the type argument is not passed on.
     */
    @JavascriptInterface
    fun overlayDidShowCallback(type: String) {
        mContext.runOnUiThread {
            mListener.overlayDidShowCallback()
        }
    }

    @JavascriptInterface
    fun overlayDidHideCallback() {
        mContext.runOnUiThread {
            mListener.overlayDidHideCallback()
        }
    }

    @JavascriptInterface
    fun radarMapStatusDidChangeCallback(status: Boolean) {
        mContext.runOnUiThread {
            mListener.radarMapStatusDidChangeCallback(status)
        }
    }

    @JavascriptInterface
    fun thumbListStatusDidChangeCallback(status: Boolean) {
        mContext.runOnUiThread {
            mListener.thumbListStatusDidChangeCallback(status)
        }
    }


    /**
     * Returns at once on the calling thread with a fixed string. Page state, context and listener
     * have no effect on the returned configuration.
     */
    @JavascriptInterface
    fun initData(): String {
        return "{\"ui\":{\"sound\":0,\"comment\":0,\"sandTable\":0,\"gyro\":0,\"voice\":0},\"feature\":{\"logo\":0,\"gyro\":0,\"groups\":1,\"category\":0,\"productTitle\":0,\"sound\":0,\"voice\":0,\"info\":0,\"viewChange\":0,\"like\":0,\"intro\":0,\"tour\":0,\"subtitle\":0,\"comment\":0,\"fullScreen\":0,\"market\":0,\"location\":0,\"pv\":0,\"share\":0,\"links\":0,\"pictureSwitch\":0,\"vr\":0},\"templateId\":1,\"style\":{\"sandTable\":{\"marginRight\":\"-20px\",\"marginTop\":\"130px\"},\"groups\":{\"bottom\":\"105px\"}},\"switch\":{\"showAuth\":0,\"showMenu\":0,\"showComment\":0,\"enableLittleplanet\":0},\"replace\":[{\"regex\":\"opened=\\\\\\\"[0-1]\\\\\\\"\",\"replacement\":\"opened=\\\"0\\\"\"}]}"
    }

}
