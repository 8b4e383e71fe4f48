package com.talbemex.android.ui.fragment.room

import android.view.View
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.showTwoActionDialog
import com.talbemex.android.ext.sendCancelControlMsg

class CancelControlListener(private val fragment: LiveFragment) : (View) -> Unit {
    override fun invoke(p1: View) {
        // Nothing changes until the confirm button is pressed. After that, mAuthorizeUserId is
        // empty, so the checks against mUserId in the album and menu listeners no longer treat
        // this user as in control. The control views are then reset and a cancel message goes out
        // through the activity, if attached.
        fragment.mContext.showTwoActionDialog(
            fragment.getString(R.string.live_dialog_cancel_control_prompt_title),
            fragment.getString(R.string.live_dialog_cancel_control_prompt_message),
            positiveText = fragment.getString(R.string.live_cancel_control), onConfirmListener = {
                fragment.mAuthorizeUserId = ""
                fragment.cancelControlView(true)
                fragment.updateControl(true)
                fragment.activity?.apply { sendCancelControlMsg() }
            })
    }
}
