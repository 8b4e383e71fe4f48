/*
 * Sends GET, POST and PATCH requests through one shared asynchronous client, and hands each
 * response to the caller's JSON handler. Before every request it sets Origin, Referer and
 * Authorization headers on that client.
 */
package com.talbemex.android.ui.activity.album.utils

import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.JsonHttpResponseHandler
import com.loopj.android.http.RequestParams
import com.talbemex.android.baselib.common.Constants
import com.talbemex.android.util.UserUtil

object HttpRequest {
    /**
     * Headers added to this client apply to every later request sent through it.
     */
    val client = AsyncHttpClient()

    fun get(url: String, params: RequestParams, jsonHttpResponseHandler: JsonHttpResponseHandler) {
        addheaders()
        client.get(url, params, jsonHttpResponseHandler)
    }

    fun post(url: String, params: RequestParams, jsonHttpResponseHandler: JsonHttpResponseHandler) {
        addheaders()
        client.post(url, params, jsonHttpResponseHandler)
    }

    fun patch(url: String, params: RequestParams, jsonHttpResponseHandler: JsonHttpResponseHandler) {
        addheaders()
        client.patch(url, params, jsonHttpResponseHandler)
    }

    /**
     * Runs before each request, so the Authorization value is read from UserUtil at send time.
     */
    fun addheaders() {
        client.addHeader("Origin", Constants.TALBEMEX_ORIGIN)
        client.addHeader("Referer", Constants.TALBEMEX_REFERER)
        client.addHeader("Authorization", UserUtil.getToken())
    }

}
