/*
 * Handles the copy choice in a room's center dialog by opening a two-button confirmation. Its
 * confirm listener, ShowItemCenterCopyConfirmAction, receives this object and later reads fragment
 * and room from it. If the fragment has no activity, the safe call shows nothing.
 */
package com.talbemex.android.ui.fragment.room

import android.view.View

import com.talbemex.android.R
import com.talbemex.android.baselib.ext.showTwoActionDialog
import com.talbemex.android.baselib.widget.BaseDialog
import com.talbemex.android.bean.RoomBean

internal class ShowItemCenterCopyAction(val fragment: RoomListFragment, val room: RoomBean, val baseDialog: BaseDialog) : (View) -> Unit {
    override fun invoke(it: View) {
        fragment.activity?.showTwoActionDialog(
            title = fragment.getString(R.string.room_list_dialog_copy_room_title),
            message = fragment.getString(R.string.room_list_dialog_copy_room_message),
            negativeText = fragment.getString(R.string.text_copy),
            onConfirmListener = ShowItemCenterCopyConfirmAction(
                this
            )
        )
        // The calling dialog closes right away, even when no activity was there to show the
        // confirmation.
        baseDialog.dismiss()
    }
}
