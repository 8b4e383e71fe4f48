package com.talbemex.android.data.api

import com.talbemex.android.baselib.data.protocol.BaseResult
import com.talbemex.android.bean.CheckForUpdateResult
import retrofit2.Call
import retrofit2.http.GET

/**
 * YunApi接口返回的数据结构是 com.talbemex.android.baselib.data.protocol.BaseResult
 */
interface YunApi {

    /**
     * 获取检查更新信息
     */
    @GET("api/android/get/version?appType=2")
    fun checkForUpdate(): Call<BaseResult<CheckForUpdateResult>>

}
