/*
 * On confirm, passes the stored room and its list position to the presenter's deleteRoom.
 */
package com.talbemex.android.ui.fragment.room

internal class ShowItemCenterDeleteConfirmAction(private val action: ShowItemCenterDeleteAction) :
    () -> Unit {
    override fun invoke() {
        action.fragment.mPresenter.deleteRoom(action.room, action.roomPosition)
    }
}
