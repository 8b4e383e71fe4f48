/*
 * Routes taps in the More grid sheet to the share, control and QR-code actions by the tapped
 * view's Int tag, then closes the sheet. The control item works as a toggle: the user in control
 * triggers the cancel-authorize view, and any other user is asked to confirm a control request.
 */
package com.talbemex.android.ui.fragment.room

import android.view.View
import android.widget.TextView
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.showOneActionDialog
import com.talbemex.android.baselib.ext.showTwoActionDialog
import com.talbemex.android.baselib.widget.GridBottomSheet
import com.talbemex.android.ext.sendApplyControlMsg
import com.talbemex.android.ext.showShareQrCode
import com.talbemex.android.ui.activity.room.LivePlaybackActivity

class MoreBottomSheetListener(private val fragment: LiveFragment) :
    GridBottomSheet.OnItemClickListener {
    override fun onClick(dialog: GridBottomSheet, view: View) {
        // Every item's tag must be an Int. A tag matching none of the three branches only
        // dismisses the sheet.
        when (view.tag as Int) {
            // Requires the host activity to be a LivePlaybackActivity.
            LiveFragment.TAG_SHARE -> {
                (fragment.activity as LivePlaybackActivity).shareLiveRoom()
            }

            LiveFragment.TAG_CONTROL -> {
                if (fragment.mAuthorizeUserId == fragment.mUserId) {
                    // Runs whatever click listener that view has, and does nothing if the view is
                    // missing.
                    fragment.requireView().findViewById<TextView?>(R.id.cancel_authorize_text)
                        ?.callOnClick()
                } else {
                    // On confirm, the request carries the live id and the user id.
                    fragment.mContext.showTwoActionDialog(
                        fragment.getString(R.string.live_dialog_is_apply_control_title),
                        fragment.getString(R.string.live_dialog_is_apply_control_message),
                        positiveText = fragment.getString(R.string.live_apply_control), onConfirmListener = {
                            fragment.activity?.apply {
                                // This is skipped when no activity is attached, but the sent
                                // notice still shows.
                                sendApplyControlMsg(
                                    fragment.mLive.id.toString(), fragment.mUserId
                                )
                            }
                            fragment.mContext.showOneActionDialog(
                                fragment.getString(R.string.live_dialog_is_send_control_msg)
                            )
                        })
                }
            }

            LiveFragment.TAG_QRCODE -> {
                fragment.activity?.apply {
                    // A null shared title is passed as an empty string.
                    showShareQrCode(
                        fragment.mLive.id, fragment.mLive.sharedTitle ?: "",
                        fragment.mLive.presenter
                    )
                }
            }
        }
        // This runs after every branch, including unmatched tags.
        dialog.dismiss()
    }

}
