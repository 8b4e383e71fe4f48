/*
 * Confirm callback for copying from the "more" sheet. Only when checkCreateLimit returns false, it
 * asks the presenter to create a copy of the listener's room, with a suffixed name and the same
 * presenter.
 */
package com.talbemex.android.ui.fragment.room

/**
 * 复制直播间
 */
internal class ShowItemMoreCopyConfirmAction(private val listener: ShowItemMoreBottomSheetClickListener) :
    () -> Unit {
    override fun invoke() {
        if (!listener.fragment.checkCreateLimit()) {
            listener.fragment.mPresenter.createRoom(
                copyRoomId = listener.room.id,
                name = listener.room.name + " 复制",
                presenter = listener.room.presenter,
                isCopy = true
            )
        }
    }
}
