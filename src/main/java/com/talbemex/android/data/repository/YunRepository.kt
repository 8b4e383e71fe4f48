package com.talbemex.android.data.repository

import com.talbemex.android.baselib.common.Constants
import com.talbemex.android.baselib.data.listener.IBaseApiResultListener
import com.talbemex.android.baselib.data.repository.BaseRepository
import com.talbemex.android.data.api.YunApi
import com.talbemex.android.data.net.ApiClient
import com.talbemex.android.data.net.enqueue

/**
 * 检查更新(无需登录)
 */
class YunRepository : BaseRepository() {

    companion object {
        @JvmField
        val INSTANCE = YunRepository()
    }

    private val api by lazy { ApiClient.create(Constants.URL_YUN_BASE, YunApi::class.java) }

    /**
     * 检查更新，成功返回CheckForUpdateResult
     */
    fun checkForUpdate(listener: IBaseApiResultListener) = api.checkForUpdate().enqueue(listener)
}
