/*
 * Shows the signed-in user's rooms in a list and lets them create, copy, share, delete and open
 * rooms, and handles app-wide login-failure and back-to-exit behaviour. Loading starts in
 * loadData, which asks RoomListPresenter for the list. The presenter answers through the
 * IRoomListView callbacks implemented here, such as getRoomListSuccess, createRoomSuccess and
 * deleteRoomSuccess. Those callbacks rewrite mItems, the one list that backs the MultiTypeAdapter,
 * then refresh the empty-state views. The size of mItems is also the count checked against the
 * create limit. EventBus registration in initData is paired with the unregister in onDestroy so
 * that onRefreh and onLoginFailureEvent receive events only while this screen exists.
 */
package com.talbemex.android.ui.activity.room

import android.graphics.Bitmap
import android.view.View
import android.widget.Toast

import cn.jpush.android.api.JPushInterface

import com.drakeet.multitype.MultiTypeAdapter
import com.orhanobut.hawk.Hawk
import com.talbemex.android.App
import com.talbemex.android.R
import com.talbemex.android.baselib.base.AppManager
import com.talbemex.android.baselib.common.BaseUrl
import com.talbemex.android.baselib.common.Constants
import com.talbemex.android.baselib.common.YunUrl
import com.talbemex.android.baselib.ext.showOneActionDialog
import com.talbemex.android.baselib.ext.showTwoActionDialog
import com.talbemex.android.baselib.ext.loadAvatar
import com.talbemex.android.baselib.ext.getDateTimeFromMilliSecond
import com.talbemex.android.baselib.ext.createLoadingTip
import com.talbemex.android.baselib.ext.showSuccessTip
import com.talbemex.android.baselib.ext.showFailedTip
import com.talbemex.android.baselib.ext.showError
import com.talbemex.android.baselib.ext.showNetWorkError
import com.talbemex.android.baselib.ext.versionCode
import com.talbemex.android.baselib.ui.activity.BaseMvpActivity
import com.talbemex.android.baselib.widget.GridBottomSheet
import com.talbemex.android.baselib.widget.tool.LinearSpacingItemDecoration
import com.talbemex.android.bean.CheckForUpdateResult
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.bean.UmShareBean
import com.talbemex.android.event.LoginFailureEvent
import com.talbemex.android.event.RefreshRoomListEvent
import com.talbemex.android.ext.getUserName
import com.talbemex.android.ext.getSpaceText
import com.talbemex.android.ext.shareRoom
import com.talbemex.android.presenter.room.RoomListPresenter
import com.talbemex.android.presenter.room.view.IRoomListView
import com.talbemex.android.ui.activity.login.LoginActivity
import com.talbemex.android.ui.activity.set.AccountSettingActivity
import com.talbemex.android.ui.activity.web.WebActivity
import com.talbemex.android.ui.fragment.download.NewVersionDialogFragment
import com.talbemex.android.ui.multitype.room.RoomsBinder
import com.talbemex.android.util.UserUtil
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.onClick
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

import kotlinx.android.synthetic.main.activity_room_list.*

import me.leolin.shortcutbadger.ShortcutBadger

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals

/**
 * 房间列表
 */
class RoomListActivity : BaseMvpActivity<RoomListPresenter>(), IRoomListView {

    override fun getUi(): Int {
        return R.layout.activity_room_list
    }

    /**
     * Tags attached to the bottom-sheet items; showItemMoreBottomSheet casts the clicked view's
     * tag back to Int and switches on these values, so each must stay distinct.
     */
    companion object {
        const val TAG_SHARE = 0
        const val TAG_CORY_ROOM = 1
        const val TAG_DELETE_ROOM = 2
    }

    override fun getPageName(): String = getString(R.string.room_list_name)

    //退出时间
    private var exitTime: Long = 0

    /**
     * True only during a pull-to-refresh, so showLoading skips the full-page loading view while
     * the refresh header is showing; hideLoading sets it back to false.
     */
    private var isRefresh = false

