package com.talbemex.android.ui.activity.main

import android.os.Looper
import cn.jpush.android.api.JPushInterface
import com.orhanobut.hawk.Hawk
import com.qmuiteam.qmui.widget.tab.QMUITab
import com.talbemex.android.R
import com.talbemex.android.TestServer
import com.talbemex.android.UiDriver.openTab
import com.talbemex.android.baselib.base.AppManager
import com.talbemex.android.bean.UserBean
import com.talbemex.android.ui.activity.login.LoginActivity
import com.talbemex.android.ui.fragment.download.NewVersionDialogFragment
import com.talbemex.android.util.UserUtil
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val controllers = ArrayList<ActivityController<MainActivity>>()

    @Before
    fun setUp() {
        TestServer.server
        Hawk.deleteAll()
        AppManager.getInstance().activityStack.clear()
    }

    @After
    fun tearDown() {
        // Destroyed screens leave EventBus, so a later test's events reach only its own screen.
        controllers.forEach { it.pause().stop().destroy() }
        TestServer.server.setAppVersion(111, 0, 0)
    }

    private fun start(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java).also { controllers.add(it) }.setup().get().also { waitFor(1000) }

    /** Lets the stand-in's answers arrive: Retrofit hands them to the main looper. */
    private fun waitFor(ms: Long, done: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    private fun logIn(): UserBean {
        val mobile = "138" + (10_000_000..99_999_999).random()
        val token = TestServer.server.addUser(mobile, "secret1", "小王")
        return UserBean(0, "小王", mobile, 0, 7, null, token).also { UserUtil.saveUserGetResult(it) {} }
    }

    @Test
    fun loggedOutTheOtherTabsAskForLoginAndTheLastOneOpensAfterIt() {
        val main = start()
        for (index in 1..3) {
            openTab(main, index)
            assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
            assertEquals(0, main.tabs.selectedIndex)
            assertEquals(0, main.view_pager.currentItem)
        }

        // LoginActivity stores the user and posts LoginSuccessEvent.
        val user = logIn()
        UserUtil.saveUserGetResult(true, user) {}
        waitFor(500)
        assertEquals(3, main.tabs.selectedIndex)
        assertEquals(3, main.view_pager.currentItem)
        assertEquals("7", JPushInterface.getAlias())
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun anExpiredLoginClearsTheUserAndAsksForLoginAgain() {
        // The server no longer knows this token: the room list's call gets HTTP 401.
        UserUtil.saveUserGetResult(UserBean(0, "小王", "13800000000", 0, 7, null, "expired-token")) {}
        val main = start()
        waitFor(5000) { !UserUtil.isLogin() }

        assertFalse(UserUtil.isLogin())
        assertEquals(main.getString(R.string.login_failure_please_login_again), ShadowToast.getTextOfLatestToast())
        // Started newest first: LoginActivity on top of a fresh MainActivity.
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals(MainActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals(0, main.tabs.selectedIndex)
    }

    @Test
    fun onlyANewerVersionIsOfferedOnLaunch() {
        fun offered(main: MainActivity) = main.supportFragmentManager.findFragmentByTag("tag_new_version_dialog") as NewVersionDialogFragment?

        TestServer.server.setAppVersion(110, 1, 0)
        assertNull(offered(start()))
        TestServer.server.setAppVersion(112, 0, 0)
        assertNull(offered(start()))

        TestServer.server.setAppVersion(112, 1, 0)
        val main = start()
        waitFor(2000) { offered(main) != null }
        assertTrue(offered(main)!!.dialog!!.isShowing)
    }

    @Test
    fun theMessageTabIsMarkedUntilItsNewestArticleIsSeen() {
        logIn()
        val main = start()
        waitFor(2000) { main.tabs.getSignCount(2) != 0 }
        assertEquals(QMUITab.RED_POINT_SIGN_COUNT, main.tabs.getSignCount(2))

        // Opening the tab loads the articles and clears the mark.
        openTab(main, 2)
        waitFor(2000) { main.tabs.getSignCount(2) == 0 }
        assertEquals(0, main.tabs.getSignCount(2))
        assertNotNull(Hawk.get<Long>("key_new_article_time"))

        // Nothing newer since: the next launch shows no mark.
        val next = start()
        waitFor(1000)
        assertEquals(0, next.tabs.getSignCount(2))
    }

    @Test
    fun backTwiceWithinTwoSecondsLeaves() {
        val main = start()
        val prompt = main.getString(R.string.room_list_exit_app)
        main.onBackPressed()
        assertEquals(prompt, ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)

        // Too late (the app reads the wall clock): the prompt shows again.
        Thread.sleep(2100)
        main.onBackPressed()
        assertEquals(2, ShadowToast.shownToastCount())
        assertFalse(main.isFinishing)

        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
