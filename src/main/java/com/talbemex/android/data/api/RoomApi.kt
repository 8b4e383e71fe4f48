package com.talbemex.android.data.api

import com.talbemex.android.baselib.data.protocol.BaseResult
import com.talbemex.android.bean.AppointmentBean
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.bean.RoomPlaybackBean
import com.talbemex.android.data.protocol.EditAppointmentReq
import com.talbemex.android.util.UserUtil
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * 房间相关接口
 */
interface RoomApi {

    //获取房间列表
    @GET("rooms")
    fun getRooms(
        @Header("Authorization") token: String = UserUtil.getToken()): Call<BaseResult<ArrayList<RoomBean>>>

    //创建房间
    @POST("rooms")
    fun createRoom(
        @Header("Authorization") token: String = UserUtil.getToken(),
        @QueryMap map:Map<String, String>): Call<BaseResult<RoomBean>>

    //删除房间
    @DELETE("rooms/{roomId}")
    fun deleteRoom(
        @Header("Authorization") token: String = UserUtil.getToken(),
        @Path("roomId") roomId: Int
    ): Call<BaseResult<Any>>

    //获取房间信息
    @GET("rooms/{roomId}")
    fun getRoom(
        @Header("Authorization") token: String = UserUtil.getToken(),
        @Path("roomId") roomId: Int
    ): Call<BaseResult<RoomBean>>

    //编辑房间信息
    @PATCH("rooms/{roomId}")
    fun editRoom(
        @Header("Authorization") token: String = UserUtil.getToken(),
        @Path("roomId") roomId: Int,
        @QueryMap map:Map<String, String>
    ): Call<BaseResult<RoomBean>>

    //更新房间直播状态
    @PATCH("rooms/{roomId}/status")
    fun updateLiveStatus(
        @Header("Authorization") token: String = UserUtil.getToken(),
        @Path("roomId") roomId: Int,
        @QueryMap map:Map<String, String>
    ): Call<BaseResult<RoomPlaybackBean>>

    //获取预约列表
    @GET("appointments")
    fun getAppointments(
        @Header("Authorization") token: String = UserUtil.getToken(),
        @Query("roomId") roomId: Int
    ): Call<BaseResult<ArrayList<AppointmentBean>>>

    //批量编辑预约
    @PATCH("appointments/batch")
    fun editAppointments(
        @Header("Authorization") token: String = UserUtil.getToken(),
        @Body req: EditAppointmentReq
    ): Call<BaseResult<Any>>
    //批量删除预约
    @DELETE("appointments/batch")
    fun deleteAppointments(
        @Header("Authorization") token: String = UserUtil.getToken(),
        @Query("ids") ids: String
    ): Call<BaseResult<Any>>
}
