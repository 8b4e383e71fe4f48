/*
 * Shows the signed-in user's rooms and the actions on each one. Loads come from pull-to-refresh,
 * the retry buttons, EventBus events and loadData, and all of them go through initLoad to
 * RoomListPresenter. The presenter answers through the IRoomListView callbacks. Those callbacks
 * change mItems, the same list the MultiTypeAdapter shows, and then call notifyDataSetChanged.
 * mSortIndex is shared by the sort popup, changeItemsSort and changedPopupView, and every list
 * update is re-sorted by it. The dialogs for adding, copying, deleting, managing and sharing a
 * room, and for its QR code, send their work back to the presenter or open other activities.
 */
package com.talbemex.android.ui.fragment.room

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.provider.MediaStore
import android.view.View
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import com.drakeet.multitype.MultiTypeAdapter
import com.king.zxing.util.CodeUtils
import com.lorrolor.nttools.ToastUtils
import com.orhanobut.hawk.Hawk
import com.talbemex.android.R
import com.talbemex.android.baselib.base.AppManager
import com.talbemex.android.baselib.common.Constants
import com.talbemex.android.baselib.ext.showOneActionAddRoomCustomDialog
import com.talbemex.android.baselib.ext.showNoActionCustomDialog
import com.talbemex.android.baselib.ext.showOneActionCustomDialogToDismiss
import com.talbemex.android.baselib.ext.showOneActionDialog
import com.talbemex.android.baselib.ext.showError
import com.talbemex.android.baselib.ext.showNetWorkError
import com.talbemex.android.baselib.ext.getDateTimeFromMilliSecond
import com.talbemex.android.baselib.ext.createLoadingTip
import com.talbemex.android.baselib.ext.showSuccessTip
import com.talbemex.android.baselib.ext.showFailedTip
import com.talbemex.android.baselib.ui.fragment.BaseMvpFragment
import com.talbemex.android.baselib.widget.GridBottomSheet
import com.talbemex.android.baselib.widget.tool.LinearSpacingItemDecoration
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.bean.UmShareBean
import com.talbemex.android.bean.CheckForUpdateResult
import com.talbemex.android.event.LoginFailureEvent
import com.talbemex.android.event.LoginSuccessEvent
import com.talbemex.android.event.RefreshRoomListEvent
import com.talbemex.android.ext.getSpaceText
import com.talbemex.android.ext.startWebAct
import com.talbemex.android.presenter.room.RoomListPresenter
import com.talbemex.android.presenter.room.view.IRoomListView
import com.talbemex.android.ui.activity.main.MainActivity
import com.talbemex.android.ui.activity.room.AppointmentActivity
import com.talbemex.android.ui.activity.room.JoinRoomActivity
import com.talbemex.android.ui.activity.room.PlayBackManagerActiviiy
import com.talbemex.android.ui.activity.room.RoomInformationActivity
import com.talbemex.android.ui.activity.room.RoomMoreSetActivity
import com.talbemex.android.ui.multitype.room.RoomsBinder
import com.talbemex.android.util.UserUtil
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import java.io.BufferedInputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.android.synthetic.main.dialog_add_room.view.*
import kotlinx.android.synthetic.main.dialog_qr.view.*
import kotlinx.android.synthetic.main.dialog_room_more.view.*
import kotlinx.android.synthetic.main.fragment_room_list.*
import kotlinx.android.synthetic.main.view_room_list_sort.view.*
import me.leolin.shortcutbadger.ShortcutBadger
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * 房间列表Fragment
 */
class RoomListFragment : BaseMvpFragment<RoomListPresenter>(), IRoomListView {

    /**
     * The TAG values mark the bottom-sheet entries and are matched in its click listener. The
     * REQUEST codes go to startActivityForResult. TAG_ROOM_SET and REQUEST_MORE_SET_CODE share the
     * value 3, but they are used in different places and never meet.
     */
    companion object {
        const val TAG_SHARE = 0
        const val TAG_CORY_ROOM = 1 //复制课室

        const val TAG_DELETE_ROOM = 2 //删除课室
        const val TAG_ROOM_SET = 3 //课室设置

        const val REQUEST_MORE_SET_CODE = 3
        const val REQUEST_PLAYBACK_MANAGER_CODE = 4 //录播管理

    }

