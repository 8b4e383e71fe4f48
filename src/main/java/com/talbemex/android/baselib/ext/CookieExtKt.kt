/*
 * Gives an AsyncHttpClient a persistent cookie store that holds exactly one session cookie. The
 * cookie's value comes from CookieExt.cookie, and it is scoped to one domain and the root path.
 * Its expiry is ten days after the call.
 */
package com.talbemex.android.baselib.ext

import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.PersistentCookieStore
import com.talbemex.android.baselib.base.BaseApplication
import cz.msebera.android.httpclient.impl.cookie.BasicClientCookie
import java.util.Date

fun AsyncHttpClient.setCookie() {
    val cookieStore = addCookie()
    setCookieStore(cookieStore)
}

// 添加cookie
private fun addCookie(): PersistentCookieStore {
    val myCookieStore = PersistentCookieStore(BaseApplication.mInstance)
    myCookieStore.cookies
    setCookie(myCookieStore)
    return myCookieStore
}

/**
 * 设置cookie
 */
private fun setCookie(myCookieStore: PersistentCookieStore) {
    // The store is cleared first, so cookies saved earlier are dropped and only the new session
    // cookie remains.
    myCookieStore.clear()  // 清除cookie
    val cookieName = "pano_v8_session"
    // 864,000,000 ms divided by 86,400,000 ms per day gives 10 days; it is added to the Long
    // timestamp.
    val cookieExpire = 864000000  // 10天
    val salt = System.currentTimeMillis()
    val end = (salt + cookieExpire)
    val cookie = BasicClientCookie(cookieName, CookieExt.cookie)
    cookie.domain = ".pano.example"
    cookie.path = "/"
    cookie.expiryDate = Date(end)
    myCookieStore.addCookie(cookie)
}
