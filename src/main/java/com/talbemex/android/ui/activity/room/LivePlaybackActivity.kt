/*
 * Hosts a live room screen that switches between a live fragment and a playback fragment, based on
 * room status and room info fetched through the presenter. loadData asks for the status.
 * getLiveStatusSuccess then does one of three things: it asks for a password, builds a
 * playback-only page for the playback-management entry, or requests room info. getLiveInfoSuccess
 * then creates the fragments, the sharing data and the starting page once. The isFirst flag tells
 * both callbacks whether they are building the page or handling a refresh. After that, a one-shot
 * handler timer polls the status each minute, and each response re-arms or stops it, offering to
 * go live when the host is online.
 */
package com.talbemex.android.ui.activity.room

import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.JzvdStd
import com.talbemex.android.R
import com.talbemex.android.baselib.common.Constants
import com.talbemex.android.baselib.ext.createLoadingTip
import com.talbemex.android.baselib.ext.getDateTimeFromSecond
import com.talbemex.android.baselib.ext.isTouchPointInView
import com.talbemex.android.baselib.ext.showOneActionDialog
import com.talbemex.android.baselib.ext.showTwoActionDialog
import com.talbemex.android.baselib.ui.activity.BaseMvpActivity
import com.talbemex.android.baselib.widget.TopbarView
import com.talbemex.android.bean.LiveBean
import com.talbemex.android.bean.LiveStatusBean
import com.talbemex.android.bean.PlaybackBean
import com.talbemex.android.enums.LivePlaybackFromPageType
import com.talbemex.android.event.LivePasswordEnterSuccess
import com.talbemex.android.ext.initRoomShareUmWeb
import com.talbemex.android.ext.shareRoom
import com.talbemex.android.ext.showShareQrCode
import com.talbemex.android.presenter.room.LivePlaybackPresenter
import com.talbemex.android.presenter.room.view.ILivePlaybackView
import com.talbemex.android.ui.fragment.room.AppointmentDialogFragment
import com.talbemex.android.ui.fragment.room.LiveFragment
import com.talbemex.android.ui.fragment.room.LivePasswordDialogFragment
import com.talbemex.android.ui.fragment.room.PlaybackFragment
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.umeng.socialize.media.UMWeb
import me.yokeyword.fragmentation.ISupportFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

 class LivePlaybackActivity : BaseMvpActivity<LivePlaybackPresenter>(),
    ILivePlaybackView {

    /**
     * Every presenter request and dialog uses this id; it is -1 when the intent lacks the extra.
     */
    private val mLiveId by lazy { intent.getIntExtra("key_live_id", -1) }
    private val mNickname by lazy { intent.getStringExtra("key_user_nickname") }
    /**
     * Compared against LivePlaybackFromPageType values. The playback-management value shows the
     * top bar, never creates the live fragment and never starts the refresh timer.
     */
    private val mFromPageType by lazy { intent.getIntExtra("key_live_playback_from_page_type", LivePlaybackFromPageType.TYPE_JOIN_ROOM.type) }
    /**
     * Read in initData and only forwarded to PlaybackFragment.
     */
    private var mTimelineId: Int = -1
    private val mHandler by lazy { Handler() }
    // 每分钟刷新一次页面数据
    private val mLoadDataRunnable by lazy {
        // Single-shot: it only fetches the status, and getLiveStatusSuccess or getLiveInfoSuccess
        // decides whether to post it again.
        Runnable {
            mPresenter.getLiveStatus(mLiveId)
        }
    }
    private val mAppointmentDialog by lazy {
        AppointmentDialogFragment(mLiveId.toString())
    }
    /**
     * Captures mLiveStatus on first access, so it must not be touched before getLiveStatusSuccess
     * has assigned that lateinit field; it is first shown from there.
     */
    private val mPasswordDialog by lazy {
        LivePasswordDialogFragment(mLiveId, mLiveStatus)
    }
    private var mLoadingView: QMUITipDialog? = null
    private var mLive: LiveBean? = null
    private var mLiveFragment: LiveFragment? = null
    private var mPlaybackFragment: PlaybackFragment? = null
    private lateinit var umWeb: UMWeb
    /**
     * Empty until the password event arrives. It is passed to every getLiveInfo call and to both
     * fragments, so it must be set before initFragmentPage runs.
     */
    private var mRoomPassword = ""
    private var mPlayback: PlaybackBean? = null
    /**
     * Reassigned by every getLiveStatusSuccess; sharing, the QR code, initStartPage and
     * startLivePage read it and assume it is already set.
     */
    private lateinit var mLiveStatus: LiveStatusBean
    /**
     * True while the next status or info response should build the page rather than refresh it.
     * getLiveStatusSuccess clears it and sets it again just before requesting info, and
     * onPasswordSuccess sets it too.
     */
    private var isFirst = true
    /**
     * While true, a refresh that finds the host online asks the viewer whether to go live. It is
     * cleared once the viewer accepts or the page starts directly in live mode.
     */
    var isShowStartLivePrompt = true

    companion object {
        /**
         * 60 * 1000 = 60000 ms between a response and the next status poll.
         */
        const val REFRESH_DATA_DELAY_MILLIS = (60 * 1000).toLong()
    }

    /**
     * Set from LiveBean.status in getLiveInfoSuccess: any value other than 1 means offline mode.
     */
    var isOfflineMode = false

    override fun getUi(): Int {
        return R.layout.activity_live_playback
    }

    override fun getPageName(): String {
        return getString(R.string.live_playback_name)
    }

    override fun initPresenter() {
        mPresenter = LivePlaybackPresenter()
        mPresenter.mView = this
    }

    override fun initData() {
        // Paired with unregister in onDestroy; onPasswordSuccess needs this registration.
        EventBus.getDefault().register(this)
        // Playback data is optional; mPlayback stays null when the extra is missing.
        if (intent.getSerializableExtra("key_playback_data") != null) {
            mPlayback = intent.getSerializableExtra("key_playback_data") as PlaybackBean
        }
        mTimelineId = intent.getIntExtra("key_find_timeline_id", -1)
    }

    override fun initView() {
        mLoadingView = createLoadingTip()

        // The playback-management entry gets a light status bar, a visible top bar and a hidden
        // content layer. Every other entry gets a dark status bar with no top bar.
        if (mFromPageType == LivePlaybackFromPageType.TYPE_PLAYBACK_MANAGE.type) {
            // 设置状态栏白底黑字
            QMUIStatusBarHelper.setStatusBarLightMode(this)
            findViewById<FrameLayout>(R.id.top_bar_layout)?.visibility = View.VISIBLE
            showContentView(false)
        } else {
            QMUIStatusBarHelper.setStatusBarDarkMode(this)
            findViewById<FrameLayout>(R.id.top_bar_layout)?.visibility = View.GONE
            showContentView(true)
        }
    }

    override fun initListener() {
        findViewById<TopbarView>(R.id.top_view)?.setBackClickListener {
            onBackPressedSupport()
        }
        findViewById<ImageView>(R.id.return_img)?.onClick {
            onBackPressedSupport()
        }
        findViewById<LinearLayout>(R.id.switch_layout)?.onClick {
            // The label reads the free-mode string only while the playback page is shown (see
            // updateSwitchView), so a click always opens the page not currently shown.
            if (findViewById<TextView>(R.id.switch_text).text == getString(R.string.live_playback_free_mode)) {
                startLivePage()
            } else {
                startPlaybackPage()
            }
        }
        findViewById<Button>(R.id.appointment_btn)?.onClick {
            // Playback is stopped before the appointment dialog covers it.
            mPlaybackFragment?.stopPlay()
            mAppointmentDialog.show(supportFragmentManager, null)
        }
        findViewById<ImageView>(R.id.share_img)?.onClick {
            shareLiveRoom()
        }
        findViewById<ImageView>(R.id.qrcode_img)?.onClick {
            // Relies on mLiveStatus having been loaded by getLiveStatusSuccess.
            showShareQrCode(mLiveId, mLiveStatus.sharedTitle ?: "", mLiveStatus.presenter)
        }
    }

    override fun loadData() {
        // Passes true for the initial request, while the timer's poll uses the presenter's default
        // argument.
        mPresenter.getLiveStatus(mLiveId, true)
    }

    override fun getLiveInfoSuccess(liveBean: LiveBean) {
        mLive = liveBean
        // Sorts the product list in place before the bean is handed to the fragments.
        mLive!!.products.sort()
        isOfflineMode = mLive!!.status != 1
        if (isFirst) {
            isFirst = false
            initUmShare()
            initFragmentPage()
            initStartPage()
        } else {
            // 根据房间内的关播状态来识别当下应该要进行的页面模式
            // 在线状态需要点击开播按钮或者切换为在线模式
            if (!isOfflineMode && isShowStartLivePrompt && mLive!!.maxMember > mLive!!.memberCount) {
                // Reached only when the host is online, the prompt is enabled and the room has
                // space. For example, maxMember 50 with memberCount 49 prompts, while 50 of 50
                // falls to the else branch and just keeps polling.
                mPlaybackFragment?.stopPlay()
                showTwoActionDialog(
                    getString(R.string.live_dialog_start_live_message),
                    "",
                    getString(R.string.text_cancel),
                    getString(R.string.live_dialog_start_live),
                    { // Cancel
                        // Cancel keeps offline mode and leaves the prompt enabled, so the next
                        // online refresh asks again.
                        isOfflineMode = true
                        isShowStartLivePrompt = true
                        startLoadDataTimer(true)
                    },
                    { // OK
                        // Accepting switches to the live page in online mode, closes an open
                        // appointment dialog and hides the share buttons.
                        showLoading()
                        isOfflineMode = false
                        isShowStartLivePrompt = false
                        if (mAppointmentDialog.isVisible) {
                            mAppointmentDialog.dismiss()
                        }
                        startLivePage()
                        showShareBtn(false)
                        // The sleep runs on a background thread so the UI thread is not blocked;
                        // clickStartShow itself is posted back to the UI thread one second later.
                        Thread {
                            Thread.sleep(1000)
                            this.runOnUiThread {
                                mLiveFragment?.clickStartShow()
                            }
                        }.start()
                        // Polling stops once the viewer has chosen to go live.
                        startLoadDataTimer(false)
                    }
                )
            } else {
                startLoadDataTimer(true)
            }
        }
    }

    override fun getLiveStatusSuccess(liveStatusBean: LiveStatusBean) {
        mLiveStatus = liveStatusBean
        if (isFirst) {
            isFirst = false
            // First response: the playback-management entry builds at once without room info, a
            // locked room asks for the password, and any other room requests info.
            if (mFromPageType == LivePlaybackFromPageType.TYPE_PLAYBACK_MANAGE.type) {
                initFragmentAndOnlyPlayback()
                showAppointmentBtn(false)
            } else if (liveStatusBean.needPassword && liveStatusBean.status != 1) {
                hideLoading()
                findViewById<ImageView>(R.id.password_dialog_bg)?.visibility = View.VISIBLE
                mPasswordDialog.show(supportFragmentManager, null)
            } else {
                // Restores isFirst so that the info response takes the build path in
                // getLiveInfoSuccess.
                isFirst = true
                mPresenter.getLiveInfo(mLiveId, true, mRoomPassword)
            }
        } else {
            // On refresh, only status 1 triggers an info request; any other status just re-arms
            // the poll.
            if (liveStatusBean.status == 1) {
                mPresenter.getLiveInfo(mLiveId, false, mRoomPassword)
            } else {
                startLoadDataTimer(true)
            }
        }
    }

    private fun initUmShare() {
        // Built once from status fields and kept in the lateinit umWeb; shareLiveRoom needs this
        // to have run first.
        val url = Constants.URL_ROOM(mLiveId)
        umWeb = initRoomShareUmWeb(
            url,
            mLiveStatus.presenter,
            mLiveStatus.name,
            mLiveStatus.thumbUrl,
            mLiveId,
            mLiveStatus.sharedTitle,
            mLiveStatus.sharedDescription
        )
    }

     // 直播房间分享功能
    fun shareLiveRoom() {
        shareRoom(
            umWeb,
            mLiveStatus.presenter,
            mLiveStatus.name,
            mLiveId,
            mLiveStatus.sharedTitle,
            mLiveStatus.sharedDescription
        )
    }

    /**
     * init fragment page
     */
    private fun initFragmentPage() {
        // Both fragments go into fl_content with index 0 shown, so playback is visible until
        // initStartPage calls one of the start methods.
        mPlaybackFragment =
            PlaybackFragment.newInstance(mLive, mPlayback, mTimelineId, mFromPageType, mRoomPassword)
        mLiveFragment = LiveFragment.newInstance(mLive, mNickname, mRoomPassword)
        loadMultipleRootFragment(
            R.id.fl_content,
            0,
            mPlaybackFragment as ISupportFragment,
            mLiveFragment as ISupportFragment)
    }
     private fun initFragmentAndOnlyPlayback() {
        mPlaybackFragment =
            PlaybackFragment.newInstance(mLive, mPlayback, mTimelineId, mFromPageType, mRoomPassword)
        // Only the playback fragment exists on this path, so mLiveFragment stays null and
        // startPlaybackPage skips the swap.
        loadRootFragment(R.id.fl_content, mPlaybackFragment as ISupportFragment)
        startPlaybackPage()
    }

    /**
     * init start page
     */
     private fun initStartPage() {
        if (mFromPageType == LivePlaybackFromPageType.TYPE_PLAYBACK_MANAGE.type) {
            startPlaybackPage()
            showAppointmentBtn(false)
        } else {
            // A full room (memberCount at or above maxMember, e.g. 100 of 100) forces offline
            // viewing, with polling so the page can notice when it changes.
            if (mLiveStatus.maxMember <= mLiveStatus.memberCount) {
                isShowStartLivePrompt = true
                startLoadDataTimer(true)
                showOneActionDialog(
                    getString(R.string.live_dialog_max_member_title),
                    getString(R.string.live_dialog_max_member_message),
                    getString(R.string.live_dialog_watch_offline)
                )
                // Playback is chosen when the room has one or the viewer came from the find page.
                // Otherwise the live page is shown in its offline state, with the share buttons
                // visible.
                if (mLive?.hasPlayback == true || mFromPageType == LivePlaybackFromPageType.TYPE_FIND.type) {
                    startPlaybackPage()
                } else {
                    startLivePage()
                    showShareBtn(true)
                }
                showAppointmentBtn(mLiveStatus.appointmentEnabled)
                // 下一场直播的时间还有效
                if (mLiveStatus.nextLiveAt > 0) {
                    // nextLiveAt is in epoch seconds, so it is compared with the current
                    // milliseconds divided by 1000. A time already past, or 0, falls through to
                    // the generic prompt below.
                    if (mLiveStatus.nextLiveAt > (System.currentTimeMillis() / 1000)) {
                        findViewById<TextView>(R.id.offline_prompt_text)?.text =
                            getString(R.string.live_playback_max_user_prompt_next_live_time,
                                mLiveStatus.nextLiveAt.getDateTimeFromSecond(
                                    "yyyy年MM月dd日 ~ HH:mm分"
                                )
                            )
                        findViewById<TextView>(R.id.offline_prompt_text)?.isSelected = true
                        // Returning skips the generic prompt text set below.
                        return
                    }
                }
                findViewById<TextView>(R.id.offline_prompt_text)
                    ?.setText(R.string.live_playback_max_user_prompt)
            } else {
                // Room has space but the host is offline: same handling as a full room, except
                // that the host-offline dialog appears only when the live page has to be used.
                if (isOfflineMode) {
                    isShowStartLivePrompt = true
                    startLoadDataTimer(true)
                    if (mLive?.hasPlayback == true || mFromPageType == LivePlaybackFromPageType.TYPE_FIND.type) {
                        startPlaybackPage()
                    } else {
                        showOneActionDialog(
                            getString(R.string.live_dialog_host_offline_title),
                            getString(R.string.live_dialog_host_offline_message),
                            getString(R.string.live_dialog_watch_offline)
                        )
                        startLivePage()
                        showShareBtn(true)
                    }
                    showAppointmentBtn(mLiveStatus.appointmentEnabled)
                    // 下一场直播的时间还有效
                    if (mLiveStatus.nextLiveAt > 0) {
                        if (mLiveStatus.nextLiveAt > (System.currentTimeMillis() / 1000)) {
                            findViewById<TextView>(R.id.offline_prompt_text)?.text =
                                getString(R.string.live_playback_offline_prompt_next_live_time,
                                    mLiveStatus.nextLiveAt.getDateTimeFromSecond(
                                        "yyyy年MM月dd日 ~ HH:mm分"
                                    )
                                )
                            findViewById<TextView>(R.id.offline_prompt_text)?.isSelected = true
                            return
                        }
                    }
                    findViewById<TextView>(R.id.offline_prompt_text)
                        ?.setText(R.string.live_playback_offline_prompt)
                } else {
                    // Host online with space: the live page opens directly, no prompt is offered,
                    // share and appointment are hidden and no poll is started.
                    isShowStartLivePrompt = false
                    startLivePage()
                    showShareBtn(false)
                    showAppointmentBtn(false)
                }
            }
        }
    }

    /**
     * 显示直播页面
     */
    fun startLivePage() {
        // The first argument is shown and the second hidden; both fragments must already be
        // loaded.
        showHideFragment(mLiveFragment, mPlaybackFragment)

        // Joining viewers get the switch only when a playback exists, the management entry never
        // gets it, and every other entry always does.
        val showSwitch = when (mFromPageType) {
            LivePlaybackFromPageType.TYPE_JOIN_ROOM.type -> {
                mLive?.hasPlayback == true
            }
            LivePlaybackFromPageType.TYPE_PLAYBACK_MANAGE.type -> {
                false
            }
            else -> {
                true
            }
        }
        updateSwitchView(true, showSwitch)

        // The offline prompt is updated only when the room has space; for a full room it keeps its
        // current state.
        if (mLiveStatus.maxMember > mLiveStatus.memberCount) {
            if (isOfflineMode) {
                showOfflineView(true)
            } else {
                showOfflineView(false)
            }
        }
    }

    /**
     * 显示回放页面
     */
    private fun startPlaybackPage() {
        when {
            // The swap happens only when the live fragment exists, which is not the case on the
            // playback-management path.
            mLiveFragment != null -> {
                showHideFragment(mPlaybackFragment, mLiveFragment)
            }
        }
        // The management entry hides both the mode switch and the offline prompt, but the share
        // buttons are shown for every entry.
        updateSwitchView(false, mFromPageType != LivePlaybackFromPageType.TYPE_PLAYBACK_MANAGE.type)
        showOfflineView(mFromPageType != LivePlaybackFromPageType.TYPE_PLAYBACK_MANAGE.type)
        showShareBtn(true)
    }

    /**
     * 显示隐藏整个页面
     */
    fun showContentView(isShow: Boolean) {
        // isShown also needs visible ancestors, so these guards skip work when the layout already
        // matches. The third guard keeps the content hidden for the playback-management entry.
        if (findViewById<ConstraintLayout>(R.id.cl_content).isShown && isShow) return
        if (!findViewById<ConstraintLayout>(R.id.cl_content).isShown && !isShow) return
        if (isShow && mFromPageType == LivePlaybackFromPageType.TYPE_PLAYBACK_MANAGE.type) return
        findViewById<ConstraintLayout>(R.id.cl_content)?.visibility =
            when (isShow) {
                true -> View.VISIBLE
                false -> View.GONE
            }
    }

    /**
     * 显示隐藏离线提示
     */
    fun showOfflineView(isShow: Boolean) {
        findViewById<RelativeLayout>(R.id.rl_offline_prompt)?.visibility =
            when (isShow) {
                true -> View.VISIBLE
                false -> View.GONE
            }
    }

    /**
     * 显示隐藏分享按钮
     */
    fun showShareBtn(isShow: Boolean) {
        // The QR code button always follows the share button's visibility.
        findViewById<ImageView>(R.id.share_img)?.visibility =
            when (isShow) {
                true -> {
                    findViewById<ImageView>(R.id.qrcode_img)?.visibility = View.VISIBLE
                    View.VISIBLE
                }
                false -> {
                    findViewById<ImageView>(R.id.qrcode_img)?.visibility = View.GONE
                    View.GONE
                }
            }
    }

    /**
     * 显示隐藏预约按钮
     */
    fun showAppointmentBtn(isShow: Boolean) {
        findViewById<Button>(R.id.appointment_btn)?.visibility =
            when (isShow) {
                true -> View.VISIBLE
                false -> View.GONE
            }
    }

    /**
     * 显示隐藏切回模式按钮
     */
    fun updateSwitchView(isLivePage: Boolean, isShow: Boolean) {
        // isLivePage picks the label of the other mode; the click handler in initListener depends
        // on the free-mode text appearing only on the playback page.
        when {
            isShow -> {
                findViewById<LinearLayout>(R.id.switch_layout)?.visibility = View.VISIBLE
            }
            else -> {
                findViewById<LinearLayout>(R.id.switch_layout)?.visibility = View.GONE
            }
        }

        when {
            isLivePage -> {
                findViewById<TextView>(R.id.switch_text)
                    ?.text = getString(R.string.live_playback_mode)
                findViewById<ImageView>(R.id.switch_img)
                    ?.setImageResource(R.mipmap.ic_playback_mode)
            }
            else -> {
                findViewById<TextView>(R.id.switch_text)
                    ?.text = getString(R.string.live_playback_free_mode)
                findViewById<ImageView>(R.id.switch_img)
                    ?.setImageResource(R.mipmap.ic_playback_free_mode)
            }
        }
    }

    /**
     * 是否启动数据刷新计时器
     */
    fun startLoadDataTimer(isStart: Boolean) {
        // Removing first keeps at most one pending poll; with isStart false this only cancels. The
        // playback-management entry never polls.
        if (mFromPageType != LivePlaybackFromPageType.TYPE_PLAYBACK_MANAGE.type) {
            mHandler.removeCallbacks(mLoadDataRunnable)
            if (isStart) {
                mHandler.postDelayed(mLoadDataRunnable, REFRESH_DATA_DELAY_MILLIS)
            }
        }
    }

    override fun onBackPressedSupport() {
        // 视频播放器优先处理返回键
        if (JzvdStd.backPress()) {
            return
        }

        if (mFromPageType == LivePlaybackFromPageType.TYPE_PLAYBACK_MANAGE.type) {
            finish()
        } else {
            // With the offline prompt visible the viewer may leave at once; otherwise a
            // confirmation dialog comes first.
            if (findViewById<RelativeLayout>(R.id.rl_offline_prompt).isShown) {
                finish()
            } else {
                showTwoActionDialog(
                    getString(R.string.live_dialog_quit_live_message)
                ) {
                    finish()
                }
            }
        }
    }

    override fun showLoading() {
        // Skips dialog work once the activity is finishing.
        if (isFinishing) {
            return
        } else {
            mLoadingView?.show()
        }
    }

    override fun hideLoading() {
        if (isFinishing) {
            return
        } else {
            mLoadingView?.hide()
        }
    }

    override fun showFailedMsg(failedMsg: String) {
        if (isFinishing) {
            return
        } else {
            // The dialog's only action finishes the activity, so both load errors and network
            // errors end the screen.
            showOneActionDialog(failedMsg) {
                finish()
            }
        }
    }

    override fun errorHandling() {
        showFailedMsg(getString(R.string.text_load_data_error))
    }

    override fun noNetHandling() {
        showFailedMsg(getString(R.string.text_net_work_error))
    }

    override fun onDestroy() {
        // Unregisters, drops the loading tip and cancels any pending poll before super.onDestroy,
        // so no refresh callback arrives after the activity is gone.
        EventBus.getDefault().unregister(this)
        mLoadingView?.dismiss()
        mLoadingView = null
        startLoadDataTimer(false)
        super.onDestroy()
    }

    override fun isShouldHideInput(v: View?, ev: MotionEvent): Boolean {
        // Touches on the live fragment's chat list keep the keyboard open; all other touches use
        // the base rule.
        if (mLiveFragment?.view?.findViewById<RecyclerView>(R.id.chat_list).isTouchPointInView(ev)) {
            // 如果当前触点区域是聊天区域，去掉隐藏输入法的调用
            return false
        }
        return super.isShouldHideInput(v, ev)
    }

    @Subscribe
    fun onPasswordSuccess(event: LivePasswordEnterSuccess) {
        // Runs the build path with the bean carried by the event instead of making a new info
        // request. The password is stored first so that the fragments created there receive it.
        findViewById<ImageView>(R.id.password_dialog_bg)?.visibility = View.GONE
        mRoomPassword = event.password
        isFirst = true
        getLiveInfoSuccess(event.liveBean)
    }
}