    /**
     * True only while a pull-to-refresh load is running, so showLoading leaves the list visible
     * instead of covering it. hideLoading resets it.
     */
    private var isRefresh = false
    /**
     * Ranges over 0..3, one value per popup row: default, last shown, last edited, new
     * appointment.
     */
    private var mSortIndex = 0          //当前排序下标
    /**
     * The adapter wraps this exact list, so the list must be changed in place and never replaced,
     * or the adapter would go on showing the old one.
     */
    private val mItems by lazy {
        ArrayList<RoomBean>()
    }
    private val mAdapter by lazy {
        MultiTypeAdapter(mItems)
    }
    private val mLoadingView by lazy {
        mContext.createLoadingTip()
    }

    private val mPopupView by lazy {
        View.inflate(mContext, R.layout.view_room_list_sort, null)
    }

    /**
     * Focusable popup as wide as the screen minus 30dp and 160dp tall.
     */
    private val mPopup by lazy {
        PopupWindow(mPopupView, QMUIDisplayHelper.getScreenWidth(mContext) - dip(30), dip(160), true)
    }

    /**
     * Read from Hawk once, when the fragment is built. Null means the key has never been written,
     * which is why the add-room prompt image stays visible.
     */
    private var isFirst: Boolean? = Hawk.get("key_first_add_room")

    override fun getUi(): Int {
        return R.layout.fragment_room_list
    }

    /**
     * The presenter keeps this fragment as its view, so its results arrive in the IRoomListView
     * overrides below.
     */
    override fun initPresenter() {
        mPresenter = RoomListPresenter()
        mPresenter.mView = this
    }

    override fun initData() {
        // Registering lets the @Subscribe methods receive refresh and login events. onDestroy
        // undoes it.
        EventBus.getDefault().register(this)
    }

    override fun getPageName(): String = getString(R.string.room_list_name)


    @SuppressLint("InflateParams")
    override fun initView() {

        initAdapter()

        // Lets a tap outside the popup close it.
        mPopup.isOutsideTouchable = true

        if (isFirst == null) {
            add_prompt_img?.visibility = View.VISIBLE
        }
    }

    private fun initAdapter() {
        // RoomsBinder gets four callbacks: open the room info, fetch fresh room info for the
        // center dialog (the position comes back through getRoomInfoSuccess), open appointments,
        // and open playback management for a result.
        mAdapter.register(RoomBean::class.java, RoomsBinder(
                { room -> mContext.startActivity<RoomInformationActivity>("key_room_id" to room.id, "key_room_info" to room) }, { room, position -> mPresenter.getRoomInfo(room.id, position) }, { roomId -> mContext.startActivity<AppointmentActivity>("key_room_id" to roomId) },
                { room ->
                    activity?.run {
                        startActivityForResult<PlayBackManagerActiviiy>(REQUEST_PLAYBACK_MANAGER_CODE, "key_room_id" to room.id, "key_room_info" to room)
                    }
                }))


        recycler_view?.addItemDecoration(LinearSpacingItemDecoration(dip(15), dip(15), dip(10), dip(15), dip(125)))
        recycler_view?.adapter = mAdapter
    }


    override fun initListener() {
        // Marks the load as a refresh before starting it, so showLoading skips the full-screen
        // loading view.
        refresh_layout?.setOnRefreshListener {
            isRefresh = true
            initLoad()
        }

        guide_text?.onClick {
            mContext.startWebAct(UmShareBean(getString(R.string.operation_guide), Constants.URL_GUIDE_ARTICLE))
        }

        choose_layout?.onClick {
            // Drops the sort popup 5dp below the sort selector.
            mPopup.showAsDropDown(choose_layout, 0, dip(5))
        }

        // The same pattern repeats for all four rows. Tapping the row that is already selected
        // returns early and does nothing. Otherwise the code stores the new index, updates the
        // label, closes the popup, re-sorts mItems and restyles the rows.
        mPopupView.default_sort_layout.onClick {
            //默认排序
            if (mSortIndex == 0) return@onClick
            mSortIndex = 0
            choose_text?.setText(R.string.room_list_default_sort)
            mPopup.dismiss()
            changeItemsSort()
            changedPopupView()
        }

        mPopupView.last_show_layout.onClick {
            //最近开课
            if (mSortIndex == 1) return@onClick
            mSortIndex = 1
            choose_text?.setText(R.string.room_list_last_show_room)
            mPopup.dismiss()
            changeItemsSort()
            changedPopupView()
        }

        mPopupView.last_edit_layout.onClick {
            //最近修改
            if (mSortIndex == 2) return@onClick
            mSortIndex = 2
            choose_text?.setText(R.string.room_list_last_edit_room)
            mPopup.dismiss()
            changeItemsSort()
            changedPopupView()
        }

        mPopupView.new_appointment_layout.onClick {
            //新预约
            if (mSortIndex == 3) return@onClick
            mSortIndex = 3
            choose_text?.setText(R.string.room_list_new_appointment_room)
            mPopup.dismiss()
            changeItemsSort()
            changedPopupView()
        }

        iv_add_room?.onClick {
            // The flag is written only the first time. After that, isFirst is false in memory for
            // this session and Hawk returns false on later launches, so the prompt stays hidden
            // from then on.
            if (isFirst == null) Hawk.put("key_first_add_room", false)
            isFirst = false
            add_prompt_img?.visibility = View.GONE
            showAddRoom()
        }

    }