    override fun initPresenter() {
        // mView must be set before any presenter call so results can be delivered back to this
        // activity.
        mPresenter = RoomListPresenter()
        mPresenter.mView = this
    }

    /**
     * 初始化数据
     */
    override fun initData() {
        // Must run before any RefreshRoomListEvent or LoginFailureEvent is posted, or onRefreh and
        // onLoginFailureEvent will miss it.
        EventBus.getDefault().register(this)
        // When launched from a push notification, go straight to AppointmentActivity for the room
        // in the extras; the room id falls back to -1 if the extra is absent.
        val isFromJpush = intent.getBooleanExtra("key_is_from_jpush", false)
        if (isFromJpush) {
            val roomId = intent.getIntExtra("key_room_id", -1)
            AnkoInternals.internalStartActivity(
                this, AppointmentActivity::class.java,
                arrayOf("key_room_id" to roomId)
            )
        }

    }

    /**
     * Mutated in place by every list callback so the adapter, which holds this same list, sees the
     * change after notifyDataSetChanged.
     */
    private val mItems by lazy {
        ArrayList<RoomBean>()
    }

    private val mAdapter by lazy {
        MultiTypeAdapter(mItems)
    }

    override fun initView() {
        initUserView()
        initAdapter()
    }

    fun initUserView() {
        // A blank avatar URL shows the text avatar built from the nickname; otherwise the image is
        // loaded and the text view is hidden.
        avatar_text?.visibility = if (UserUtil.getAvatar().isBlank()) {
            avatar_text?.text = UserUtil.getNickname().getUserName()
            View.VISIBLE
        } else {
            avatar_img?.loadAvatar(UserUtil.getAvatar())
            View.GONE
        }
    }

    private fun initAdapter() {
        // The first callback opens RoomInformationActivity for the tapped room and clears
        // Constants.IS_CREAT_ROOM. The second opens the more-actions sheet, the third opens
        // AppointmentActivity for a room id, and the fourth does nothing.
        mAdapter.register(
            RoomBean::class.java,
            RoomsBinder({ item: RoomBean ->
                AnkoInternals.internalStartActivity(
                    this@RoomListActivity, RoomInformationActivity::class.java,
                    arrayOf(
                        "key_room_id" to item.id,
                        "key_room_info" to item
                    )
                )
                Constants.IS_CREAT_ROOM = false
            }, { item: RoomBean, position: Int ->
                showItemMoreBottomSheet(item, position)
            }, { roomId: Int ->
                AnkoInternals.internalStartActivity(
                    this@RoomListActivity,
                    AppointmentActivity::class.java, arrayOf(
                        "key_room_id" to roomId
                    )
                )
            }, {})
        )

        recycler_view?.addItemDecoration(
            LinearSpacingItemDecoration(
                dip(15),
                dip(15), dip(15), dip(15), dip(125)
            )
        )

        recycler_view?.adapter = mAdapter
    }

    /**
     * 设置监听器
     */
    override fun initListener() {
        refresh_layout?.setOnRefreshListener {
            isRefresh = true
            initLoad()
        }

        avatar_img?.onClick {
            AnkoInternals.internalStartActivity(
                this, AccountSettingActivity::class.java,
                arrayOf()
            )
        }

        add_btn?.onClick {
            // A new room is requested with source id 0 and isCopy false. Its default name is
            // filled from the current time through the format string resource, and the nickname is
            // passed as presenter.
            if (!checkCreateLimit()) {
                mPresenter.createRoom(
                    0,
                    getString(
                        R.string.room_information_default_room_name,
                        System.currentTimeMillis().getDateTimeFromMilliSecond(
                            getString(
                                R.string.room_information_default_room_name_time_format
                            )
                        )
                    ), UserUtil.getNickname(), false
                )
            }
        }

        add_room_text?.onClick {
            AnkoInternals.internalStartActivity(this@RoomListActivity, JoinRoomActivity::class.java, arrayOf())
        }

        guide_text?.onClick {
            AnkoInternals.internalStartActivity(
                this@RoomListActivity,
                WebActivity::class.java,
                arrayOf("key_umshare_data" to UmShareBean(url = YunUrl.URL_GUIDE_ARTICLE))
            )
        }
    }

