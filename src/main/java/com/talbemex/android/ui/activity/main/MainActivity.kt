/*
 * Hosts the four-tab home screen, where a QMUI tab bar drives a ViewPager2 with swiping turned
 * off, so pages change only through tab selection. initData registers for EventBus, builds the
 * fragments, handles a notification launch and records the user's mobile number. initViewPager
 * reads mFragments, so initFragments must run before it. The tab listener lets logged-out users
 * reach only tab 0, and loadData asks the presenter for update info and articles, whose callbacks
 * show an update dialog or a dot on tab 2. EventBus login events either restore the remembered tab
 * or clear the user and relaunch.
 */
package com.talbemex.android.ui.activity.main

import android.annotation.SuppressLint
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.viewpager2.adapter.FragmentStateAdapter

import cn.jpush.android.api.JPushInterface
import cn.lorrolor.api.Lorrolor

import com.orhanobut.hawk.Hawk
import com.talbemex.android.App
import com.talbemex.android.baselib.ext.versionCode
import com.talbemex.android.R
import com.talbemex.android.baselib.base.AppManager
import com.talbemex.android.baselib.ui.activity.BaseMvpActivity
import com.talbemex.android.bean.ArticlesBean
import com.talbemex.android.bean.CheckForUpdateResult
import com.talbemex.android.bean.JPushBean
import com.talbemex.android.event.LoginFailureEvent
import com.talbemex.android.event.LoginSuccessEvent
import com.talbemex.android.ext.jpushOpenedStartAct
import com.talbemex.android.presenter.main.MainPresenter
import com.talbemex.android.presenter.main.view.IMainView
import com.talbemex.android.ui.activity.login.LoginActivity
import com.talbemex.android.ui.fragment.download.NewVersionDialogFragment
import com.talbemex.android.ui.fragment.find.FindFragment
import com.talbemex.android.ui.fragment.mine.MineFragment
import com.talbemex.android.ui.fragment.msg.MsgFragment
import com.talbemex.android.ui.fragment.room.RoomListFragment
import com.talbemex.android.util.UserUtil
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.tab.QMUIBasicTabSegment

import kotlinx.android.synthetic.main.activity_main.*

import me.leolin.shortcutbadger.ShortcutBadger
import me.yokeyword.fragmentation.SupportFragment

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

/**
 * @ClassName MainActivity
 * 首页
 */
class MainActivity : BaseMvpActivity<MainPresenter>(), IMainView {

    /**
     * The order matches the tabs added in initTab (find, room, msg, mine), and the pager adapter
     * returns these same instances.
     */
    private lateinit var mFragments: Array<SupportFragment>
    /**
     * Holds the tab a logged-out user tried to open, which is reselected after LoginSuccessEvent;
     * it stays 0 until such a tap happens.
     */
    private var mUnLoginLastIndex = 0
    /**
     * Holds the time in ms of the last back press that showed the exit toast, where 0 means no
     * such press yet.
     */
    private var exitTime = 0L

    override fun getPageName(): String {
        return getString(R.string.main_name)
    }

    override fun getUi(): Int {
        return R.layout.activity_main
    }

    override fun initPresenter() {
        // mView must be set before loadData, so that the presenter's callbacks reach this
        // activity.
        mPresenter = MainPresenter()
        mPresenter.mView = this
    }

    override fun initData() {
        // This is paired with the unregister in onDestroy and is needed for the @Subscribe methods
        // below to receive login events.
        EventBus.getDefault().register(this)
        initFragments()
        initJpush()
        initUser()
    }

    /**
     * 初始化Fragments
     */
    private fun initFragments() {
        mFragments = arrayOf(FindFragment(), RoomListFragment(), MsgFragment(), MineFragment())
    }

    /**
     * 初始化JPush
     */
    private fun initJpush() {
        // The payload is read only when the launch flag is set, and is then handed to
        // jpushOpenedStartAct.
        if (intent.getBooleanExtra("key_is_from_jpush", false)) {
            val jPushBean = intent.getSerializableExtra("key_jpush_data") as JPushBean
            jpushOpenedStartAct(jPushBean)
        }
    }

