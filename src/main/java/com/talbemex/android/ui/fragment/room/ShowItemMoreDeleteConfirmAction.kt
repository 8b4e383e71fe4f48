/*
 * Confirm callback that passes the listener's room and stored list position to the presenter's
 * deleteRoom.
 */
package com.talbemex.android.ui.fragment.room

/**
 * 删除直播间回调
 */
internal class ShowItemMoreDeleteConfirmAction(private val listener: ShowItemMoreBottomSheetClickListener) :
    () -> Unit {
    override fun invoke() {
        listener.fragment.mPresenter.deleteRoom(listener.room, listener.roomPosition)
    }
}
