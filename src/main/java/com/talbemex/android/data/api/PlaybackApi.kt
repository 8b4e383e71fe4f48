/*
 * Declares Retrofit endpoints for playbacks: listing by room, fetching upload tokens, marking one
 * complete, batch delete and batch read updates, plus a room patch. Every method sends its token
 * argument as the Authorization header. Because token comes first, a Kotlin caller who keeps the
 * default must pass the later arguments by name.
 */
package com.talbemex.android.data.api

import com.talbemex.android.baselib.data.protocol.BaseResult
import com.talbemex.android.bean.PlaybackBean
import com.talbemex.android.bean.PlaybackUptokenBean
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.data.protocol.UpDataPlayBackReadReq
import com.talbemex.android.util.UserUtil

import java.util.ArrayList

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * The token default is read on each call, so a changed UserUtil.getToken() applies to later requests.
 */
interface PlaybackApi {

    @GET("playbacks")
    fun getPlayBackList(@Header("Authorization") token: String = UserUtil.getToken(), @Query("roomId") roomId: Int): Call<BaseResult<ArrayList<PlaybackBean>>>

    @GET("playbacks/uptoken")
    fun playbackUptoken(@Header("Authorization") token: String = UserUtil.getToken(), @Query("keys") keys: String): Call<BaseResult<ArrayList<PlaybackUptokenBean>>>

    @GET("playbacks/{id}/complete")
    fun playbackComplete(@Header("Authorization") token: String = UserUtil.getToken(), @Path("id") id: String): Call<BaseResult<Any>>

    /**
     * Targets the room rather than a playback, and each map entry is sent as a query parameter,
     * not in a body.
     */
    @PATCH("rooms/{roomId}")
    fun setDefault(@Header("Authorization") token: String = UserUtil.getToken(), @Path("roomId") roomId: Int, @QueryMap map: Map<String, String>): Call<BaseResult<RoomBean>>

    /**
     * All ids travel in one ids query value, so joining several ids into it is up to the caller.
     */
    @DELETE("playbacks/batch")
    fun deletPlayBackList(@Header("Authorization") token: String = UserUtil.getToken(), @Query("ids") ids: String): Call<BaseResult<Any>>

    @PATCH("playbacks/batch")
    fun playBackIsRead(@Header("Authorization") token: String = UserUtil.getToken(), @Body upDataPlayBackReadReq: UpDataPlayBackReadReq): Call<BaseResult<Any>>

}