    /**
     * 初始化User
     */
    private fun initUser() {
        // The mobile number is stored once for a logged-in user, and an existing value is never
        // overwritten here.
        if (!Hawk.contains("key_last_user_mobile") && UserUtil.isLogin()) {
            Hawk.put("key_last_user_mobile", UserUtil.getMobile())
        }
    }

    override fun initView() {
        initTab()
        initViewPager()
    }

    /**
     * 初始化Tabs
     */
    @SuppressLint("RestrictedApi")
    private fun initTab() {
        // One builder is shared by all four addTab calls, so every style setting here applies to
        // each tab, while each call sets its own text and drawable before build.
        val builder = tabs?.tabBuilder()
            ?.setTextSize(QMUIDisplayHelper.dpToPx(10), QMUIDisplayHelper.dpToPx(10))
            ?.setNormalIconSizeInfo(
                QMUIDisplayHelper.dpToPx(32),
                QMUIDisplayHelper.dpToPx(32)
            )
            ?.setNormalColor(ContextCompat.getColor(this, R.color.common_text_color_black))
            ?.setSelectColor(ContextCompat.getColor(this, R.color.common_text_color_blue))
            ?.setIconPosition(1)
            ?.setSelectedIconScale(1f)
            ?.setIconTextGap(0)
            ?.setDynamicChangeIconColor(true)
            ?.setNormalDrawableAttr(R.color.common_black)
            ?.setSelectedDrawableAttr(R.color.common_blue)
        tabs?.addTab(
            builder?.setText(getString(R.string.main_find))
                ?.setNormalDrawable(ContextCompat.getDrawable(this, R.mipmap.main_find))?.build(this)
        )
        tabs?.addTab(
            builder?.setText(getString(R.string.main_room))
                ?.setNormalDrawable(ContextCompat.getDrawable(this, R.mipmap.main_room))?.build(this)
        )
        tabs?.addTab(
            builder?.setText(getString(R.string.main_msg))
                ?.setNormalDrawable(ContextCompat.getDrawable(this, R.mipmap.main_msg))?.build(this)
        )
        tabs?.addTab(
            builder?.setText(getString(R.string.main_mine))
                ?.setNormalDrawable(ContextCompat.getDrawable(this, R.mipmap.main_mine))?.build(this)
        )
        // notifyDataChanged applies the added tabs, and selecting 0 then starts on the find tab.
        tabs?.notifyDataChanged()
        tabs?.selectTab(0)
    }

