/*
 * Asks the user to confirm leaving and, on confirm, finishes the host activity. With no attached
 * activity, confirming does nothing.
 */
package com.talbemex.android.ui.fragment.room

import android.view.View
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.showTwoActionDialog

class QuitLiveListener(private val fragment: LiveFragment) : (View) -> Unit {
    override fun invoke(p1: View) {
        fragment.mContext.showTwoActionDialog(fragment.getString(R.string.live_dialog_quit_live_message), onConfirmListener = {
            fragment.activity?.finish()
        })
    }
}
