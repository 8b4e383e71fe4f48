package com.talbemex.android.ui.fragment.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.orhanobut.hawk.Hawk
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.talbemex.android.R
import com.talbemex.android.TestServer
import com.talbemex.android.UiDriver
import com.talbemex.android.baselib.common.Constants
import com.talbemex.android.bean.CountryBean
import com.talbemex.android.bean.UmShareBean
import com.talbemex.android.ui.activity.login.LoginActivity
import com.talbemex.android.ui.activity.main.MainActivity
import com.talbemex.android.ui.activity.room.RoomListActivity
import com.talbemex.android.ui.activity.room.RoomsKit.confirmDialog
import com.talbemex.android.ui.activity.room.RoomsKit.dialogTitle
import com.talbemex.android.ui.activity.web.WebActivity
import com.talbemex.android.ui.fragment.login.LoginTestKit.error
import com.talbemex.android.ui.fragment.login.LoginTestKit.idle
import com.talbemex.android.ui.fragment.login.LoginTestKit.mobile
import com.talbemex.android.ui.fragment.login.LoginTestKit.openedMain
import com.talbemex.android.ui.fragment.login.LoginTestKit.page
import com.talbemex.android.ui.fragment.login.LoginTestKit.recreate
import com.talbemex.android.ui.fragment.login.LoginTestKit.tap
import com.talbemex.android.ui.fragment.login.LoginTestKit.type
import com.talbemex.android.ui.fragment.login.LoginTestKit.v
import com.talbemex.android.ui.fragment.login.LoginTestKit.waitUntil
import com.talbemex.android.util.UserUtil
import com.umeng.socialize.UMShareAPI
import me.yokeyword.fragmentation.SupportFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * 旧版登录首页(账号登录、微信绑定手机号)和国家选择，由登录页承载。
 */
@RunWith(RobolectricTestRunner::class)
class LoginHomeTest {

    /** 以startForResult打开国家页的一方，收下选中的国家 */
    class Caller : SupportFragment() {
        var country: CountryBean.Data.Country? = null
        override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
            country = data?.getSerializable(LoginFragment.param_country) as CountryBean.Data.Country?
        }
    }

    @Before
    fun setUp() {
        TestServer.server
        Hawk.deleteAll()
    }

    @After
    fun tearDown() {
        UMShareAPI.uid = UMShareAPI.UID
    }

    private fun openHost(): LoginActivity {
        val intent = Intent(ApplicationProvider.getApplicationContext(), LoginActivity::class.java)
        LoginTestKit.controller = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().visible()
        return LoginTestKit.controller.get().also { idle() }
    }

    private inline fun <reified T> LoginActivity.top(): T = supportFragmentManager.fragments.filterIsInstance<T>().last()

    @Test
    fun aCountryIsPickedAndTheAccountPathLogsIn() {
        val mobile = mobile()
        TestServer.server.addUser(mobile, "secret1", "小王")
        val activity = openHost()
        val caller = Caller()
        activity.page<LoginFragment>().start(caller)
        idle()
        caller.startForResult(CountryFragment(), LoginFragment.country_result_code)
        val countries = activity.page<CountryFragment>()
        val row = UiDriver.views<TextView>(countries.requireView()).first { it.text == "中国香港" }
        UiDriver.tap(row.parent as View)
        assertEquals(852, caller.country!!.code)
        assertNull(activity.supportFragmentManager.findFragmentByTag(CountryFragment::class.java.name))

        caller.start(LoginHomeFragment())
        val home = activity.page<LoginHomeFragment>()
        home.tap(R.id.service_text)
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        assertEquals(Constants.URL_AGREEMENT_ARTICLE, (web.getSerializableExtra("key_umshare_data") as UmShareBean).url)

        home.tap(R.id.account_login_btn)
        val login = activity.top<LoginFragment>()
        login.type(R.id.mobile_edit, mobile)
        login.type(R.id.password_edit, "secret1")
        login.tap(R.id.account_login_btn)
        waitUntil("login") { login.openedMain() }
        assertEquals(mobile, UserUtil.getUser().mobile)
    }

    @Test
    fun aNewWeChatAccountBindsAPhoneAndThenLogsInToTheRoomList() {
        UMShareAPI.uid = "wx-" + (1..1_000_000).random()
        var activity = openHost()
        activity.page<LoginFragment>().start(LoginHomeFragment())
        activity.page<LoginHomeFragment>().tap(R.id.wx_login_text)
        waitUntil("phone binding") { activity.supportFragmentManager.findFragmentByTag(PhoneBindFragment::class.java.name) != null }
        activity = recreate() // 系统重建的绑定页仍带着微信的unionid和昵称，下面的绑定和再登录才成立
        val phone = activity.page<PhoneBindFragment>()
        phone.type(R.id.phone_number_edit, "1381234567")
        phone.tap(R.id.send_btn)
        assertEquals(phone.getString(R.string.phone_number_error_text), phone.error())

        val mobile = mobile()
        phone.type(R.id.phone_number_edit, mobile)
        phone.tap(R.id.send_btn)
        waitUntil("code page") { activity.supportFragmentManager.findFragmentByTag(PhoneBindLoginFragment::class.java.name) != null }
        val code = activity.page<PhoneBindLoginFragment>()
        val bind = code.v<QMUIRoundButton>(R.id.bind_btn)
        code.type(R.id.password_et, "secret1")
        assertFalse(bind.isEnabled)
        code.type(R.id.verification_et, TestServer.server.lastSmsCode(mobile))
        code.type(R.id.password_et, "12345")
        assertFalse(bind.isEnabled)
        code.type(R.id.password_et, "secret1")
        code.tap(R.id.bind_btn)
        waitUntil("bound") { UserUtil.isLogin() }
        assertEquals(code.getString(R.string.phone_bind_login_success), dialogTitle())
        confirmDialog()
        assertTrue(code.openedMain())
        assertEquals(UMShareAPI.NAME, UserUtil.getNickname())

        // 绑定过的微信再登录，直接进入房间列表
        UserUtil.deleteUser()
        val again = openHost()
        again.page<LoginFragment>().start(LoginHomeFragment())
        again.page<LoginHomeFragment>().tap(R.id.wx_login_text)
        waitUntil("room list") { shadowOf(again).peekNextStartedActivity() != null }
        val next = shadowOf(again).nextStartedActivity
        assertEquals(RoomListActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("key_is_login_success", false))
        assertEquals(mobile, UserUtil.getUser().mobile)
    }
}
