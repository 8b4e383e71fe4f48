package com.talbemex.android.data.repository

import com.talbemex.android.baselib.common.Constants
import com.talbemex.android.baselib.data.listener.IBaseUserApiResultListener
import com.talbemex.android.baselib.data.repository.BaseRepository
import com.talbemex.android.data.api.RoomApi
import com.talbemex.android.data.net.ApiClient
import com.talbemex.android.data.net.enqueue
import com.talbemex.android.data.net.queryMap
import com.talbemex.android.data.protocol.EditAppointmentReq

/**
 * 房间与预约(需登录)
 */
class RoomRepository : BaseRepository() {

    companion object {
        @JvmField
        val INSTANCE = RoomRepository()
    }

    private val api by lazy { ApiClient.create(Constants.URL_TALBEMEX_BASE, RoomApi::class.java) }

    /**
     * 房间列表
     */
    fun getRooms(listener: IBaseUserApiResultListener) = api.getRooms().enqueue(listener)

    /**
     * 房间信息，roomId为RoomBean.id
     */
    fun getRoom(roomId: Int, listener: IBaseUserApiResultListener) = api.getRoom(roomId = roomId).enqueue(listener)

    /**
     * 创建房间
     */
    fun createRoom(name: String, presenter: String, listener: IBaseUserApiResultListener) =
        api.createRoom(map = queryMap("name" to name, "presenter" to presenter)).enqueue(listener)

    /**
     * 删除房间
     */
    fun deleteRoom(roomId: Int, listener: IBaseUserApiResultListener) = api.deleteRoom(roomId = roomId).enqueue(listener)

    /**
     * 编辑房间：只发送不为null的字段
     * @param defaultGoodsId 默认内容(产品)id
     */
    fun editRoom(
        name: String? = null,
        presenter: String? = null,
        defaultGoodsId: Int? = null,
        allowRecommend: Boolean? = null,
        showProductsList: Boolean? = null,
        appointmentEnabled: Boolean? = null,
        password: String? = null,
        nextLiveAt: Long? = null,
        sharedTitle: String? = null,
        sharedDescription: String? = null,
        roomId: Int,
        listener: IBaseUserApiResultListener
    ) = api.editRoom(
        roomId = roomId, map = queryMap(
            "name" to name, "presenter" to presenter, "defaultProductId" to defaultGoodsId,
            "allowRecommend" to allowRecommend, "showProductsList" to showProductsList,
            "appointmentEnabled" to appointmentEnabled, "password" to password, "nextLiveAt" to nextLiveAt,
            "sharedTitle" to sharedTitle, "sharedDescription" to sharedDescription
        )
    ).enqueue(listener)

    /**
     * 更新直播状态(1开播 2结束)，成功返回RoomPlaybackBean；只发送不为null的字段
     */
    fun updateLiveStatus(
        roomId: Int, status: Int?, memberCount: Int?, enablePlayback: Boolean?, playbackId: String?,
        playbackDataKey: String?, listener: IBaseUserApiResultListener
    ) = api.updateLiveStatus(
        roomId = roomId, map = queryMap(
            "status" to status, "memberCount" to memberCount, "enablePlayback" to enablePlayback,
            "playbackId" to playbackId, "playbackDataKey" to playbackDataKey
        )
    ).enqueue(listener)

    /**
     * 预约列表
     */
    fun getAppointments(roomId: Int, listener: IBaseUserApiResultListener) =
        api.getAppointments(roomId = roomId).enqueue(listener)

    /**
     * 批量设置预约已读
     */
    fun editAppointments(req: EditAppointmentReq, listener: IBaseUserApiResultListener) =
        api.editAppointments(req = req).enqueue(listener)

    /**
     * 批量删除预约，ids以逗号分隔
     */
    fun deleteAppointments(ids: String, listener: IBaseUserApiResultListener) =
        api.deleteAppointments(ids = ids).enqueue(listener)
}
