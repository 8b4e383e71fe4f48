/*
 * View callback that receives the updated RoomBean after a room edit succeeds.
 */
package com.talbemex.android.presenter.room.view

import com.talbemex.android.baselib.presenter.view.IBaseUserView

interface ILivePreviewSetView : IBaseUserView {
    fun onEditRoomSuccess(room: com.talbemex.android.bean.RoomBean)
}
