package com.talbemex.android.baselib.data.net

import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.AsyncHttpResponseHandler
import com.loopj.android.http.FileAsyncHttpResponseHandler
import com.loopj.android.http.PersistentCookieStore
import com.loopj.android.http.RequestParams
import com.talbemex.android.baselib.base.BaseApplication
import com.talbemex.android.baselib.common.BaseUrl

import cz.msebera.android.httpclient.impl.cookie.BasicClientCookie

import java.util.Date

import org.hashids.Hashids

object YunHttpUtil {
    // HTTP连接超时
    private const val overTime:Int=1000*15
    /**
     * One shared client serves every request, so the timeout, headers and cookie store set on it
     * apply to all later calls.
     */
    private val client:AsyncHttpClient = AsyncHttpClient(true,80,443)
    /**
     * GET请求
     * @param url
     * @param params
     * @param responseHandler
     */
    operator fun get(url:String,params: RequestParams?,responseHandler:AsyncHttpResponseHandler){
        //设置连接超时
        clientSetting()
        client.setTimeout(overTime)
        client[url, params,responseHandler]
    }
    /**
     * GET请求
     * @param url
     * @param params
     * @param responseHandler
     */
    operator fun get(url:String,params: RequestParams?,time:Int,responseHandler:AsyncHttpResponseHandler){
        //设置连接超时
        clientSetting()
        // This custom timeout stays on the shared client until the next request sets it back to
        // overTime.
        client.setTimeout(time)
        client[url, params,responseHandler]
    }
    /**
     * POST请求
     * @param url
     * @param params
     * @param responseHandler
     */
    fun post(url:String,params: RequestParams,responseHandler:AsyncHttpResponseHandler){
        //设置连接超时
        clientSetting()
        client.setTimeout(overTime)
        client.post(url,params,responseHandler)
    }

    /**
     * DELETE请求
     * @param url
     * @param params
     * @param responseHandler
     */
    fun delete(url:String,params: RequestParams,responseHandler:AsyncHttpResponseHandler){
        //设置连接超时
        clientSetting()
        client.setTimeout(overTime)
        client.delete(url,params,responseHandler)
    }
    /**
     * 下載請求
     * @param url
     * @param responseHandler
     */
    fun down(url:String,responseHandler: FileAsyncHttpResponseHandler){
        //设置连接超时
        clientSetting()
        client.setTimeout(overTime)
        client.get(url,responseHandler)
    }
    /**
     * 预请求设置
     */
    private fun clientSetting(){
        // Runs before every request, so these headers and redirect handling are applied again each
        // time.
        client.addHeader("User-Agent","Android")
        client.addHeader("App-Key","APP_KEY_PLACEHOLDER")
        client.addHeader("Referer",BaseUrl.YUN_ORIGIN)
        client.addHeader("Origin",BaseUrl.YUN_ORIGIN)
        client.setEnableRedirects(true)
    }

    /**
     * 设置cookie
     */
    fun setCookie(){
        // Replaces the client's cookie store with one checked, and refreshed if needed, just now.
        client.setCookieStore(addCookie())
    }
    /**
     * 添加cookie
     * @return
     */
    private fun addCookie():PersistentCookieStore{
        // Built from BaseApplication.mInstance, so this must only run after that instance is set.
        val myCookieStore = PersistentCookieStore(BaseApplication.mInstance)
        val cookies = myCookieStore.cookies
        if (cookies == null || cookies.size == 0 || cookies.isEmpty()) {
            setCookie(myCookieStore)
        } else {
            //判断是否过期
            try {
                var date = Date()
                if (cookies.size > 0) {
                    val cookie = cookies[0]
                    date = cookie.expiryDate
                }
                // Refreshes when less than one hour (3,600,000 ms) remains, including already
                // expired cookies. Example: 30 minutes left gives 1,800,000 < 3,600,000, so a new
                // cookie is made. Only the first cookie's expiry is checked.
                if (date.time - System.currentTimeMillis() < (1000 * 60 * 60)) {
                    //已经过期或者少于1个小时
                    setCookie(myCookieStore)
                }
            } catch (ex: Exception) {
                // A missing expiry date ends here, and the store is returned unchanged.
                ex.printStackTrace()
            }
        }
        return myCookieStore
    }

    /**
     * 设置cookie
     * @param myCookieStore
     */
    private fun setCookie(myCookieStore:PersistentCookieStore){
        //cookie刷新
        myCookieStore.clear()
        // This one timestamp is both the encoded value and the base of the 10-day expiry,
        // 864,000,000 ms later.
        val currentTimeMillis = System.currentTimeMillis()
        val hashids =
            Hashids(
                "HASHIDS_SALT_PLACEHOLDER",
                64,
                "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
            )
        // The time is encoded twice into one value at least 64 characters long.
        val encode = hashids.encode(currentTimeMillis, currentTimeMillis)
        val cookie = BasicClientCookie("720yun_v8_session", encode)
        // The leading dot lets the cookie match subdomains as well.
        cookie.domain = ".720yun.com"
        cookie.path = "/"
        //设置10天后过期
        cookie.expiryDate = Date(currentTimeMillis + (1000L * 60 * 60 * 24 * 10))
        myCookieStore.addCookie(cookie)
    }
}