    /**
     * 初始化ViewPager
     */
    private fun initViewPager() {
        // With 4 fragments the limit is 3, so every page stays attached once created.
        view_pager?.offscreenPageLimit = mFragments.size - 1
        // Swiping is off, so the login check in onTabSelected is the only route between pages.
        view_pager?.isUserInputEnabled = false
        view_pager?.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = mFragments.size

            // Returns the prebuilt instance for each position instead of creating a new fragment.
            override fun createFragment(position: Int) = mFragments[position]
        }
    }

    override fun initListener() {
        tabs?.addOnTabSelectedListener(object : QMUIBasicTabSegment.OnTabSelectedListener {
            override fun onTabSelected(index: Int) {
                if (UserUtil.isLogin()) {
                    // A logged-in user switches directly, and passing false jumps without the
                    // scroll animation.
                    view_pager?.setCurrentItem(index, false)
                } else {
                    if (index == 0) {
                        view_pager?.setCurrentItem(index, false)
                    } else {
                        // A logged-out tap on tabs 1 to 3 opens login, remembers the index and
                        // snaps back to tab 0, which calls this listener again with index 0.
                        startActivity<LoginActivity>()
                        mUnLoginLastIndex = index
                        tabs?.selectTab(0)
                    }
                }
            }

            override fun onDoubleTap(index: Int) {}
            override fun onTabUnselected(index: Int) {}
            override fun onTabReselected(index: Int) {}
        })
    }

    override fun loadData() {
        // The results come back through checkForUpdateAppSuccess and getArticlesSuccess.
        mPresenter.checkForUpdate()
        mPresenter.getArticles()
    }

    override fun getArticlesSuccess(articlesBean: ArticlesBean) {
        val articles = articlesBean.articles
        if (articles.size > 1) {
            // The sort happens in place, so index 0 of articlesBean.articles becomes the newest
            // article.
            articles.sortByDescending { it.createdAt }
        }
        // A missing key counts as 0, so any article shows the dot until a time is stored under
        // key_new_article_time.
        val oldTime = if (Hawk.contains("key_new_article_time")) {
            Hawk.get<Long>("key_new_article_time", 0L)
        } else 0L
        // An empty list clears the dot before the code below reads index 0.
        if (articlesBean.articles.isNullOrEmpty()) {
            showMsgDot(false)
            return
        }
        val newTime = articlesBean.articles[0].createdAt
        // For example, an oldTime of 1000 and a newest createdAt of 1500 show the dot, while equal
        // times hide it.
        showMsgDot(newTime > oldTime)
    }

    /**
     * 是否显示消息通知点点
     * @param isShow Boolean
     */
    fun showMsgDot(isShow: Boolean) {
        if (isShow) {
            // Index 2 is the msg tab, and the dot is drawn with a count of -1.
            tabs?.showSignCountView(this, 2, -1)
        } else {
            tabs?.clearSignCountView(2)
        }
    }

    override fun checkForUpdateAppSuccess(checkForUpdateResult: CheckForUpdateResult) {
        val version = checkForUpdateResult.version
        val launchTip = checkForUpdateResult.launchTip
        // The dialog needs both conditions: with an installed versionCode of 10 and a server
        // version of 12, launchTip 0 shows nothing and launchTip 1 shows the dialog.
        if (versionCode() < version && launchTip == 1) {
            val dialog = NewVersionDialogFragment.newInstance(checkForUpdateResult)
            dialog.show(supportFragmentManager, "tag_new_version_dialog")
        }
    }

    override fun loginFailure() {
        // Calls the handler directly with a default event, so failures reported by the presenter
        // take the same reset path as posted events.
        onLoginFailureEvent(LoginFailureEvent())
    }

    /**
     * 退出
     */
    private fun exit() {
        // The first press, or any press more than 2000 ms after the last toast, shows the toast
        // and records the time, while a second press within 2000 ms finishes and exits through
        // AppManager. Because exitTime starts at 0, the first press always toasts.
        if (System.currentTimeMillis() - exitTime > 2000) {
            Toast.makeText(
                this,
                getString(R.string.room_list_exit_app), Toast.LENGTH_SHORT
            ).show()
            exitTime = System.currentTimeMillis()
        } else {
            finish()
            AppManager.getInstance().exitApp(this)
        }
    }

    override fun onBackPressedSupport() {
        // Back always goes through the double-press exit here.
        exit()
    }

    /**
     * The loading, network and error callbacks are empty, so presenter failures show nothing on
     * this screen.
     */
    override fun showLoading() {}

    override fun hideLoading() {}

    override fun noNetHandling() {}

    override fun errorHandling() {}

    override fun showFailedMsg(failedMsg: String) {}

    override fun onDestroy() {
        super.onDestroy()
        // The check keeps unregister from running for an instance that is not registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /** 登录成功Event */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSuccessEvent(loginSuccessEvent: LoginSuccessEvent) {
        // Returns the user to the tab tapped before logging in, or to 0 if there was none.
        tabs?.selectTab(mUnLoginLastIndex)
        mPresenter.saveDeviceInfo()
        //设置JPush Alias
        JPushInterface.setAlias(App.instanse, UserUtil.getId(), UserUtil.getId().toString())
        // Logs into Lorrolor with the user id as a string and the nickname.
        Lorrolor.getInstance().login(UserUtil.getId().toString(), UserUtil.getNickname(), null)
    }

    /** 登录失败Event */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginFailureEvent(loginFailureEvent: LoginFailureEvent) {
        // The toast appears only when the event asks for it, and loginFailure passes a default
        // event.
        if (loginFailureEvent.isShowToast) {
            Toast.makeText(
                this, getString(R.string.login_failure_please_login_again),
                Toast.LENGTH_SHORT
            ).show()
        }
        tabs?.selectTab(0)
        Lorrolor.getInstance().logout()
        // The stored user is cleared after the Lorrolor logout and before the launcher badge count
        // is removed.
        UserUtil.deleteUser()
        ShortcutBadger.removeCount(this)
        startActivity<MainActivity>()
        // LoginActivity is started last, so it opens above the newly started MainActivity.
        startActivity<LoginActivity>()
    }

}
