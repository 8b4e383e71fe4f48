/*
 * View callbacks that report room edit, fetch and delete results, with separate success and
 * failure callbacks for deletion.
 */
package com.talbemex.android.presenter.room.view

import com.talbemex.android.baselib.presenter.view.IBaseUserView

interface IRoomInformationView : IBaseUserView {
    /**
     * isStartLive defaults to false, so a caller that omits it reports a plain edit.
     */
    fun onEditRoomSuccess(room: com.talbemex.android.bean.RoomBean, isStartLive: Boolean = false)

    fun getRoomInfoSuccess(room: com.talbemex.android.bean.RoomBean)

    fun deleteRoomSuccess()

    fun deleteRoomFailure()

}
