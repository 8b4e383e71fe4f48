/*
 * Callbacks for a room list screen: loading the list, creating, sharing, deleting and refetching
 * rooms, ending a live, checking for an app update and toggling a tip loading indicator.
 */
package com.talbemex.android.presenter.room.view

import com.talbemex.android.baselib.presenter.view.IBaseUserView

interface IRoomListView : IBaseUserView {

    fun getRoomListSuccess(rooms: ArrayList<com.talbemex.android.bean.RoomBean>)

    /**
     * isCopy tells the view whether the new room came from a copy rather than a fresh creation.
     */
    fun createRoomSuccess(room: com.talbemex.android.bean.RoomBean, isCopy: Boolean)

    fun checkForUpdateAppSuccess(checkForUpdateResult: com.talbemex.android.bean.CheckForUpdateResult)

    fun showTipLoadingView()

    fun hideTipLoadingView()

    fun shareRoomInfoSuccess(room: com.talbemex.android.bean.RoomBean)

    /**
     * position travels with the room so the view can address the affected list entry by index.
     */
    fun deleteRoomSuccess(room: com.talbemex.android.bean.RoomBean, position: Int)

    fun getRoomInfoSuccess(room: com.talbemex.android.bean.RoomBean, position: Int)

    fun endLiveRoomSuccess()

}
