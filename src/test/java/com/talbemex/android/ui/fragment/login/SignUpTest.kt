package com.talbemex.android.ui.fragment.login

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.orhanobut.hawk.Hawk
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.talbemex.android.R
import com.talbemex.android.TestServer
import com.talbemex.android.ui.fragment.login.LoginTestKit.error
import com.talbemex.android.ui.fragment.login.LoginTestKit.isMarked
import com.talbemex.android.ui.fragment.login.LoginTestKit.mobile
import com.talbemex.android.ui.fragment.login.LoginTestKit.openLogin
import com.talbemex.android.ui.fragment.login.LoginTestKit.openedMain
import com.talbemex.android.ui.fragment.login.LoginTestKit.page
import com.talbemex.android.ui.fragment.login.LoginTestKit.recreate
import com.talbemex.android.ui.fragment.login.LoginTestKit.tap
import com.talbemex.android.ui.fragment.login.LoginTestKit.type
import com.talbemex.android.ui.fragment.login.LoginTestKit.v
import com.talbemex.android.ui.fragment.login.LoginTestKit.waitUntil
import com.talbemex.android.util.UserUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SignUpTest {

    @Before
    fun setUp() {
        TestServer.server
        Hawk.deleteAll()
    }

    @Test
    fun nicknameThenPhoneThenSmsCodeAndPasswordSignsUpAndLogsIn() {
        val activity = openLogin()
        activity.page<LoginFragment>().tap(R.id.register_text)
        val nickname = activity.page<SignUpNicknameFragment>()
        nickname.type(R.id.nickname_edit, "小李")
        nickname.v<CheckBox>(R.id.agreement_check).isChecked = true
        nickname.tap(R.id.btn)

        val mobile = mobile()
        val phone = activity.page<SignUpFragment>()
        phone.type(R.id.phone_number_edit, mobile)
        phone.tap(R.id.send_btn)
        waitUntil("code page") { activity.supportFragmentManager.findFragmentByTag(SignUpLoginFragment::class.java.name) != null }

        val code = activity.page<SignUpLoginFragment>()
        assertTrue(code.v<TextView>(R.id.phone_number_text).text.contains(mobile))
        code.type(R.id.verification_et, TestServer.server.lastSmsCode(mobile))
        code.type(R.id.password_et, "secret1")
        code.tap(R.id.sign_up_btn)
        waitUntil("signed up") { code.openedMain() }
        assertEquals("小李", UserUtil.getNickname())
        assertEquals(mobile, UserUtil.getUser().mobile)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aNicknameMustBeFilledAtMostTenCharactersAndTheAgreementTicked() {
        val activity = openLogin()
        activity.page<LoginFragment>().tap(R.id.register_text)
        val nickname = activity.page<SignUpNicknameFragment>()
        val next = nickname.v<QMUIRoundButton>(R.id.btn)
        assertFalse(next.isEnabled)
        nickname.type(R.id.nickname_edit, "   ")
        assertFalse(next.isEnabled)

        nickname.type(R.id.nickname_edit, "一二三四五六七八九十多")
        nickname.tap(R.id.btn)
        assertEquals(View.VISIBLE, nickname.v<View>(R.id.error_text).visibility)
        assertTrue(isMarked(nickname.v(R.id.nickname_edit)))

        nickname.type(R.id.nickname_edit, "一二三四五六七八九十")
        nickname.tap(R.id.btn)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(nickname.getString(R.string.sign_up_agreement_unchecked), dialog.findViewById<TextView>(R.id.title_text).text.toString())
        assertNull(activity.supportFragmentManager.findFragmentByTag(SignUpFragment::class.java.name))
    }

    @Test
    fun aShortPhoneIsRefusedAndTheCodePageWaitsForCodeAndPassword() {
        val activity = openLogin()
        val login = activity.page<LoginFragment>()
        login.start(SignUpFragment("小李", ""))
        val phone = activity.page<SignUpFragment>()
        phone.type(R.id.phone_number_edit, "1381234567")
        phone.tap(R.id.send_btn)
        assertEquals(phone.getString(R.string.phone_number_error_text), phone.error())
        assertTrue(isMarked(phone.v(R.id.phone_number_edit)))

        phone.start(SignUpLoginFragment("小李", mobile(), ""))
        val code = activity.page<SignUpLoginFragment>()
        val signUp = code.v<QMUIRoundButton>(R.id.sign_up_btn)
        code.type(R.id.password_et, "secret1")
        assertFalse(signUp.isEnabled)
        code.type(R.id.verification_et, "123456")
        code.type(R.id.password_et, "12345")
        assertFalse(signUp.isEnabled)
        code.type(R.id.password_et, "123456")
        assertTrue(signUp.isEnabled)

        // 进入页面就开始60秒倒计时，期间不能重发
        val retry = code.v<QMUIRoundButton>(R.id.verification_retry_btn)
        assertFalse(retry.isEnabled)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue(retry.isEnabled)
        assertEquals(code.getString(R.string.retry_send_verification_code), retry.text.toString())
    }

    @Test
    fun theCodePageRecreatedByTheSystemKeepsItsValues() {
        val mobile = mobile()
        openLogin().page<LoginFragment>().start(SignUpLoginFragment("小李", mobile, "wx-1"))
        val code = recreate().page<SignUpLoginFragment>()
        assertTrue(code.isVisible)
        assertTrue(code.v<TextView>(R.id.phone_number_text).text.contains(mobile))
        assertEquals(listOf("小李", mobile, "wx-1"), listOf(code.nickName, code.mobile, code.unionId))
    }
}
