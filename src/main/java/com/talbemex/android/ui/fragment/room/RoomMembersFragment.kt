/*
 * Shows a room's members as a list inside a parent bottom sheet. It opens a member's info page
 * when a row is tapped or when a default member is given. The adapter reads mItems, which
 * updateMembersView refills from mUsersList. An EventBus refresh event repeats that refill, so the
 * subscription lives from initData until onDestroy. Muting everyone first asks for confirmation in
 * a dialog.
 */
package com.talbemex.android.ui.fragment.room

import com.drakeet.multitype.MultiTypeAdapter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.showTwoActionDialog
import com.talbemex.android.baselib.ui.fragment.BaseFragment
import com.talbemex.android.baselib.widget.tool.LinearSpacingItemDecoration
import com.talbemex.android.bean.RoomUserBean
import com.talbemex.android.event.RefreshRoomMembersManagmentEvent
import com.talbemex.android.ext.sendCloseMicMsg
import com.talbemex.android.ui.multitype.room.RoomMembersBinder
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.util.QMUIViewHelper

import kotlinx.android.synthetic.main.fragment_room_members.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class RoomMembersFragment(
    private val mParentDialog: BottomSheetDialogFragment,
    private var mUsersList: ArrayList<RoomUserBean>,
    private val mDefaultUserBean: RoomUserBean? = null
) : BaseFragment() {

    /**
     * Backing list of the adapter. addAll copies references, so it holds the same member objects
     * as mUsersList, and flag changes made through mUsersList show after a notify.
     */
    private lateinit var mItems: ArrayList<RoomUserBean>
    private lateinit var mAdapter: MultiTypeAdapter

    override fun getPageName(): String {
        return getString(R.string.room_members_name)
    }

    override fun getUi(): Int {
        return R.layout.fragment_room_members
    }

    override fun initData() {
        EventBus.getDefault().register(this)
    }

    override fun initView() {
        // Widens the tap area of the mute-all label by 20dp so it is easier to hit.
        QMUIViewHelper.expendTouchArea(mute_all_text, dip(20))

        initAdapter()
    }

    private fun initAdapter() {
        mItems = ArrayList()
        mAdapter = MultiTypeAdapter(mItems)
        mAdapter.register(RoomUserBean::class.java, RoomMembersBinder({
            start(RoomMemberInfoFragment(it))
        }))

        recycler_view?.addItemDecoration(LinearSpacingItemDecoration(dip(20)))
        recycler_view?.adapter = mAdapter

        // This runs only after mItems and mAdapter are assigned, because updateMembersView uses
        // both.
        updateMembersView()
    }

    /**
     * Copies the current mUsersList into mItems and redraws every row. The header shows the count,
     * so with three members the count string is formatted with 3.
     */
    private fun updateMembersView() {
        mItems.clear()
        mItems.addAll(mUsersList)
        mAdapter.notifyDataSetChanged()

        title_layout?.setRightText(
            getString(R.string.room_members_count_text, mUsersList.size)
        )

    }

    override fun initListener() {
        // Back closes the whole parent sheet instead of returning to an earlier page in it.
        title_layout?.setBackClickListener {
            mParentDialog.dismiss()
        }

        mute_all_text?.onClick {
            // After confirmation, close every member's mic and reset the local state
            mContext.showTwoActionDialog(
                getString(R.string.room_members_dialog_mute_all_title),
                getString(R.string.room_members_dialog_mute_all_message)
            ) {
                activity?.sendCloseMicMsg()
                // Only local flags change here. Because the objects are shared with mItems, the
                // adapter shows them without a refill.
                mUsersList.forEach {
                    it.isOpenMic = false
                    it.isUserTalk = false
                }
                mAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun loadData() {
        // With a default member, the info page opens right away on top of the list.
        mDefaultUserBean?.let {
            start(RoomMemberInfoFragment(it))
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        QMUIStatusBarHelper.setStatusBarDarkMode(activity)
    }

    override fun onDestroy() {
        // Pairs with the register call in initData, so the event bus keeps no reference once the
        // fragment is destroyed.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe
    fun onRefreshMembers(event: RefreshRoomMembersManagmentEvent) {
        updateMembersView()
    }

}