    /**
     * 加载数据
     */
    override fun loadData() {
        mPresenter.checkForUpdate()

        // Only right after a successful login are the device info saved and the push alias set,
        // keyed by the user id and its string form.
        if (intent.getBooleanExtra("key_is_login_success", false)) {
            mPresenter.saveDeviceInfo()
            JPushInterface.setAlias(
                App.instanse,
                UserUtil.getId(),
                UserUtil.getId().toString()
            )
        }
        initLoad()
    }

    private fun initLoad() {
        mPresenter.getRoomList()
    }

    /**
     * 获取房间列表
     */
    override fun getRoomListSuccess(rooms: ArrayList<RoomBean>) {
        // Sorted by RoomBean's own Comparable order before it replaces the displayed list.
        rooms.sort()
        mItems.clear()
        mItems.addAll(rooms)
        mAdapter.notifyDataSetChanged()
        checkListEmpty()

        mItems.forEach {
            // Each room whose status is not 2 triggers endRoomStatus, but only while this activity
            // is the one AppManager reports as current. Each success reaches endLiveRoomSuccess,
            // which reloads the list.
            if (it.status != 2 && AppManager.getInstance().currentActivity().javaClass == this.javaClass) {
                mPresenter.endRoomStatus(it.id)
            }
        }

        // Sums unread appointment counts over all rooms. For example, counts 2, 0 and 3 give 5,
        // which becomes the launcher badge and is stored under key_unread_msg_count. A sum of 0
        // clears both.
        var sum = 0
        //计算有多少条未读通知
        rooms.forEach {
            sum += it.unreadAppointmentCount
        }

        if (sum == 0) {
            //重置为0
            ShortcutBadger.removeCount(this)
            Hawk.delete("key_unread_msg_count")
        } else {
            //设置角标
            ShortcutBadger.applyCount(this, sum)
            Hawk.put("key_unread_msg_count", sum)
        }
    }


    /**
     * 删除房间成功
     */
    override fun deleteRoomSuccess(room: RoomBean, position: Int) {
        // Removes the room by equality rather than by the given position, then re-checks the empty
        // state.
        mItems.remove(room)
        mAdapter.notifyDataSetChanged()
        checkListEmpty()
        showSuccessTip(getString(R.string.text_delete_success))
    }

    /**
     * 创建房间成功
     */
    override fun createRoomSuccess(room: RoomBean, isCopy: Boolean) {
        // Inserting at 0 and then sorting means the new room ends up wherever the ordering puts
        // it; the list is then scrolled to the top.
        mItems.add(0, room)
        mItems.sort()
        mAdapter.notifyDataSetChanged()
        recycler_view?.scrollToPosition(0)
        checkListEmpty()
        // A copied room stays on the list, while a fresh room opens its information screen at
        // once.
        if (!isCopy) {
            AnkoInternals.internalStartActivity(
                this,
                RoomInformationActivity::class.java,
                arrayOf("key_room_id" to room.id, "key_room_info" to room)
            )
        }
    }

    /**
     * 关闭直播间回调
     */
    override fun shareRoomInfoSuccess(room: RoomBean) {
    }

    override fun getRoomInfoSuccess(room: RoomBean, position: Int) {
        showItemMoreBottomSheet(room, position)
    }

    override fun endLiveRoomSuccess() {
        initLoad()
    }


