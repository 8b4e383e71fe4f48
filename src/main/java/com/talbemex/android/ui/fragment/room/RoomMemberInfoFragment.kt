/*
 * Shows one room member's details and offers three actions: invite them to open their mic, close
 * their mic, or kick them out of the room. Each action sends a message through an extension on the
 * host activity, keyed by the member's userId, and then pops this page. Inviting and kicking first
 * ask for confirmation in a two-action dialog, while closing the mic sends right away and pops
 * only from the send callback. The member's mic state is read from the bean given at construction
 * and is not refreshed while the page is shown.
 */
package com.talbemex.android.ui.fragment.room

import androidx.core.content.ContextCompat

import com.talbemex.android.R
import com.talbemex.android.baselib.ext.showTwoActionDialog
import com.talbemex.android.baselib.ui.fragment.BaseFragment
import com.talbemex.android.bean.RoomUserBean
import com.talbemex.android.ext.sendCloseMicMsg
import com.talbemex.android.ext.sendKickOutUserMsg
import com.talbemex.android.ext.sendOpenMicMsg
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.fragment_room_member_info.*

/**
 * TalbeMex live room - People management fragment
 */
class RoomMemberInfoFragment(private var mUserBean: RoomUserBean) : BaseFragment() {

    override fun getUi(): Int = R.layout.fragment_room_member_info

    override fun getPageName(): String = getString(R.string.room_member_info_name)

    override fun initView() {
        title_layout?.setTitleText(mUserBean.nickname)

        // Gray marks the open-mic action as not available while the member's mic is already open,
        // which matches the click handler below ignoring that tap; blue shows it can be used.
        if (mUserBean.isOpenMic) {
            open_mic_text?.setTextColor(ContextCompat.getColor(mContext, R.color.common_text_color_gray))
        } else {
            open_mic_text?.setTextColor(ContextCompat.getColor(mContext, R.color.common_text_color_blue))
        }
    }

    override fun initListener() {
        title_layout?.setBackClickListener {
            pop()
        }

        open_mic_text?.onClick {
            // When the member's mic is already open, the tap does nothing and no dialog appears.
            if (!mUserBean.isOpenMic) { // 成员未开麦
                mContext.showTwoActionDialog(getString(R.string.room_member_info_dialog_open_mic_title),
                    getString(R.string.room_member_info_dialog_open_mic_message),
                    positiveText = getString(R.string.room_member_info_dialog_open_mic_invite)) {
                    // If the fragment is no longer attached, activity is null and no message is
                    // sent, but the page still pops.
                    activity?.let { it.sendOpenMicMsg(mUserBean.userId) }
                    pop()
                }
            }
        }

        close_mic_text?.onClick {
            if (mUserBean.isOpenMic) { // 成员当前开麦状态
                activity?.let {
                    // Closing the mic has no confirmation step, and pop runs only inside the send
                    // callback, so the page stays open until that callback runs.
                    it.sendCloseMicMsg(mUserBean.userId) {
                        pop()
                    }
                }
            }
        }

        kick_out_text?.onClick {
            // Kick-out is offered whatever the member's mic state is, and it always asks for
            // confirmation first.
            mContext.showTwoActionDialog(getString(R.string.room_member_info_diialog_kick_out_title),
                getString(R.string.room_member_info_diialog_kick_out_message),
                positiveText = getString(R.string.room_member_info_diialog_kick_out)) {
                activity?.let { it.sendKickOutUserMsg(mUserBean.userId) }
                pop()
            }
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Dark status bar mode is applied again every time the page becomes visible.
        QMUIStatusBarHelper.setStatusBarDarkMode(activity)
    }

}
