/*
 * Declares the view callback that receives the asset list once loading those assets succeeds.
 */
package com.talbemex.android.presenter.album.view

import com.talbemex.android.baselib.presenter.view.IBaseUserView
import com.talbemex.android.bean.AssetBean

import java.util.ArrayList

interface IAddRoomAlbumsView : IBaseUserView {

    fun getAssetsSuccess(assets: ArrayList<AssetBean>)

}