    /**
     * 检查更新成功
     */
    override fun checkForUpdateAppSuccess(checkForUpdateResult: CheckForUpdateResult) {
        val version = checkForUpdateResult.version
        val launchTip = checkForUpdateResult.launchTip
        // The update dialog shows only when the server version is above the installed versionCode
        // and launchTip is 1. For example, installed 12 and server 13 with launchTip 1 shows it,
        // but launchTip 0 does not.
        if (versionCode() < version && launchTip == 1) {
            val newVersionDialogFragment = NewVersionDialogFragment.newInstance(checkForUpdateResult)
            newVersionDialogFragment.show(supportFragmentManager, "tag_new_version_dialog")
        }
    }

    /**
     * dialog 请求框
     */
    override fun showTipLoadingView() {
        mLoadingView.show()
    }

    /**
     * 隐藏dialog 请求框
     */
    override fun hideTipLoadingView() {
        mLoadingView.dismiss()
    }

    /**
     * 显示加载中
     */
    override fun showLoading() {
        // On a first load or retry the empty view shows its loading state; during pull-to-refresh
        // the refresh header already indicates progress.
        if (!isRefresh) {
            empty_view?.show(true)
        }
    }

    /**
     * 隐藏加载中
     */
    override fun hideLoading() {
        empty_view?.hide()
        // Ends any refresh animation as well, since hideLoading is shared by both loading paths.
        refresh_layout?.finishRefresh()
        isRefresh = false
    }

    /**
     * 显示错误消息
     */
    override fun showFailedMsg(failedMsg: String) {
        showFailedTip(failedMsg)
    }

    /**
     * 错误处理
     */
    override fun errorHandling() {
        // Both the error and no-network states offer a retry that reloads the list through
        // initLoad.
        empty_view?.showError {
            initLoad()
        }
    }

    /**
     * 无网络处理
     */
    override fun noNetHandling() {
        empty_view?.showNetWorkError {
            initLoad()
        }
    }

    override fun loginFailure() {
        // Presenter-reported login failure goes through the same handler as the EventBus event.
        onLoginFailureEvent(LoginFailureEvent())
    }

    /**
     * Created on first use by showTipLoadingView or hideTipLoadingView.
     */
    private val mLoadingView by lazy { createLoadingTip() }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    private fun checkListEmpty() {
        // The add prompt and the guide are shown only when there are no rooms; the guide copies
        // the prompt image's visibility.
        add_prompt_img?.visibility = if (mItems.isEmpty()) View.VISIBLE else View.GONE
        guide_layout?.visibility = add_prompt_img.visibility
    }

    /**
     * 全部房间 item Dialog
     */
    private fun showItemMoreBottomSheet(room: RoomBean, roomPosition: Int) {
        GridBottomSheet(this)
            .addItem(
                R.mipmap.ic_share_room,
                getString(R.string.share_room),
                RoomListActivity.TAG_SHARE
            )
            .addItem(
                R.mipmap.ic_copy_room,
                getString(R.string.room_list_copy_room),
                RoomListActivity.TAG_CORY_ROOM
            )
            .addItem(
                R.mipmap.ic_delete, getString(R.string.room_list_delete_room),
                RoomListActivity.TAG_DELETE_ROOM
            )
            .setOnItemClickListener { dialog, itemView ->
                when (itemView.tag as Int) {
                    // Builds the share card from the room's live id, presenter, name and default
                    // product thumbnail, then hands it to shareRoom together with the shared title
                    // and description.
                    RoomListActivity.TAG_SHARE -> {
                        shareRoom(
                            shareUm(
                                BaseUrl.URL_ROOM(room.liveId), room.presenter, room.name,
                                room.defaultProduct?.thumbUrl, room.liveId
                            ),
                            room.presenter, room.name, room.liveId, room.sharedTitle, room.sharedDescription
                        )
                    }
                    RoomListActivity.TAG_CORY_ROOM -> {

                        showTwoActionDialog(
                            getString(R.string.room_list_dialog_copy_room_title),
                            getString(R.string.room_list_dialog_copy_room_message),
                            positiveText = getString(R.string.text_copy)
                        ) {
                            // A copy counts toward the same limit as a new room. It passes the
                            // source room id, a suffixed name and isCopy true, so
                            // createRoomSuccess does not open the information screen.
                            if (!checkCreateLimit()) {
                                mPresenter.createRoom(
                                    room.id,
                                    room.name + " 复制", room.presenter, true
                                )
                            }
                        }
                    }
                    RoomListActivity.TAG_DELETE_ROOM -> {
                        showTwoActionDialog(
                            getString(R.string.room_list_dialog_delete_room_title),
                            getString(R.string.room_list_dialog_delete_room_message),
                            positiveText = getString(R.string.text_delete)
                        ) {
                            // The position is passed through so deleteRoomSuccess receives the
                            // same room and position.
                            mPresenter.deleteRoom(room, roomPosition)
                        }
                    }
                }
                // The sheet closes after any tap; copy and delete still require confirmation in
                // their own dialogs.
                dialog.dismiss()
            }
            .show()
    }

