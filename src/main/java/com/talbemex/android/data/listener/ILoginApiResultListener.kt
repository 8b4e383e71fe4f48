/*
 * Contract for results of login API calls: it adds to the base listener one callback that receives
 * the captcha check response, carrying user data.
 */
package com.talbemex.android.data.listener

import com.talbemex.android.baselib.data.listener.IBaseApiResultListener
import com.talbemex.android.baselib.data.protocol.BaseResult
import com.talbemex.android.bean.UserBean

interface ILoginApiResultListener : IBaseApiResultListener {

    /**
     * 获取是否需要输入验证码的结果
     */
    fun getNeedCaptchaResult(result: BaseResult<UserBean>)
}
