/*
 * Contract for the album asset list screen: showing and hiding a loading tip, and receiving the
 * results of loading, deleting and editing.
 */
package com.talbemex.android.ui.activity.album.view

import com.talbemex.android.baselib.presenter.view.IBaseUserView
import com.talbemex.android.bean.AssetBean
import java.util.ArrayList

interface IAlbumListView: IBaseUserView {

    fun showLoadingTip()

    fun hideLoadingTip()

    fun getAssetListSuccess(assets: ArrayList<AssetBean>)

    fun deleteAssetsSuccess(assets: Any)

    fun editProductSuucee(product: Any)
}
