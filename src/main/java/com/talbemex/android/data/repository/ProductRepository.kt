package com.talbemex.android.data.repository

import com.talbemex.android.baselib.common.Constants
import com.talbemex.android.baselib.data.listener.IBaseUserApiResultListener
import com.talbemex.android.baselib.data.repository.BaseRepository
import com.talbemex.android.data.api.ProductApi
import com.talbemex.android.data.net.ApiClient
import com.talbemex.android.data.net.enqueue
import com.talbemex.android.data.net.queryMap
import com.talbemex.android.data.protocol.CopyProductsReq
import com.talbemex.android.data.protocol.CreateDemoPanosReq
import com.talbemex.android.data.protocol.UpdateProductsReq
import com.talbemex.android.ui.activity.album.bean.CopyAssetsReq
import com.talbemex.android.ui.activity.album.bean.MoveAssetsReq
import com.talbemex.android.ui.activity.album.bean.SortAssetsReq

/**
 * 产品(全景、相册、网页)与相册图片(需登录)
 */
class ProductRepository : BaseRepository() {

    companion object {
        @JvmField
        val INSTANCE = ProductRepository()
    }

    private val api by lazy { ApiClient.create(Constants.URL_TALBEMEX_BASE, ProductApi::class.java) }

    /**
     * 房间的产品列表
     */
    fun getProducts(roomId: Int, listener: IBaseUserApiResultListener) =
        api.getProducts(roomId = roomId).enqueue(listener)

    /**
     * 产品信息
     */
    fun getProduct(productId: Int, listener: IBaseUserApiResultListener) =
        api.getProduct(productId = productId).enqueue(listener)

    /**
     * 新建产品，相册的dataHash为""
     */
    fun createProduct(name: String, type: Int, dataHash: String, roomId: Int, listener: IBaseUserApiResultListener) =
        api.createProduct(map = queryMap("name" to name, "type" to type, "dataHash" to dataHash, "roomId" to roomId))
            .enqueue(listener)

    /**
     * 编辑产品；roomId(移到该房间)、thumbUrl为null时不发送
     */
    fun editProduct(
        productId: Int, name: String, roomId: Int? = null, thumbUrl: String? = null,
        listener: IBaseUserApiResultListener
    ) = api.editProduct(
        productId = productId, map = queryMap("name" to name, "roomId" to roomId, "thumbUrl" to thumbUrl)
    ).enqueue(listener)

    /**
     * 批量排序产品
     */
    fun sortProducts(req: UpdateProductsReq, listener: IBaseUserApiResultListener) =
        api.sortProducts(updateProducts = req).enqueue(listener)

    /**
     * 批量删除产品，ids以逗号分隔
     */
    fun deleteProducts(ids: String, listener: IBaseUserApiResultListener) =
        api.deleteProducts(ids = ids).enqueue(listener)

    /**
     * 批量复制产品
     */
    fun copyProducts(req: CopyProductsReq, listener: IBaseUserApiResultListener) =
        api.copyProducts(copyProductsReq = req).enqueue(listener)

    /**
     * 添加示例全景到房间
     */
    fun createDemoPanos(req: CreateDemoPanosReq, listener: IBaseUserApiResultListener) =
        api.createDemoPanos(createDemoPanosReq = req).enqueue(listener)

    /**
     * 重新读取全景数据
     */
    fun refreshPano(productId: Int, listener: IBaseUserApiResultListener) =
        api.refreshPano(productId = productId).enqueue(listener)

    /**
     * VR示例列表
     */
    fun getDemoPanos(listener: IBaseUserApiResultListener) = api.getDemoPanos().enqueue(listener)

    /**
     * VR示例数据
     */
    fun getDemoData(id: Int, listener: IBaseUserApiResultListener) = api.getDemoData(id = id).enqueue(listener)

    /**
     * 相册图片列表
     */
    fun getAssetList(productId: Int, listener: IBaseUserApiResultListener) =
        api.getAssetList(productId = productId).enqueue(listener)

    /**
     * 批量排序图片
     */
    fun sortAssets(req: SortAssetsReq, listener: IBaseUserApiResultListener) =
        api.sortAssets(sortAssetsReq = req).enqueue(listener)

    /**
     * 批量移动图片到其他相册
     */
    fun moveAssets(req: MoveAssetsReq, listener: IBaseUserApiResultListener) =
        api.moveAssets(moveAssetsReq = req).enqueue(listener)

    /**
     * 批量复制图片
     */
    fun copyAssets(req: CopyAssetsReq, listener: IBaseUserApiResultListener) =
        api.copyAssets(copyAssetsReq = req).enqueue(listener)

    /**
     * 批量删除图片，ids以逗号分隔
     */
    fun deleteAssets(ids: String, listener: IBaseUserApiResultListener) =
        api.deleteAssets(ids = ids).enqueue(listener)
}
