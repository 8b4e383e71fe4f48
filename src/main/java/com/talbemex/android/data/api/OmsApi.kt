/*
 * Declares Retrofit GET endpoints for advertisements, articles and a paged timeline, each
 * returning an unsent Call with a BaseResult body.
 */
package com.talbemex.android.data.api

import com.talbemex.android.baselib.data.protocol.BaseResult
import com.talbemex.android.bean.AdvertisementBean
import com.talbemex.android.bean.ArticlesBean
import com.talbemex.android.bean.FindBean

import java.util.ArrayList

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface OmsApi {

    @GET("advertisements")
    fun getAdvertisements(): Call<BaseResult<ArrayList<AdvertisementBean>>>

    /**
     * Every entry of the map is sent as one query parameter.
     */
    @GET("articles")
    fun getArticles(@QueryMap map: Map<String, String>): Call<BaseResult<ArticlesBean>>

    @GET("timeline")
    fun getFindList(@Query("page") page: Int): Call<BaseResult<ArrayList<FindBean>>>


}
