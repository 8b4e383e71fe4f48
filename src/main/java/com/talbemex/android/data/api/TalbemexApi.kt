/*
 * Declares the Retrofit HTTP calls for a member's live rooms, its goods list and the user
 * signature. Each method only builds a Call, and nothing is sent until the caller runs execute or
 * enqueue. The reply is decoded into a BaseResult wrapping the bean type named in the signature.
 * Paths are relative and resolve against the base URL of the Retrofit instance that creates this
 * interface. Room and goods calls all send the App-Authorization header, while getUserSig sends
 * only the user query.
 */
package com.talbemex.android.data.api

import com.talbemex.android.baselib.data.protocol.BaseResult
import com.talbemex.android.bean.GoodsBean
import com.talbemex.android.bean.RoomAddBean
import com.talbemex.android.bean.RoomInfoBean
import com.talbemex.android.bean.RoomListBean
import com.talbemex.android.bean.UserSigBean
import com.talbemex.android.util.UserUtil
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Kotlin evaluates the token default on every call, so a token stored through UserUtil after login
 * is picked up without rebuilding the service. Because token is the first parameter, a caller
 * relying on the default must name the later arguments, as in getRoomInfo(roomId = 12). Each
 * QueryMap's entries go into the URL query string, even on POST, not into a form body.
 */
interface TalbemexApi {

    /**
     * 获取房间列表
     */
    @GET("member/my/daikan/rooms")
    fun getRoomList(
        @Header("App-Authorization") token: String = UserUtil.getToken()
    ): Call<BaseResult<ArrayList<RoomListBean>>>

    /**
     * 获取房间信息
     */
    @GET("member/my/daikan/room/{roomId}")
    fun getRoomInfo(
        @Header("App-Authorization") token: String = UserUtil.getToken(),
        @Path("roomId") roomId: Int
    ): Call<BaseResult<RoomInfoBean>>

    /**
     * 创建直播间
     */
    @POST("member/my/daikan/room")
    fun addRoom(
        @Header("App-Authorization") token: String = UserUtil.getToken(),
        @QueryMap map: Map<String, String>
    ): Call<BaseResult<RoomAddBean>>

    /**
     * 编辑直播间
     */
    @POST("member/my/daikan/room/{roomId}")
    fun editRoom(
        @Header("App-Authorization") token: String = UserUtil.getToken(),
        @Path("roomId") roomId: Int,
        @QueryMap map: Map<String, String>
    ): Call<BaseResult<Any>>

    /**
     * 更新直播间状态
     */
    @POST("member/my/daikan/room/{roomId}/status")
    fun editRoomStatus(
        @Header("App-Authorization") token: String = UserUtil.getToken(),
        @Path("roomId") roomId: Int,
        @QueryMap map: Map<String, String>
    ): Call<BaseResult<Any>>

    /**
     * 删除直播间
     */
    @DELETE("member/my/daikan/room/{roomId}")
    fun deleteRoom(
        @Header("App-Authorization") token: String = UserUtil.getToken(),
        @Path("roomId") roomId: Int
    ): Call<BaseResult<Any>>

    /**
     * 添加商品
     */
    @POST("member/my/daikan/goods")
    fun addGoods(
        @Header("App-Authorization") token: String = UserUtil.getToken(),
        @QueryMap map: Map<String, String>
    ): Call<BaseResult<GoodsBean>>

    /**
     * 商品列表
     */
    @GET("member/my/daikan/goods")
    fun getGoods(
        @Header("App-Authorization") token: String = UserUtil.getToken()
    ): Call<BaseResult<ArrayList<GoodsBean>>>

    /**
     * 删除商品
     */
    @DELETE("member/my/daikan/goods/{goodsId}")
    fun deleteGoods(
        @Header("App-Authorization") token: String = UserUtil.getToken(),
        @Path("goodsId") goodsId: Int
    ): Call<BaseResult<Any>>

    /**
     * 获取userSig
     */
    @GET("room/usersig")
    fun getUserSig(@Query("user") user: String): Call<BaseResult<UserSigBean>>
}