    /**
     * Resets all four rows to black with their marks hidden, then highlights the row that matches
     * mSortIndex. An index outside 0..3 would leave no row highlighted.
     */
    private fun changedPopupView() {

        mPopupView.default_sort_text?.setTextColor(ContextCompat.getColor(mContext, R.color.common_text_color_black))
        mPopupView.last_show_text?.setTextColor(ContextCompat.getColor(mContext, R.color.common_text_color_black))
        mPopupView.last_edit_text?.setTextColor(ContextCompat.getColor(mContext, R.color.common_text_color_black))
        mPopupView.new_appointment_text?.setTextColor(ContextCompat.getColor(mContext, R.color.common_text_color_black))

        mPopupView.default_sort_img?.visibility = View.GONE
        mPopupView.last_show_img?.visibility = View.GONE
        mPopupView.last_edit_img?.visibility = View.GONE
        mPopupView.new_appointment_img?.visibility = View.GONE

        when (mSortIndex) {
            0 -> {
                mPopupView.default_sort_text?.setTextColor(ContextCompat.getColor(mContext, R.color.common_text_color_blue))
                mPopupView.default_sort_img?.visibility = View.VISIBLE
            }
            1 -> {
                mPopupView.last_show_text?.setTextColor(ContextCompat.getColor(mContext, R.color.common_text_color_blue))
                mPopupView.last_show_img?.visibility = View.VISIBLE
            }

            2 -> {
                mPopupView.last_edit_text?.setTextColor(ContextCompat.getColor(mContext, R.color.common_text_color_blue))
                mPopupView.last_edit_img?.visibility = View.VISIBLE
            }

            3 -> {
                mPopupView.new_appointment_text?.setTextColor(ContextCompat.getColor(mContext, R.color.common_text_color_blue))
                mPopupView.new_appointment_img?.visibility = View.VISIBLE
            }
        }
    }


    override fun loadData() {
        initLoad()
    }

    private fun initLoad() {
        // With no login, no request is made and the current list is left as it is.
        if (UserUtil.isLogin())
            mPresenter.getRoomList()
    }




