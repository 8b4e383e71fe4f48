package com.talbemex.android.data.repository

import com.talbemex.android.baselib.common.Constants
import com.talbemex.android.baselib.data.listener.IBaseApiResultListener
import com.talbemex.android.baselib.data.listener.IBaseUserApiResultListener
import com.talbemex.android.baselib.data.protocol.BaseResult
import com.talbemex.android.baselib.data.repository.BaseRepository
import com.talbemex.android.bean.UserBean
import com.talbemex.android.data.api.UserApi
import com.talbemex.android.data.listener.ILoginApiResultListener
import com.talbemex.android.data.net.ApiClient
import com.talbemex.android.data.net.enqueue
import com.talbemex.android.data.net.queryMap
import com.talbemex.android.data.protocol.SaveDeviceInfoReq
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 用户：登录、注册、找回密码、个人信息
 */
class UserRepository : BaseRepository() {

    companion object {
        @JvmField
        val INSTANCE = UserRepository()
    }

    private val api by lazy { ApiClient.create(Constants.URL_TALBEMEX_BASE, UserApi::class.java) }

    /**
     * 手机号密码登录，失败时交给getNeedCaptchaResult(是否需要验证码)
     */
    fun login(loginId: String, passWord: String, captcha: String, listener: ILoginApiResultListener) {
        api.login(map = queryMap("mobile" to loginId, "password" to passWord, "captcha" to captcha))
            .enqueue(object : Callback<BaseResult<UserBean>> {
                override fun onResponse(call: Call<BaseResult<UserBean>>, response: Response<BaseResult<UserBean>>) {
                    val body = response.body()
                    when {
                        !response.isSuccessful || body == null -> listener.onHttpFailure()
                        body.success == 1 -> listener.successful(body.data)
                        else -> listener.getNeedCaptchaResult(body)
                    }
                }

                override fun onFailure(call: Call<BaseResult<UserBean>>, t: Throwable) = listener.onHttpFailure()
            })
    }

    /**
     * 获取登录图片验证码，成功返回图片字节
     */
    fun getLoginCaptcha(listener: IBaseApiResultListener) {
        api.getLoginCaptcha().enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                val bytes = if (response.isSuccessful) response.body()?.bytes() else null
                if (bytes == null) listener.onHttpFailure() else listener.successful(bytes)
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) = listener.onHttpFailure()
        })
    }

    /**
     * 微信登录
     */
    fun wxLogin(wxUnionid: String, listener: IBaseApiResultListener) =
        api.wxLogin(unionId = wxUnionid).enqueue(listener)

    /**
     * 手机号注册，wxUnionid为空表示非微信注册
     */
    fun signUp(
        phoneNumber: String, smsCode: String, passWord: String, nickName: String, wxUnionid: String,
        listener: IBaseApiResultListener
    ) = api.signUp(
        map = queryMap(
            "mobile" to phoneNumber, "smsCode" to smsCode, "password" to passWord,
            "nickname" to nickName, "unionId" to wxUnionid
        )
    ).enqueue(listener)

    /**
     * 发送注册短信验证码
     */
    fun sendSignUpSms(mobile: String, listener: IBaseApiResultListener) =
        api.sendSignUpSms(mobile = mobile).enqueue(listener)

    /**
     * 发送重置密码短信验证码
     */
    fun sendResetPasswordSms(mobile: String, listener: IBaseApiResultListener) =
        api.sendResetPasswordSms(mobile = mobile).enqueue(listener)

    /**
     * 重置密码
     */
    fun resetPassword(mobile: String, smsCode: String, password: String, listener: IBaseApiResultListener) =
        api.resetPassword(map = queryMap("mobile" to mobile, "smsCode" to smsCode, "password" to password))
            .enqueue(listener)

    /**
     * 退出登录
     */
    fun logout(listener: IBaseUserApiResultListener) = api.logout().enqueue(listener)

    /**
     * 保存设备信息(推送id)
     */
    fun saveDeviceInfo(req: SaveDeviceInfoReq, listener: IBaseUserApiResultListener) =
        api.saveDeviceInfo(req = req).enqueue(listener)

    /**
     * 修改头像，avatar为七牛key
     */
    fun uploadAvatar(avatar: String, listener: IBaseUserApiResultListener) =
        api.uploadAvatar(avatar = avatar).enqueue(listener)

    /**
     * 修改昵称
     */
    fun changNickName(nickname: String, listener: IBaseUserApiResultListener) =
        api.changNickName(nickname = nickname).enqueue(listener)
}
