package com.talbemex.android.data.api

import com.talbemex.android.baselib.data.protocol.BaseResult
import com.talbemex.android.bean.AssetBean
import com.talbemex.android.bean.ExamplePanoBean
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.data.protocol.CopyProductsReq
import com.talbemex.android.data.protocol.CreateDemoPanosReq
import com.talbemex.android.data.protocol.UpdateProductsReq
import com.talbemex.android.ui.activity.album.bean.CopyAssetsReq
import com.talbemex.android.ui.activity.album.bean.MoveAssetsReq
import com.talbemex.android.ui.activity.album.bean.SortAssetsReq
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
 * 产品相关接口
 */
interface ProductApi {

    //获取产品列表
    @GET("products")
    fun getProducts(
        @Header("Authorization") token: String = UserUtil.getToken(),
        @Query("roomId") roomId: Int): Call<BaseResult<ArrayList<ProductBean>>>

    //新建产品
    @POST("products")
    fun createProduct(@Header("Authorization") token: String = UserUtil.getToken(),
                      @QueryMap map:Map<String, String>): Call<BaseResult<ProductBean>>

    //获取产品信息
    @GET("products/{productId}")
    fun getProduct(@Header("Authorization") token: String = UserUtil.getToken(),
                   @Path("productId") productId: Int): Call<BaseResult<ProductBean>>

    //编辑产品信息
    @PATCH("products/{productId}")
    fun editProduct(@Header("Authorization") token: String = UserUtil.getToken(),
                    @Path("productId") productId: Int,
                    @QueryMap map:Map<String, String>): Call<BaseResult<ProductBean>>

    //删除产品
    @DELETE("products/{productId}")
    fun deleteProduct(@Header("Authorization") token: String = UserUtil.getToken(),
                      @Path("productId") productId: Int): Call<BaseResult<Any>>

    //批量排序产品
    @PATCH("products/batch")
    fun sortProducts(
        @Header("Authorization") token: String = UserUtil.getToken(),
        @Body updateProducts: UpdateProductsReq
    ): Call<BaseResult<ArrayList<ProductBean>>>

    //批量删除产品
    @DELETE("products/batch")
    fun deleteProducts(@Header("Authorization") token: String = UserUtil.getToken(),
                       @Query("ids") ids: String): Call<BaseResult<Any>>

    //获取专辑列表
    @GET("assets")
    fun getAssetList(
        @Header("Authorization") token: String = UserUtil.getToken(),
        @Query("productId") productId: Int): Call<BaseResult<ArrayList<AssetBean>>>

    //批量排序专辑
    @PATCH("assets/batch")
    fun sortAssets(
        @Header("Authorization") token: String = UserUtil.getToken(),
        @Body sortAssetsReq: SortAssetsReq
    ): Call<BaseResult<ArrayList<AssetBean>>>

    //批量移动专辑
    @PATCH("assets/batch")
    fun moveAssets(
        @Header("Authorization") token: String = UserUtil.getToken(),
        @Body moveAssetsReq: MoveAssetsReq
    ): Call<BaseResult<ArrayList<AssetBean>>>

    //批量复制专辑
    @POST("assets/batch")
    fun copyAssets(
        @Header("Authorization") token: String = UserUtil.getToken(),
        @Body copyAssetsReq: CopyAssetsReq
    ): Call<BaseResult<ArrayList<AssetBean>>>

    //批量删除专辑
    @DELETE("assets/batch")
    fun deleteAssets(@Header("Authorization") token: String = UserUtil.getToken(),
                     @Query("ids") ids: String): Call<BaseResult<Any>>

    //批量复制产品
    @POST("products/batch")
    fun copyProducts(
        @Header("Authorization") token: String = UserUtil.getToken(),
        @Body copyProductsReq: CopyProductsReq
    ): Call<BaseResult<ArrayList<ProductBean>>>

    //刷新全景
    @POST("products/{productId}/refresh")
    fun refreshPano(@Header("Authorization") token: String = UserUtil.getToken(),
                    @Path("productId") productId: Int): Call<BaseResult<ProductBean>>

    //获取VR示例列表
    @GET("products/demo")
    fun getDemoPanos(@Header("Authorization") token: String = UserUtil.getToken()):
            Call<BaseResult<ArrayList<ExamplePanoBean>>>

    //获取VR示例数据
    @GET("products/demo/{id}")
    fun getDemoData(@Header("Authorization") token: String = UserUtil.getToken(),
                    @Path("id") id:Int): Call<BaseResult<ProductBean.PanoBean>>

    //添加示例全景到产品组
    @POST("products/batch")
    fun createDemoPanos(@Header("Authorization") token: String = UserUtil.getToken(),
                        @Body createDemoPanosReq: CreateDemoPanosReq):
            Call<BaseResult<ArrayList<ProductBean>>>

}