    /**
     * Index 0 uses RoomBean's own Comparable order. The other indexes sort twice, and this works
     * because Kotlin's list sort is stable. Example: rooms with ids 5 and 8 and the same
     * latestLiveStartTime. The first pass puts 8 before 5, and the second pass orders by time but
     * keeps 8 ahead of 5 among the tied times.
     */
    private fun changeItemsSort() {
        when (mSortIndex) {
            0 -> mItems.sort()
            1 -> {
                mItems.sortByDescending { it.id }
                mItems.sortByDescending { it.latestLiveStartTime }
            }
            2 -> {
                mItems.sortByDescending { it.id }
                mItems.sortByDescending { it.currentTime }
            }
            3 -> {
                mItems.sortByDescending { it.id }
                mItems.sortByDescending { it.latestNewAppointmentTime }
            }
        }
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Replaces the whole list with the server result, then applies the current sort, so a refresh
     * never undoes the user's chosen order.
     */
    override fun getRoomListSuccess(rooms: ArrayList<RoomBean>) {
        mItems.clear()
        mItems.addAll(rooms)
        changeItemsSort()
        checkListEmpty()

        //查询所有房间直播状态
        mItems.forEach {
            // Asks the presenter about every room whose status is not 2. It does this only while
            // MainActivity is the current activity, as reported by AppManager.
            if (it.status != 2 && AppManager.getInstance().currentActivity().javaClass == MainActivity::class.java) {
                mPresenter.endRoomStatus(it.id)
            }
        }

        // Adds up the unread appointment counts across all rooms for the launcher badge. For
        // example, counts of 2, 0 and 3 give a badge of 5 and store 5 in Hawk. A total of 0
        // removes both the badge and the stored key.
        var mAppointmentCount = 0
        //计算新预约消息数量
        rooms.forEach {
            mAppointmentCount += it.unreadAppointmentCount
        }

        if (mAppointmentCount == 0) {
            ShortcutBadger.removeCount(mContext)
            Hawk.delete("key_unread_msg_count")
        } else {
            ShortcutBadger.applyCount(mContext, mAppointmentCount)
            Hawk.put("key_unread_msg_count", mAppointmentCount)
        }
    }


    override fun getRoomInfoSuccess(room: RoomBean, position: Int) {
        // The position from the binder passes through the presenter unchanged, so a later delete
        // can report it back.
        showItemCenterDialog(room, position)
    }

    override fun deleteRoomSuccess(room: RoomBean, position: Int) {
        // Removes the room by equality, not by position.
        mItems.remove(room)
        mAdapter.notifyDataSetChanged()
        checkListEmpty()
        mContext.showSuccessTip(getString(R.string.text_delete_success))
    }

    override fun createRoomSuccess(room: RoomBean, isCopy: Boolean) {
        // The new room is appended and then sorted into the current order before the list scrolls
        // to the top. A new room opens its info screen. A copied room does not.
        mItems.add(room)
        changeItemsSort()
        //跳转到顶部
        recycler_view?.scrollToPosition(0)
        checkListEmpty()
        if (!isCopy) mContext.startActivity<RoomInformationActivity>("key_room_id" to room.id, "key_room_info" to room)
    }

    override fun endLiveRoomSuccess() {
        // Reloads the list once a live room has ended, so its status is current.
        initLoad()
    }


    override fun showTipLoadingView() {
        mLoadingView.show()
    }

    override fun hideTipLoadingView() {
        mLoadingView.dismiss()
    }

    override fun showLoading() {
        // Pull-to-refresh already shows its own spinner, so the empty view only shows loading for
        // other loads.
        if (!isRefresh)
            empty_view?.show(true)
    }

    override fun hideLoading() {
        // Clears both loading indicators whichever one was started, and clears the refresh flag
        // for the next load.
        empty_view?.hide()
        refresh_layout?.finishRefresh()
        isRefresh = false
    }

    override fun showFailedMsg(failedMsg: String) {
        mContext.showFailedTip(failedMsg)
    }

    override fun errorHandling() {
        // The retry action on the error and no-network views runs the same guarded initLoad.
        empty_view?.showError {
            initLoad()
        }
    }

    override fun noNetHandling() {
        empty_view?.showNetWorkError {
            initLoad()
        }
    }

    override fun loginFailure() {
        // Passed on through EventBus so another subscriber can handle the failed login.
        EventBus.getDefault().post(LoginFailureEvent())
    }

    override fun onDestroy() {
        super.onDestroy()
        // The check keeps unregister to a subscriber that is actually registered.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
    }

    private fun checkListEmpty() {
        // The prompt follows the first-add flag. The guide is shown only when mItems is empty.
        add_prompt_img?.visibility = if (isFirst == null) View.VISIBLE else View.GONE
        guide_layout?.visibility = if (mItems.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun showItemMoreBottomSheet(room: RoomBean, roomPosition: Int) {
        // A grid sheet of room actions. Each entry carries a TAG value that the listener below
        // switches on.
        GridBottomSheet(mContext)
                .addItem(R.mipmap.ic_share_room, getString(R.string.share_room), TAG_SHARE)
                .addItem(R.mipmap.ic_copy_room, getString(R.string.room_list_copy_room), TAG_CORY_ROOM)
                .addItem(R.mipmap.ic_room_manager, "房间管理", TAG_ROOM_SET)
                .addItem(R.mipmap.ic_delete, getString(R.string.room_list_delete_room), TAG_DELETE_ROOM)
                .setOnItemClickListener { _, item ->
                    when (item.tag) {
                        TAG_DELETE_ROOM -> {
                            mContext.showOneActionDialog(getString(R.string.room_list_dialog_title), getString(R.string.room_list_dialog_delete_message)) { }
                        }
                        TAG_SHARE -> {
                            // The share URL is built from liveId, not from the room id.
                            val mUrl = Constants.URL_ROOM(room.liveId)
                            mContext.startWebAct(UmShareBean(room.presenter, mUrl))
                        }
                        TAG_CORY_ROOM -> {
                            //复制课室
                            if (!checkCreateLimit()) mPresenter.createRoom(room.id, room.name + getString(R.string.room_list_copy_room_name), UserUtil.getNickname(), true)
                        }
                        TAG_ROOM_SET -> {
                            activity?.run {
                                startActivityForResult<RoomMoreSetActivity>(REQUEST_MORE_SET_CODE, "key_room_id" to room.id, "key_room_info" to room)
                            }

                        }
                    }
                }
                .show()
    }

    /**
     * Builds the share payload. A blank sharedTitle falls back to a message containing nickname. A
     * blank sharedDescription falls back to the room name, a newline and liveId formatted by
     * getSpaceText. A blank thumbUrl uses the app logo, and the thumbnail is compressed as PNG.
     */
    fun shareUm(url: String, nickname: String, name: String, thumbUrl: String?, liveId: Int, roomBean: RoomBean): UMWeb {
        val sharedTitle = if (roomBean.sharedTitle.isNullOrBlank()) {
            getString(R.string.share_room_message, nickname)
        } else {
            roomBean.sharedTitle
        }
        val sharedDescription = if (roomBean.sharedDescription.isNullOrBlank()) {
            "$name\n${getString(R.string.room_number, liveId.toString().getSpaceText())}"
        } else {
            roomBean.sharedDescription
        }
        val umWeb = UMWeb(url).apply {
            title = sharedTitle
        }
        val umImage = if (thumbUrl.isNullOrBlank()) {
            UMImage(mContext, R.mipmap.logo)
        } else {
            UMImage(mContext, thumbUrl)
        }
        umImage.compressFormat = Bitmap.CompressFormat.PNG
        umWeb.setThumb(umImage)

        umWeb.description = sharedDescription
        return umWeb

    }

    /**
     * 检查是否能创建课室
     */
    fun checkCreateLimit(): Boolean {
        // Limit of 10 rooms. Returning true means creation is blocked and the dialog has been
        // shown; callers create only on false. For example, 9 rooms return false, and once a tenth
        // is added the next attempt returns true.
        return if (mItems.size >= 10) {
            mContext.showOneActionDialog(getString(R.string.room_list_dialog_limit_create_title), getString(R.string.room_list_dialog_limit_create_message))
            true
        } else {
            false
        }

    }


    @Subscribe
    fun onRefreh(event: RefreshRoomListEvent) {
        initLoad()
    }

    @Subscribe
    fun onLoginSuccessEvent(event: LoginSuccessEvent) {
        initLoad()
    }


    private fun showAddRoom() {
        val dialogView = View.inflate(mContext, R.layout.dialog_add_room, null)
        // The only button on this dialog is labelled with the cancel text. The two options below
        // are the real actions.
        val dialog = mContext.showOneActionAddRoomCustomDialog(customView = dialogView, positiveText = getString(R.string.text_cancel))
        dialogView.ll_creat_room.onClick {
            if (!checkCreateLimit()) {
                // A new room passes 0 where a copy passes the source room's id. Its default name
                // includes the current time formatted by a string resource. If the limit blocks
                // creation, the dialog stays open.
                mPresenter.createRoom(0, getString(R.string.room_information_default_room_name, System.currentTimeMillis().getDateTimeFromMilliSecond(getString(R.string.room_information_default_room_name_time_format))), UserUtil.getNickname(), false)
                dialog.dismiss()
            }

        }
        dialogView.ll_add_room.onClick {
            mContext.startActivity<JoinRoomActivity>()
            dialog.dismiss()
        }
    }

    /**
     * 中心显示的弹框
     * @param room 房间
     * @param roomPosition 房间位置
     */
    fun showItemCenterDialog(room: RoomBean, roomPosition: Int) {
        // A dialog of per-room actions shown after fresh room info arrives. Each option closes it,
        // even copy when the limit blocks it.
        val dialogView = View.inflate(mContext, R.layout.dialog_room_more, null)

        val dialog = mContext.showNoActionCustomDialog(customView = dialogView)

        dialogView.ll_share_room.onClick {
            mContext.startWebAct(UmShareBean(room.presenter, Constants.URL_ROOM(room.liveId)))
            dialog.dismiss()
        }
        dialogView.ll_copy_room.onClick {
            if (!checkCreateLimit()) mPresenter.createRoom(room.id, room.name + getString(R.string.room_list_copy_room_name), UserUtil.getNickname(), true)
            dialog.dismiss()
        }
        dialogView.ll_room_manamger.onClick {
            activity?.run {
                startActivityForResult<RoomMoreSetActivity>(REQUEST_MORE_SET_CODE, "key_room_id" to room.id, "key_room_info" to room)
            }
            dialog.dismiss()
        }
        dialogView.ll_delete_room.onClick {
            // Deletion runs only after confirmation. The result comes back through
            // deleteRoomSuccess with the same room and position.
            mContext.showOneActionDialog(getString(R.string.room_list_dialog_title), getString(R.string.room_list_dialog_delete_message)) {
                mPresenter.deleteRoom(room, roomPosition)
            }
            dialog.dismiss()
        }

        dialogView.ll_room_QRCode.onClick {
            creatRoomQrCode(room)
            dialog.dismiss()
        }
    }

    /**
     * Encodes the room URL from liveId as a QR bitmap 275dp square.
     */
    fun creatRoomQrCode(room: RoomBean) {
        val view = View.inflate(mContext, R.layout.dialog_qr, null)
        val bitmap = CodeUtils.createQRCode(Constants.URL_ROOM(room.liveId), QMUIDisplayHelper.dp2px(mContext, 275))
        view.iv_qr.setImageBitmap(bitmap)
        // Writes the default title onto the passed RoomBean itself, so the change stays on that
        // object after the dialog closes.
        if (room.sharedTitle.isNullOrBlank())
            room.sharedTitle = getString(R.string.share_room_message, room.presenter)
        view.tv_title.text = room.sharedTitle

        mContext.showOneActionCustomDialogToDismiss(customView = view, positiveText = "保存到相册") {
            // insertImage returns null when the save fails, so the success toast appears only when
            // a URI comes back.
            if (MediaStore.Images.Media.insertImage(activity?.contentResolver, bitmap, "", "") != null) {
                ToastUtils.getInstance().showToast(mContext, "保存成功")
            }
        }
    }


    /**
     * A blocking download and decode. Any exception is printed and gives null, including the
     * NetworkOnMainThreadException Android throws when this runs on the main thread.
     */
    fun getBitmap(url: String): Bitmap? {
        val fullUrl = stringStart(url)
        var bitmap: Bitmap? = null
        try {
            val urlConnection = URL(fullUrl).openConnection() as HttpURLConnection
            val lengthOfFile = urlConnection.contentLength
            urlConnection.connect()
            val inputstream = urlConnection.inputStream
            // contentLength is -1 when the server sends no length
            val buffer = if (lengthOfFile > 0) BufferedInputStream(inputstream, lengthOfFile) else BufferedInputStream(inputstream)
            bitmap = BitmapFactory.decodeStream(buffer)
            buffer.close()
            inputstream.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bitmap
    }


    /**
     * Full http or https addresses are returned unchanged. A path starting with "oms" gets the OMS
     * data base, for example "oms/a.png" becomes URL_OMS_DATA_BASE + "oms/a.png". Anything else
     * gets the media base.
     */
    private fun stringStart(str: String): String {
        if (str.startsWith("http")) return str
        if (str.startsWith("oms")) {
            return Constants.URL_OMS_DATA_BASE + str
        } else {
            return Constants.URL_MEDIA_BASE + str
        }
    }

    /**
     * Required by IRoomListView; this screen takes no action on an update result or on room share
     * info.
     */
    override fun checkForUpdateAppSuccess(checkForUpdateResult: CheckForUpdateResult) {
    }

    override fun shareRoomInfoSuccess(room: RoomBean) {

    }


}
