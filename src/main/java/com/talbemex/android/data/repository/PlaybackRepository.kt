package com.talbemex.android.data.repository

import com.qiniu.android.common.FixedZone
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UploadManager
import com.qiniu.android.storage.UploadOptions
import com.talbemex.android.baselib.common.Constants
import com.talbemex.android.baselib.data.listener.IBaseApiResultListener
import com.talbemex.android.baselib.data.listener.IBaseUserApiResultListener
import com.talbemex.android.baselib.data.repository.BaseRepository
import com.talbemex.android.data.api.PlaybackApi
import com.talbemex.android.data.net.ApiClient
import com.talbemex.android.data.net.enqueue
import com.talbemex.android.data.net.queryMap
import com.talbemex.android.data.protocol.UpDataPlayBackReadReq

/**
 * 回放管理与录制数据上传
 */
class PlaybackRepository : BaseRepository() {

    companion object {
        @JvmField
        val INSTANCE = PlaybackRepository()
    }

    private val api by lazy { ApiClient.create(Constants.URL_TALBEMEX_BASE, PlaybackApi::class.java) }

    private val uploadManager by lazy {
        UploadManager(
            Configuration.Builder().zone(FixedZone(arrayOf(Constants.QINIU_UPLOAD_HOST))).useHttps(Constants.SERVER.startsWith("https")).build()
        )
    }

    /**
     * 房间的回放列表
     */
    fun getPlayBackList(roomId: Int, listener: IBaseUserApiResultListener) =
        api.getPlayBackList(roomId = roomId).enqueue(listener)

    /**
     * 设置房间的默认回放，playbackId为0表示取消
     */
    fun setDefaultPlayBack(roomId: Int, playbackId: Int, listener: IBaseUserApiResultListener) =
        api.setDefault(roomId = roomId, map = queryMap("defaultPlaybackId" to playbackId)).enqueue(listener)

    /**
     * 批量删除回放，ids以逗号分隔
     */
    fun deletePlayBackList(ids: String, listener: IBaseUserApiResultListener) =
        api.deletPlayBackList(ids = ids).enqueue(listener)

    /**
     * 批量设置回放已读
     */
    fun setPlayBackIsRead(req: UpDataPlayBackReadReq, listener: IBaseUserApiResultListener) =
        api.playBackIsRead(upDataPlayBackReadReq = req).enqueue(listener)

    /**
     * 获取录制数据的上传token，keys为"<回放id>.gz"
     */
    fun getPlaybackUptoken(keys: String, listener: IBaseApiResultListener) =
        api.playbackUptoken(keys = keys).enqueue(listener)

    /**
     * 查询回放是否已生成
     */
    fun getPlaybackComplete(playbackId: String, listener: IBaseApiResultListener) =
        api.playbackComplete(id = playbackId).enqueue(listener)

    /**
     * 上传录制数据到七牛，成功返回key
     */
    fun uploadPlaybackData(data: ByteArray?, key: String, token: String, listener: IBaseApiResultListener) {
        if (data == null) {
            listener.failed("数据获取失败")
            return
        }
        val params = hashMapOf("x:phone" to "Android")
        uploadManager.put(data, key, token, UpCompletionHandler { upKey, info, _ ->
            if (info.isOK) listener.successful(upKey) else listener.onHttpFailure()
        }, UploadOptions(params, null, false, null, null))
    }
}
