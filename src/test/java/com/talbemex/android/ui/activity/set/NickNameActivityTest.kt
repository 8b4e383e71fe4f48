package com.talbemex.android.ui.activity.set

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.orhanobut.hawk.Hawk
import com.talbemex.android.R
import com.talbemex.android.TestServer
import com.talbemex.android.baselib.base.AppManager
import com.talbemex.android.ui.activity.login.LoginActivity
import com.talbemex.android.ui.activity.main.MainActivity
import com.talbemex.android.ui.fragment.mine.MineTestKit.logIn
import com.talbemex.android.ui.fragment.mine.MineTestKit.openMine
import com.talbemex.android.ui.fragment.mine.MineTestKit.serverUser
import com.talbemex.android.ui.fragment.mine.MineTestKit.tap
import com.talbemex.android.ui.fragment.mine.MineTestKit.waitUntil
import com.talbemex.android.util.UserUtil
import kotlinx.android.synthetic.main.activity_nick_name.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NickNameActivityTest {

    private val controllers = ArrayList<ActivityController<MainActivity>>()
    private val pages = ArrayList<ActivityController<NickNameActivity>>()

    @Before
    fun setUp() {
        TestServer.server
        Hawk.deleteAll()
        AppManager.getInstance().activityStack.clear()
    }

    @After
    fun tearDown() {
        // 销毁后的页面离开EventBus，后面的测试只收到自己页面的事件
        pages.forEach { it.pause().stop().destroy() }
        controllers.forEach { it.pause().stop().destroy() }
    }

    /** 在“我的”页点昵称一行，按它发出的Intent打开昵称页 */
    private fun openNickName(mine: com.talbemex.android.ui.fragment.mine.MineFragment): Pair<Intent, NickNameActivity> {
        tap(mine.requireView().findViewById(R.id.nickname_layout))
        val intent = shadowOf(mine.requireActivity()).nextStartedActivity
        assertEquals(NickNameActivity::class.java.name, intent.component!!.className)
        return intent to Robolectric.buildActivity(NickNameActivity::class.java, intent).also { pages.add(it) }.setup().get()
    }

    private fun NickNameActivity.type(text: String) = et_nickName.findViewById<EditText>(R.id.edit_text).setText(text)

    @Test
    fun aNewNicknameIsSavedOnTheServerAndShown() {
        val user = logIn("小王")
        val mine = openMine(controllers)
        val (request, page) = openNickName(mine)
        assertEquals("小王", page.et_nickName.text)

        page.type("老王")
        tap(page.btn_loadNickName)
        waitUntil("the nickname saved") { page.isFinishing }

        assertEquals("老王", serverUser(user.mobile).getString("nickname"))
        assertEquals("老王", UserUtil.getNickname())
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        // 昵称页的结果交回“我的”页
        shadowOf(mine.requireActivity()).receiveResult(request, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        assertEquals("老王", mine.requireView().findViewById<TextView>(R.id.nickname_text).text.toString())
    }

    @Test
    fun blankAndOverTenCharactersAreRefused() {
        val user = logIn("小王")
        val (_, page) = openNickName(openMine(controllers))

        page.type("   ")
        tap(page.btn_loadNickName)
        assertEquals("请输入昵称", page.tv_error.text.toString())

        page.type("一二三四五六七八九十壹")
        tap(page.btn_loadNickName)
        assertEquals("昵称字数超出限制，请控制在10个字以内", page.tv_error.text.toString())
        assertFalse(page.isFinishing)
        assertEquals("小王", serverUser(user.mobile).getString("nickname"))

        // 改动输入清掉错误提示；正好10个字可以保存
        page.type("一二三四五六七八九十")
        assertEquals("", page.tv_error.text.toString())
        tap(page.btn_loadNickName)
        waitUntil("the nickname saved") { page.isFinishing }
        assertEquals("一二三四五六七八九十", serverUser(user.mobile).getString("nickname"))
    }

    @Test
    fun anExpiredLoginSendsTheUserBackToLogin() {
        logIn("小王")
        val mine = openMine(controllers)
        val (_, page) = openNickName(mine)
        // 服务器已不认这个登录凭证：保存得到HTTP 401
        val user = UserUtil.getUser()
        UserUtil.saveUserGetResult(user.copy(token = "expired-token")) {}

        page.type("老王")
        tap(page.btn_loadNickName)
        waitUntil("the user cleared") { !UserUtil.isLogin() }

        assertFalse(page.isFinishing)
        assertEquals(mine.getString(R.string.login_failure_please_login_again), ShadowToast.getTextOfLatestToast())
        val main = mine.requireActivity()
        // 后启动的在上：登录页盖在新的主页上
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals(MainActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
