/*
 * Handles the share choice in a room's center dialog. It builds share content through
 * fragment.shareUm from the room's live URL, presenter, name, thumbnail and liveId, and opens the
 * share dialog with it. It then registers ShowItemCenterShareClickListener, which reads room and
 * fragment back through this object when a share target is tapped.
 */
package com.talbemex.android.ui.fragment.room

import android.view.View

import com.talbemex.android.baselib.common.Constants
import com.talbemex.android.baselib.widget.BaseDialog
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.ext.shareRoomDialog

internal class ShowItemCenterShareAction(val fragment: RoomListFragment, val room: RoomBean, val baseDialog: BaseDialog) : (View) -> Unit {
    override fun invoke(it: View) {
        fragment.activity?.shareRoomDialog(
            umWeb = fragment.shareUm(
                Constants.URL_ROOM(room.liveId),
                room.presenter, room.name, room.defaultProduct?.thumbUrl, room.liveId, room
            ),
            presenter = room.presenter,
            name = room.name,
            liveId = room.liveId,
            roomBean = room
        )!!.setOnShareClickListener(
            ShowItemCenterShareClickListener(
                this
            )
        )
        // The calling dialog is dismissed only after the share dialog has been opened and its
        // listener attached.
        baseDialog.dismiss()
    }
}
