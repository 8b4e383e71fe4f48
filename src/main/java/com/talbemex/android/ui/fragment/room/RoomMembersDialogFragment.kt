/*
 * Bottom-sheet dialog that hosts a child fragment stack: the member list is loaded as the root
 * into frame_layout, and a member-info page can sit on top of it. The back key pops that info page
 * if one is present; otherwise it dismisses the sheet. The custom show overload stores a default
 * user that is handed to the list fragment when the root is first built.
 */
package com.talbemex.android.ui.fragment.room

import android.view.KeyEvent

import androidx.fragment.app.FragmentManager

import com.talbemex.android.R
import com.talbemex.android.baselib.ui.fragment.BaseBottomSheetDialogFragment
import com.talbemex.android.bean.RoomUserBean

import java.util.ArrayList

/**
 * TalbeMex live room - People management bottom sheet dialog
 */
class RoomMembersDialogFragment(private var mUsersList: ArrayList<RoomUserBean>) : BaseBottomSheetDialogFragment() {

    private var mDefaultUserBean: RoomUserBean? = null

    override fun getUi(): Int = R.layout.fragment_room_members_management

    override fun initView() {
        initRootFragment()
    }

    /**
     * 初始化根fragment
     */
    private fun initRootFragment() {
        // If a list fragment already exists, for example after the dialog is recreated, it is
        // reused and not loaded a second time, so the current default user is not passed to it.
        var fragment = findChildFragment(RoomMembersFragment::class.java)
        if (fragment == null) {
            fragment = RoomMembersFragment(this@RoomMembersDialogFragment, mUsersList, mDefaultUserBean)
            loadRootFragment(R.id.frame_layout, fragment)
        }
    }

    override fun initListener() {

        dialog?.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK&& event!=null&&event.action== KeyEvent.ACTION_DOWN) {
                val infoFragment = findChildFragment(RoomMemberInfoFragment::class.java)
                if (infoFragment != null) {
                    infoFragment.pop()
                } else {
                    dismiss()
                }
                true
            } else {
                false
            }
        }
    }

    fun show(manager: FragmentManager, tag: String?, defaultUserBean: RoomUserBean?) {
        // Stored before super.show, so the value is already set when the root list fragment is
        // created.
        mDefaultUserBean = defaultUserBean
        super.show(manager, tag)
    }

}
