/*
 * Bottom-sheet panel where the room host switches free-operation mode and grants or revokes one
 * member's presenter authorization. initData registers on EventBus and finds the currently
 * authorized member. initAdapter then fills the list from mUsersList. Every confirmed grant or
 * revoke goes through updateAuthorize, which changes the shared RoomUserBean objects, re-sorts the
 * list and posts RoomAuthorizeEvent. Mode changes post RoomHostSettingsEvent, and
 * RefreshRoomHostManageEvent re-renders the list. The registration made in initData is released in
 * onDestroy.
 */
package com.talbemex.android.ui.fragment.room

import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.showOneActionDialog
import com.talbemex.android.baselib.ext.showTwoActionDialog
import com.talbemex.android.baselib.ui.fragment.BaseBottomSheetDialogFragment
import com.talbemex.android.baselib.widget.TopbarView
import com.talbemex.android.baselib.widget.tool.LinearSpacingItemDecoration
import com.talbemex.android.bean.RoomUserBean
import com.talbemex.android.event.RefreshRoomHostManageEvent
import com.talbemex.android.event.RoomAuthorizeEvent
import com.talbemex.android.event.RoomHostSettingsEvent
import com.talbemex.android.ext.sendCancelControlMsg
import com.talbemex.android.ui.multitype.room.RoomHostAuthorizeBinder
import com.qmuiteam.qmui.kotlin.dip
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.runOnUiThread

/**
 * 主讲设置面板：切换自由操作模式，授权或取消成员的主讲授权
 */
