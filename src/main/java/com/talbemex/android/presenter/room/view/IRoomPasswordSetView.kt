/*
 * View callback that receives the updated RoomBean after a room password edit succeeds.
 */
package com.talbemex.android.presenter.room.view

import com.talbemex.android.baselib.presenter.view.IBaseUserView

interface IRoomPasswordSetView : IBaseUserView {
    fun onEditRoomPasswordSuccess(room: com.talbemex.android.bean.RoomBean)
}
