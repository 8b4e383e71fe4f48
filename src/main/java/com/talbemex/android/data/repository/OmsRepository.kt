package com.talbemex.android.data.repository

import com.talbemex.android.baselib.common.Constants
import com.talbemex.android.baselib.data.listener.IBaseApiResultListener
import com.talbemex.android.baselib.data.repository.BaseRepository
import com.talbemex.android.data.api.OmsApi
import com.talbemex.android.data.net.ApiClient
import com.talbemex.android.data.net.enqueue
import com.talbemex.android.data.net.queryMap

/**
 * 运营数据：文章、发现、广告(无需登录)
 */
class OmsRepository : BaseRepository() {

    companion object {
        @JvmField
        val INSTANCE = OmsRepository()
    }

    private val api by lazy { ApiClient.create(Constants.URL_TALBEMEX_BASE, OmsApi::class.java) }

    /**
     * 文章列表，page从1开始，categoryId为0表示全部
     */
    fun getArticles(page: Int = 1, pageSize: Int = 30, categoryId: Int = 0, listener: IBaseApiResultListener) =
        api.getArticles(queryMap("page" to page, "pageSize" to pageSize, "categoryId" to categoryId)).enqueue(listener)

    /**
     * 发现列表，page从1开始
     */
    fun getFindList(page: Int, listener: IBaseApiResultListener) = api.getFindList(page).enqueue(listener)

    /**
     * 广告列表
     */
    fun getAdvertisements(listener: IBaseApiResultListener) = api.getAdvertisements().enqueue(listener)
}
