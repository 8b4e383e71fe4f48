package com.talbemex.android.data.api

import com.talbemex.android.baselib.common.Constants
import com.talbemex.android.baselib.data.protocol.BaseResult
import com.talbemex.android.baselib.ext.CookieExt
import com.talbemex.android.bean.UserBean
import com.talbemex.android.data.protocol.SaveDeviceInfoReq
import com.talbemex.android.util.UserUtil
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * 用户相关接口
 */
interface UserApi {

    //获取登录验证码
    @GET("users/login/captcha")
    fun getLoginCaptcha(
        @Header("User-Agent") userAgent: String = "Android",
        @Header("App-Key") appKey: String = "YOUR_APP_KEY",
        @Header("Referer") referer: String = Constants.TALBEMEX_REFERER,
        @Header("Origin") origin: String = Constants.TALBEMEX_ORIGIN,
        @Header("Cookie") cookie: String = "720yun_v8_session=${CookieExt.cookie}"
    ): Call<ResponseBody>

    //使用手机登录
    @GET("users/login")
    fun login(@Header("Cookie") cookie: String = "720yun_v8_session=${CookieExt.cookie}",
              @QueryMap map:Map<String, String>): Call<BaseResult<UserBean>>

    //获取注册验证码
    @GET("users/signup/smscode")
    fun sendSignUpSms(@Header("Cookie") cookie: String = "720yun_v8_session=${CookieExt.cookie}",
                      @Query("mobile") mobile: String): Call<BaseResult<Any>>

    //使用手机注册
    @POST("users/signup")
    fun signUp(@Header("Cookie") cookie: String = "720yun_v8_session=${CookieExt.cookie}",
              @QueryMap map:Map<String, String>): Call<BaseResult<UserBean>>

    //获取重置密码验证码
    @GET("users/passwordReset/smscode")
    fun sendResetPasswordSms(@Header("Cookie") cookie: String = "720yun_v8_session=${CookieExt.cookie}",
                             @Query("mobile") mobile: String): Call<BaseResult<Any>>

    //重置密码
    @POST("users/passwordReset")
    fun resetPassword(@Header("Cookie") cookie: String = "720yun_v8_session=${CookieExt.cookie}",
                      @QueryMap map:Map<String, String>): Call<BaseResult<Any>>

    //更换昵称
    @POST("users")
    fun changNickName(@Header("Authorization") token: String = UserUtil.getToken(),
                      @Header("Cookie") cookie: String = "720yun_v8_session=${CookieExt.cookie}",
                      @Query("nickname") nickname: String): Call<BaseResult<Any>>

    //更换头像
    @POST("users")
    fun uploadAvatar(@Header("Authorization") token: String = UserUtil.getToken(),
                     @Header("Cookie") cookie: String = "720yun_v8_session=${CookieExt.cookie}",
                     @Query("avatar") avatar: String): Call<BaseResult<Any>>

    //微信登录
    @GET("users/login/wechat")
    fun wxLogin(@Header("Cookie") cookie: String = "720yun_v8_session=${CookieExt.cookie}",
              @Query("unionId") unionId: String): Call<BaseResult<UserBean>>

    //登出接口
    @GET("users/logout")
    fun logout(@Header("Authorization") token: String = UserUtil.getToken(),
               @Header("Cookie") cookie: String = "720yun_v8_session=${CookieExt.cookie}"):
            Call<BaseResult<Any>>

    //保存设备信息
    @POST("users/deviceInfo")
    fun saveDeviceInfo(@Header("Authorization") token: String = UserUtil.getToken(),
                       @Body req: SaveDeviceInfoReq): Call<BaseResult<Any>>
}
