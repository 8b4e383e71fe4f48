/*
 * Declares Retrofit HTTP endpoints for live sessions: fetching a live, its status or playback, a
 * user signature, and creating an appointment. Each method only builds a Call, and nothing is sent
 * until the caller executes or enqueues it. Every response body is parsed as a BaseResult wrapping
 * the bean.
 */
package com.talbemex.android.data.api

import com.talbemex.android.baselib.data.protocol.BaseResult
import com.talbemex.android.bean.AppointmentBean
import com.talbemex.android.bean.LiveBean
import com.talbemex.android.bean.LiveStatusBean
import com.talbemex.android.bean.PlaybackBean
import com.talbemex.android.bean.UserSigBean
import com.talbemex.android.data.protocol.CreateAppointmentReq

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface LiveApi {

    /**
     * Both liveId and password go into the URL; an empty password is still sent as an empty
     * password query parameter.
     */
    @GET("lives/{liveId}")
    fun getLiveInfo(
        @Path("liveId") liveId: Int,
        @Query("password") password: String
    ): Call<BaseResult<LiveBean>>

    @GET("lives/usersig")
    fun getUserSig(
        @Query("userId") userId: String,
    ): Call<BaseResult<UserSigBean>>

    @GET("lives/{liveId}/status")
    fun getLiveStatus(
        @Path("liveId") liveId: Int
    ): Call<BaseResult<LiveStatusBean>>

    @GET("lives/{liveId}/playback")
    fun getPlaybackByLiveId(
        @Path("liveId") liveId: Int,
        @Query("password") password: String
    ): Call<BaseResult<PlaybackBean>>

    @GET("lives/timeline/{timeId}/")
    fun getPlaybackByTimeline(
        @Path("timeId") timelineId: Int,
    ): Call<BaseResult<PlaybackBean>>

    @POST("lives/appointments")
    fun createAppointment(
        @Body req: CreateAppointmentReq
    ): Call<BaseResult<AppointmentBean>>
}
