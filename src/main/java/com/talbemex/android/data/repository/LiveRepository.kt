package com.talbemex.android.data.repository

import android.os.Handler
import android.os.Looper
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.reflect.TypeToken
import com.talbemex.android.baselib.common.Constants
import com.talbemex.android.baselib.data.listener.IBaseApiResultListener
import com.talbemex.android.baselib.data.repository.BaseRepository
import com.talbemex.android.bean.PlaybackDataBean
import com.talbemex.android.data.api.LiveApi
import com.talbemex.android.data.net.ApiClient
import com.talbemex.android.data.net.enqueue
import com.talbemex.android.data.protocol.CreateAppointmentReq
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.zip.GZIPInputStream

/**
 * 观众端：直播间、回放、预约(无需登录)
 */
class LiveRepository : BaseRepository() {

    companion object {
        @JvmField
        val INSTANCE = LiveRepository()
    }

    private val api by lazy { ApiClient.create(Constants.URL_TALBEMEX_BASE, LiveApi::class.java) }

    /**
     * 回放数据的解析：命令payload里的整数保持为整数(Gson默认读成Double，"12.0".toInt()会失败)
     */
    private val playbackGson by lazy {
        GsonBuilder().registerTypeAdapter(object : TypeToken<ArrayList<Any>>() {}.type, JsonDeserializer { json, _, _ ->
            json.asJsonArray.mapTo(ArrayList<Any>()) { e ->
                val p = if (e.isJsonPrimitive) e.asJsonPrimitive else null
                when {
                    p == null -> e.toString()
                    p.isNumber -> p.asDouble.let { d -> if (d % 1 == 0.0) p.asLong else d }
                    p.isBoolean -> p.asBoolean
                    else -> p.asString
                }
            }
        }).create()
    }

    /**
     * 直播间信息，无密码时password为""
     */
    fun getLiveInfo(liveId: Int, password: String, listener: IBaseApiResultListener) =
        api.getLiveInfo(liveId, password).enqueue(listener)

    /**
     * 直播间状态
     */
    fun getLiveStatus(liveId: Int, listener: IBaseApiResultListener) = api.getLiveStatus(liveId).enqueue(listener)

    /**
     * 获取腾讯云IM的userSig
     */
    fun getUserSig(userId: String, listener: IBaseApiResultListener) = api.getUserSig(userId).enqueue(listener)

    /**
     * 预约直播
     */
    fun createAppointment(req: CreateAppointmentReq, listener: IBaseApiResultListener) =
        api.createAppointment(req).enqueue(listener)

    /**
     * 按直播间号获取回放
     */
    fun getPlaybackByLiveId(liveId: Int, password: String, listener: IBaseApiResultListener) =
        api.getPlaybackByLiveId(liveId, password).enqueue(listener)

    /**
     * 按发现页id获取回放
     */
    fun getPlaybackByTimelineId(timelineId: Int, listener: IBaseApiResultListener) =
        api.getPlaybackByTimeline(timelineId).enqueue(listener)

    /**
     * 下载回放数据(gzip压缩的json)，解压后在主线程返回PlaybackDataBean
     */
    fun getPlaybackData(url: String, listener: IBaseApiResultListener) {
        val main = Handler(Looper.getMainLooper())
        ApiClient.okHttpClient.newCall(Request.Builder().url(url).build()).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                val bean = response.use {
                    if (!it.isSuccessful) null
                    else runCatching {
                        val json = GZIPInputStream(it.body!!.byteStream()).reader().use { r -> r.readText() }
                        playbackGson.fromJson(json, PlaybackDataBean::class.java)
                    }.getOrNull()
                }
                main.post { if (bean == null) listener.onHttpFailure() else listener.successful(bean) }
            }

            override fun onFailure(call: Call, e: IOException) {
                main.post { listener.onHttpFailure() }
            }
        })
    }
}
