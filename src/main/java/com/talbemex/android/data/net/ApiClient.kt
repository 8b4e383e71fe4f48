package com.talbemex.android.data.net

import com.talbemex.android.baselib.data.listener.IBaseApiResultListener
import com.talbemex.android.baselib.data.listener.IBaseUserApiResultListener
import com.talbemex.android.baselib.data.protocol.BaseResult
import com.talbemex.android.baselib.data.repository.BaseRepository
import android.os.Handler
import android.os.Looper
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * 网络请求客户端：共用一个OkHttpClient，每个根地址一个Retrofit
 */
object ApiClient {

    val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    private val retrofits = HashMap<String, Retrofit>()

    /**
     * 创建接口，baseUrl须以"/"结尾
     */
    @Synchronized
    fun <T> create(baseUrl: String, service: Class<T>): T = retrofits.getOrPut(baseUrl) {
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            // 回调交给主线程，与Android上Retrofit的默认做法一致(JVM上Retrofit不会这么做)
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build()
    }.create(service)
}

/**
 * 发起公开接口请求：http失败统一交给onHttpFailure()
 */
fun <T : Any> Call<BaseResult<T>>.enqueue(listener: IBaseApiResultListener) =
    enqueueWith(listener) { with(BaseRepository) { listener.onHttpFailure() } }

/**
 * 发起需登录接口请求：http 401 为登录失效
 */
fun <T : Any> Call<BaseResult<T>>.enqueue(listener: IBaseUserApiResultListener) =
    enqueueWith(listener) { code -> with(BaseRepository) { listener.onHttpFailure(code) } }

/**
 * 请求成功交给onHttpSuccess，非2xx交给onStatus(状态码)，IO失败交给onHttpFailure()
 */
private fun <T : Any> Call<BaseResult<T>>.enqueueWith(listener: IBaseApiResultListener, onStatus: (Int) -> Unit) {
    enqueue(object : Callback<BaseResult<T>> {
        override fun onResponse(call: Call<BaseResult<T>>, response: Response<BaseResult<T>>) {
            val body = response.body()
            when {
                !response.isSuccessful -> onStatus(response.code())
                body == null -> with(BaseRepository) { listener.onHttpFailure() }
                else -> with(BaseRepository) { listener.onHttpSuccess(body) }
            }
        }

        override fun onFailure(call: Call<BaseResult<T>>, t: Throwable) {
            with(BaseRepository) { listener.onHttpFailure() }
        }
    })
}

/**
 * 组装QueryMap：跳过值为null的项，其余转为字符串
 */
fun queryMap(vararg pairs: Pair<String, Any?>): Map<String, String> =
    pairs.filter { it.second != null }.associate { it.first to it.second.toString() }
