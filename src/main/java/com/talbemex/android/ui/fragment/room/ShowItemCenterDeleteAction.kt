/*
 * Handles the delete choice in a room's center dialog by showing a confirmation. It passes itself
 * to ShowItemCenterDeleteConfirmAction, which reads fragment, room and roomPosition from it when
 * the user confirms. roomPosition travels unchanged to the presenter's deleteRoom together with
 * the room.
 */
package com.talbemex.android.ui.fragment.room

import android.view.View

import com.talbemex.android.R
import com.talbemex.android.baselib.ext.showTwoActionDialog
import com.talbemex.android.baselib.widget.BaseDialog
import com.talbemex.android.bean.RoomBean

internal class ShowItemCenterDeleteAction(
    val fragment: RoomListFragment,
    val room: RoomBean,
    val roomPosition: Int,
    val baseDialog: BaseDialog
) : (View) -> Unit {
    override fun invoke(it: View) {
        fragment.activity?.showTwoActionDialog(
            title = fragment.getString(R.string.room_list_dialog_delete_room_title),
            message = fragment.getString(R.string.room_list_dialog_delete_room_message),
            negativeText = fragment.getString(R.string.text_delete),
            onConfirmListener = ShowItemCenterDeleteConfirmAction(
                this
            )
        )
        // Closes the calling dialog at once; the confirmation dialog, if shown, stays open by
        // itself.
        baseDialog.dismiss()
    }
}
