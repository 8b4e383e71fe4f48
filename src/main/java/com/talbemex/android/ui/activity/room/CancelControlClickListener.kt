/*
 * Click handler that asks for confirmation before control is cancelled. A click opens a two-button
 * dialog with the cancel-control title and message, and only its confirm action calls the
 * activity's cancelAuthorize.
 */
package com.talbemex.android.ui.activity.room

import android.view.View
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.showTwoActionDialog

internal class CancelControlClickListener(private val roomActivity: RoomActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        roomActivity.showTwoActionDialog(
            title = roomActivity.getString(R.string.room_dialog_is_cancel_control_title),
            message = roomActivity.getString(R.string.room_dialog_is_cancel_control_message),
            positiveText = roomActivity.getString(R.string.authorize_cancel),
            onConfirmListener = { roomActivity.cancelAuthorize() }
        )
    }
}
