/*
 * Receives calls from JavaScript in a WebView through methods marked @JavascriptInterface and
 * passes each one on to the PanoView.OnJsCallback listener given to setListener. Every method
 * posts a Runnable to a Handler on the main looper, so the listener runs on the UI thread instead
 * of the thread that called the bridge. The listener is read when the Runnable runs, not when it
 * is posted, so replacing or clearing it also redirects calls that are already queued. Only the
 * view-change callback keeps state: it stores the last hlookat, vlookat and fov to skip repeated
 * values.
 */
package com.talbemex.android.baselib.widget.js

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import com.talbemex.android.baselib.widget.PanoView

class JsCallbackFunction {

    /**
     * Bound to the main looper so every posted callback runs on the UI thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Null until setListener is called, and while it is null each posted callback does nothing.
     */
    private var mListener:PanoView.OnJsCallback? = null
    /**
     * The last reported view values all start at 0, so a first view-change call with hlookat,
     * vlookat and fov all at 0 is dropped.
     */
    private var mHlookat = 0f
    private var mVlookat = 0f
    private var mFov = 0f

    fun setListener(listener: PanoView.OnJsCallback?) {
        mListener = listener
    }

    @JavascriptInterface
    fun krpReadyCallback(){
        mainHandler.post(object :Runnable{
            override fun run() {
                mListener?.krpReadyCallback()
            }
        })
    }

    @JavascriptInterface
    fun krpSceneLoadedCallback(){
        mainHandler.post(object :Runnable{
            override fun run() {
                mListener?.krpSceneLoadedCallback()
            }
        })
    }

    @JavascriptInterface
    fun krpViewChangeCallback(hlookat: Float, vlookat: Float, fov: Float) {
        // Skip notifying when the view has not changed since the last call
        if (mHlookat == hlookat &&  mVlookat == vlookat && mFov == fov) return
        mHlookat = hlookat
        mVlookat  = vlookat
        mFov = fov
        mainHandler.post(object :Runnable{
            override fun run() {
                mListener?.krpViewChangeCallback(hlookat, vlookat, fov)
            }
        })
    }

    @JavascriptInterface
    fun krpSendCommandCallback(command:String){
        mainHandler.post(object :Runnable{
            override fun run() {
                mListener?.krpSendCommandCallback(command)
            }
        })
    }

    @JavascriptInterface
    fun krpHotspotClickCallback(hotspotId:String){
        mainHandler.post(object :Runnable{
            override fun run() {
                mListener?.krpHotspotClickCallback(hotspotId)
            }
        })
    }

    @JavascriptInterface
    fun krpTextLinkClickCallback(link:String){
        mainHandler.post(object :Runnable{
            override fun run() {
                mListener?.krpTextLinkClickCallback(link)
            }
        })
    }

    @JavascriptInterface
    fun krpImageGroupChangeCallback(hotspotId:String,index:Int){
        mainHandler.post(object :Runnable{
            override fun run() {
                mListener?.krpImageGroupChangeCallback(hotspotId, index)
            }
        })
    }

    @JavascriptInterface
    fun krpEmbedVideoToggleCallback(hotspotId:String,status:Boolean){
        mainHandler.post(object :Runnable{
            override fun run() {
                mListener?.krpEmbedVideoToggleCallback(hotspotId,status)
            }
        })
    }

    @JavascriptInterface
    fun krpUserInteractiveCallback(value:String?){
        mainHandler.post(object :Runnable{
            override fun run() {
                mListener?.krpUserInteractiveCallback()
            }
        })
    }

    @JavascriptInterface
    fun krpUserDeactiveCallback(value:String?){
        mainHandler.post(object :Runnable{
            override fun run() {
                mListener?.krpUserDeactiveCallback()
            }
        })
    }
}
