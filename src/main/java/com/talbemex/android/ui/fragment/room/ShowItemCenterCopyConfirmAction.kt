/*
 * On confirm, asks the fragment's presenter to create a copy of the room, with a suffix added to
 * its name and the same presenter. It does this only when checkCreateLimit returns false.
 */
package com.talbemex.android.ui.fragment.room

/**
 * 复制直播间
 */
internal class ShowItemCenterCopyConfirmAction(private val action: ShowItemCenterCopyAction) :
    () -> Unit {
    override fun invoke() {
        if (!action.fragment.checkCreateLimit()) {
            action.fragment.mPresenter.createRoom(
                copyRoomId = action.room.id,
                name = action.room.name + " 复制",
                presenter = action.room.presenter,
                isCopy = true
            )
        }
    }
}