    /**
     * 分享互动教室
     */
    fun shareUm(
        url: String,
        nickname: String,
        name: String,
        thumbUrl: String?,
        liveId: Int
    ): UMWeb {
        val web = UMWeb(url)
        // The title embeds the nickname. The thumbnail falls back to the app logo when thumbUrl is
        // null or blank and is compressed as PNG. The description is the room name, a newline, and
        // the live id formatted by getSpaceText.
        web.title = getString(R.string.share_room_message, nickname)

        val umImage = if (thumbUrl.isNullOrBlank()) {
            UMImage(this, R.mipmap.logo)
        } else {
            UMImage(this, thumbUrl)
        }
        umImage.compressFormat = Bitmap.CompressFormat.PNG
        web.setThumb(umImage)
        web.description =
            name + "\n" + getString(R.string.room_number, liveId.toString().getSpaceText())
        return web
    }

    /**
     * 检验是否到达创建上限
     */
    fun checkCreateLimit(): Boolean {
        // The limit is 10 rooms in the loaded list. At 10 or more a notice is shown and true is
        // returned, so callers skip createRoom.
        return if (mItems.size >= 10) {
            showOneActionDialog(
                getString(R.string.room_list_dialog_limit_create_title),
                getString(R.string.room_list_dialog_limit_create_message)
            )
            true
        } else {
            false
        }
    }

    /**
     * Uses EventBus's default thread mode, so initLoad runs on the thread that posted the event.
     */
    @Subscribe
    fun onRefreh(event: RefreshRoomListEvent) {
        initLoad()
    }

    /**
     * 退出方法
     */
    private fun exit() {
        // Back must be pressed twice within 2000 ms to exit. A press at 0 ms shows the toast; a
        // press at 1500 ms exits, but one at 2500 ms only shows the toast again and restarts the
        // window.
        if (System.currentTimeMillis() - exitTime > 2000) {
            Toast.makeText(this, getString(R.string.room_list_exit_app), Toast.LENGTH_SHORT).show()
            exitTime = System.currentTimeMillis()
        } else {
            // clear all activity and exit
            finish()
            AppManager.getInstance().exitApp(this)
        }
    }

    /**
     * 返回键点击事件
     */
    override fun onBackPressedSupport() {
        exit()
    }

    /**
     * Delivered on the main thread because it shows a toast and starts an activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginFailureEvent(event: LoginFailureEvent) {
        if (event.isShowToast) {
            Toast.makeText(
                this,
                getString(R.string.login_failure_please_login_again),
                Toast.LENGTH_SHORT
            ).show()
        }
        // User data and the badge are cleared before all activities finish, and then the login
        // screen starts.
        UserUtil.deleteUser()
        ShortcutBadger.removeCount(this)
        AppManager.getInstance().finishAllActivity()
        AnkoInternals.internalStartActivity(
            this,
            LoginActivity::class.java,
            arrayOf()
        )
    }

}
