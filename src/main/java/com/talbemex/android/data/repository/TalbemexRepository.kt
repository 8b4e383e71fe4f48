package com.talbemex.android.data.repository

import com.talbemex.android.baselib.common.Constants
import com.talbemex.android.baselib.data.listener.IBaseUserApiResultListener
import com.talbemex.android.baselib.data.repository.BaseRepository
import com.talbemex.android.data.api.TalbemexApi
import com.talbemex.android.data.net.ApiClient
import com.talbemex.android.data.net.enqueue
import com.talbemex.android.data.net.queryMap

/**
 * 旧版接口：商品(需登录)
 */
class TalbemexRepository : BaseRepository() {

    companion object {
        @JvmField
        val INSTANCE = TalbemexRepository()
    }

    private val api by lazy { ApiClient.create(Constants.URL_TALBEMEX_LEGACY_BASE, TalbemexApi::class.java) }

    /**
     * 商品列表
     */
    fun getGoods(listener: IBaseUserApiResultListener) = api.getGoods().enqueue(listener)

    /**
     * 添加商品，type 0为全景
     */
    fun addGoods(type: Int, dataHash: String, listener: IBaseUserApiResultListener) =
        api.addGoods(map = queryMap("type" to type, "dataHash" to dataHash)).enqueue(listener)

    /**
     * 删除商品
     */
    fun deleteGoods(goodsId: Int, listener: IBaseUserApiResultListener) =
        api.deleteGoods(goodsId = goodsId).enqueue(listener)
}