class RoomHostSettingsDialogFragment(
    var isFreeMode: Boolean,
    private val mUsersList: ArrayList<RoomUserBean>
) : BaseBottomSheetDialogFragment() {

    private lateinit var mAdapter: MultiTypeAdapter
    private lateinit var mItems: ArrayList<RoomUserBean>
    /**
     * Holds the userId of the authorized member; blank means nobody is authorized.
     */
    private var mAuthorizeUserId = ""

    override fun initData() {
        EventBus.getDefault().register(this)

        mAuthorizeUserId = ""
        // The loop stops at the first authorized member, so only one is tracked.
        for (userBean in mUsersList) {
            if (userBean.isAuthorize) {
                mAuthorizeUserId = userBean.userId
                break
            }
        }
    }

    override fun getUi(): Int = R.layout.fragment_room_host_settings

    override fun initView() {
        view?.findViewById<SwitchCompat>(R.id.free_operation_switch)?.isChecked = isFreeMode
        initAdapter()
    }

    override fun initListener() {
        view?.findViewById<TopbarView>(R.id.title_layout)?.setBackClickListener { dismiss() }
        view?.findViewById<SwitchCompat>(R.id.free_operation_switch)
            ?.setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
                if (mAuthorizeUserId.isNotBlank() && isChecked) {
                    // isFreeMode is cleared before unchecking, so the listener call fired by the
                    // uncheck on the next line hits the ignore branch. On confirm, authorization
                    // is revoked without a message and the switch is re-checked. That call now
                    // finds mAuthorizeUserId blank and reaches the last branch, which sets free
                    // mode and posts the event.
                    this.isFreeMode = false
                    view?.findViewById<SwitchCompat>(R.id.free_operation_switch)?.isChecked = false
                    mContext.showTwoActionDialog(
                        "有成员正在授权控制带看中，确定切换吗？",
                        "切换后，将收回控制权限，并转到自由操作模式中", positiveText = "切换自由模式",
                        onConfirmListener = {
                            updateAuthorize("", false)
                            view?.findViewById<SwitchCompat>(R.id.free_operation_switch)?.isChecked = true
                        }
                    )
                } else if (isFreeMode && isChecked || !isFreeMode && !isChecked) {
                    // Skips callbacks whose checked state already matches isFreeMode, such as
                    // programmatic switch changes.
                    return@setOnCheckedChangeListener
                } else {
                    this.isFreeMode = isChecked
                    EventBus.getDefault().post(RoomHostSettingsEvent(this.isFreeMode))
                }
            }
    }

    private fun initAdapter() {
        this.mItems = ArrayList()
        mAdapter = MultiTypeAdapter(mItems)
        mAdapter.register(
            RoomUserBean::class.java,
            RoomHostAuthorizeBinder { onAuthorize, item ->
                if (onAuthorize) {
                    // Granting is refused while free mode is on; the host must turn it off first.
                    if (isFreeMode) {
                        mContext.showOneActionDialog("请先关闭自由模式后，再进行授权")
                    } else if (mAuthorizeUserId.isNotBlank() && mAuthorizeUserId != item.userId) {
                        mContext.showTwoActionDialog(
                            "是否切换授权成员？",
                            "切换后，上一位被授权的成员将不能控制带看内容", positiveText = "切换授权",
                            onConfirmListener = {
                                activity?.sendCancelControlMsg()
                                // 先让上一位成员收到取消控制的消息，再授权新成员
                                Thread {
                                    // The pause runs off the main thread. updateAuthorize is then
                                    // posted back to the UI thread because it updates the adapter.
                                    Thread.sleep(300)
                                    mContext.runOnUiThread {
                                        updateAuthorize(item.userId)
                                    }
                                }.start()
                            }
                        )
                    } else {
                        // This branch covers no current authorization, or re-authorizing the
                        // member who already holds it.
                        mContext.showTwoActionDialog(
                            "是否授权该成员进行主讲？",
                            "授权后，则由该成员控制所有人的带看内容", positiveText = "授权",
                            onConfirmListener = { updateAuthorize(item.userId) }
                        )
                    }
                } else {
                    // Passing an empty id to updateAuthorize clears every member's authorization.
                    mContext.showTwoActionDialog(
                        "是否取消该成员的主讲授权？",
                        "取消后，该成员不能控制带看内容", positiveText = "取消授权",
                        onConfirmListener = { updateAuthorize("") }
                    )
                }
            }
        )

        val rvManageMember = view?.findViewById<RecyclerView>(R.id.recycler_view)
        rvManageMember?.addItemDecoration(LinearSpacingItemDecoration(dip(15), dip(35)))
        rvManageMember?.adapter = mAdapter

        updateMembersView()
    }

    private fun updateMembersView() {
        mItems.clear()
        mItems.addAll(mUsersList)
        // sortByDescending is stable, so the three sorts give this order: authorized first, then
        // newest authorizeApplyTime, then latest enterTime. Example: A is authorized, B has apply
        // time 200, C and D have apply time 0 with enter times 50 and 90. The result is A, B, D,
        // C.
        if (mItems.size > 1) {
            mItems.sortByDescending { it.enterTime }
        }
        if (mItems.size > 1) {
            mItems.sortByDescending { it.authorizeApplyTime }
        }
        if (mItems.size > 1) {
            mItems.sortByDescending { it.isAuthorize }
        }
        mAdapter.notifyDataSetChanged()
    }

    /**
     * A blank userId revokes everyone. Otherwise only the matching member is authorized and its
     * pending application is cleared. nickname stays empty if no member matches. isSendMsg is
     * passed on in the event.
     */
    private fun updateAuthorize(userId: String, isSendMsg: Boolean = true) {
        var nickname = ""
        this.mAuthorizeUserId = userId
        for (userBean in mUsersList) {
            if (userId.isBlank()) {
                userBean.isAuthorize = false
            } else if (userId == userBean.userId) {
                nickname = userBean.nickname
                userBean.isAuthorize = true
                userBean.isNewAuthorizeApply = false
                userBean.authorizeApplyTime = 0L
            } else {
                userBean.isAuthorize = false
            }
        }
        updateMembersView()
        EventBus.getDefault().post(RoomAuthorizeEvent(mAuthorizeUserId, nickname, isSendMsg))
    }

    /**
     * 隐藏时清除所有成员的授权申请状态
     */
    override fun onSupportInvisible() {
        super.onSupportInvisible()
        // This resets application state on the shared beans, so the next sort orders unauthorized
        // members by enterTime alone.
        for (userBean in mUsersList) {
            userBean.isNewAuthorizeApply = false
            userBean.authorizeApplyTime = 0L
        }
    }

    override fun onDestroy() {
        // Unregisters the subscriber registered in initData.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe
    fun onRefreshMembers(event: RefreshRoomHostManageEvent) {
        // Rebuilds from mUsersList, picking up changes other code made to those beans.
        updateMembersView()
    }
}
