/*
 * Callbacks for a live room screen: user signature, product list and single product, sharing, room
 * status edits, and a playback flow with loading, completion, upload key and failure signals.
 */
package com.talbemex.android.presenter.room.view

import com.talbemex.android.baselib.presenter.view.IBaseUserView

interface IRoomView : IBaseUserView {
    fun getUserSigSuccess(userSigBean: com.talbemex.android.bean.UserSigBean)

    fun getProductsSuccess(products: ArrayList<com.talbemex.android.bean.ProductBean>)

    fun shareRoomInfoSuccess(room: com.talbemex.android.bean.RoomBean)

    fun getProductSuccess(product: com.talbemex.android.bean.ProductBean)

    fun editRoomStatusFailed(status: Int, errorMsg: String)

    /**
     * Unlike editRoomStatusFailed, status is nullable here, so implementers must handle a missing
     * status.
     */
    fun editRoomStatusSuccess(status: Int?, roomPlaybackBean: com.talbemex.android.bean.RoomPlaybackBean)

    fun getPlaybackCompleteSuccess()

    fun uploadPlaybackSuccess(key: String)

    fun playbackFailed(msg: String)

    fun showPlaybackLoading()

}
