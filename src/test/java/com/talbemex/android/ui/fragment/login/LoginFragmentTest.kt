package com.talbemex.android.ui.fragment.login

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.orhanobut.hawk.Hawk
import com.talbemex.android.R
import com.talbemex.android.TestServer
import com.talbemex.android.baselib.widget.EditView
import com.talbemex.android.bean.UserBean
import com.talbemex.android.data.repository.UserRepository
import com.talbemex.android.event.LoginSuccessEvent
import com.talbemex.android.ui.fragment.login.LoginTestKit.error
import com.talbemex.android.ui.fragment.login.LoginTestKit.mobile
import com.talbemex.android.ui.fragment.login.LoginTestKit.openLogin
import com.talbemex.android.ui.fragment.login.LoginTestKit.openedMain
import com.talbemex.android.ui.fragment.login.LoginTestKit.page
import com.talbemex.android.ui.fragment.login.LoginTestKit.tap
import com.talbemex.android.ui.fragment.login.LoginTestKit.type
import com.talbemex.android.ui.fragment.login.LoginTestKit.v
import com.talbemex.android.ui.fragment.login.LoginTestKit.waitUntil
import com.talbemex.android.util.HawkUtil
import com.talbemex.android.util.UserUtil
import com.umeng.socialize.UMShareAPI
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginFragmentTest {

    private var logins = 0

    @Subscribe
    fun onLogin(event: LoginSuccessEvent) {
        logins++
    }

    @Before
    fun setUp() {
        TestServer.server
        Hawk.deleteAll()
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
    }

    private fun LoginFragment.logIn(mobile: String?, password: String) {
        mobile?.let { type(R.id.mobile_edit, it) }
        type(R.id.password_edit, password)
        tap(R.id.account_login_btn)
    }

    @Test
    fun aRegisteredMobileLogsInAndAfterWrongPasswordsTheCaptchaIsNeeded() {
        val mobile = mobile()
        TestServer.server.addUser(mobile, "secret1", "小王")
        var login = openLogin().page<LoginFragment>()
        login.logIn(mobile, "secret1")
        waitUntil("login") { login.openedMain() }
        assertEquals(mobile, UserUtil.getUser().mobile)
        assertTrue(UserUtil.getToken().isNotEmpty())
        assertEquals(1, logins)
        assertTrue(login.requireActivity().isFinishing)

        // 下次打开时手机号已填好；密码错误显示服务器的提示
        login = openLogin().page()
        assertEquals(mobile, login.v<EditView>(R.id.mobile_edit).text)
        repeat(3) {
            login.logIn(null, "wrong11")
            waitUntil("refusal") { login.error() != null }
            assertEquals("手机号或密码错误", login.error())
        }
        // 失败次数够了：验证码行带着服务器的图片出现，没填验证码不能登录
        waitUntil("captcha image") { login.v<ImageView>(R.id.verification_image).drawable is GifDrawable }
        assertEquals(View.VISIBLE, login.v<View>(R.id.verification_code_layout).visibility)
        login.type(R.id.password_edit, "secret1")
        assertFalse(login.v<QMUIRoundButton>(R.id.account_login_btn).isEnabled)
        login.type(R.id.verification_edit, TestServer.server.captchaCode())
        login.tap(R.id.account_login_btn)
        waitUntil("login with captcha") { login.openedMain() }
        assertEquals(2, logins)
    }

    @Test
    fun theButtonWaitsForTheFieldsAndAShortMobileIsRefused() {
        val login = openLogin().page<LoginFragment>()
        val button = login.v<QMUIRoundButton>(R.id.account_login_btn)
        assertFalse(button.isEnabled)
        login.type(R.id.mobile_edit, "1381234567")
        login.type(R.id.password_edit, "12345")
        assertFalse(button.isEnabled)
        login.type(R.id.password_edit, "123456")
        assertTrue(button.isEnabled)

        login.tap(R.id.account_login_btn)
        assertEquals(login.getString(R.string.phone_number_error_text), login.error())
        assertTrue(LoginTestKit.isMarked(login.v(R.id.mobile_edit)))

        // 返回键关闭整个登录页
        login.requireActivity().onBackPressed()
        assertTrue(login.requireActivity().isFinishing)
    }

    @Test
    fun weChatSignInOfANewAccountGoesToSignUpAndABoundOneLogsIn() {
        val activity = openLogin()
        activity.page<LoginFragment>().tap(R.id.wx_login_layout)
        waitUntil("sign-up page") { activity.supportFragmentManager.findFragmentByTag(SignUpNicknameFragment::class.java.name) != null }
        assertEquals(UMShareAPI.NAME, activity.page<SignUpNicknameFragment>().v<EditView>(R.id.nickname_edit).text)
        assertFalse(UserUtil.isLogin())

        // 用这个微信注册一个账号后，再用微信登录就直接登录
        val mobile = mobile()
        var done = false
        UserRepository.INSTANCE.sendSignUpSms(mobile, LoginTestKit.Done { done = true })
        waitUntil("sms") { done }
        done = false
        UserRepository.INSTANCE.signUp(mobile, TestServer.server.lastSmsCode(mobile), "secret1", "小张", UMShareAPI.UID, LoginTestKit.Done { done = true })
        waitUntil("sign-up") { done }

        val login = openLogin().page<LoginFragment>()
        login.tap(R.id.wx_login_layout)
        waitUntil("wechat login") { login.openedMain() }
        assertEquals("小张", Hawk.get<UserBean>(HawkUtil.KEY_LOCAL_USER).nickname)
        assertEquals(mobile, Hawk.get<String>(HawkUtil.KEY_LAST_USER_MOBILE))
    }
}
