package com.talbemex.android.ui.fragment.login

import android.os.Looper
import android.widget.TextView
import com.orhanobut.hawk.Hawk
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.talbemex.android.R
import com.talbemex.android.TestServer
import com.talbemex.android.ui.activity.login.LoginActivity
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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ResetPasswordTest {

    @Before
    fun setUp() {
        TestServer.server
        Hawk.deleteAll()
    }

    @Test
    fun aResetPasswordLogsInAndTheOldOneNoLongerDoes() {
        val mobile = mobile()
        TestServer.server.addUser(mobile, "oldpass1", "小赵")
        val activity = openLogin()
        activity.page<LoginFragment>().tap(R.id.forget_password_text)
        val find = activity.page<FindPasswordFragment>()
        find.type(R.id.phone_number_edit, mobile)
        find.tap(R.id.send_btn)
        waitUntil("reset page") { activity.supportFragmentManager.findFragmentByTag(ResetPasswordFragment::class.java.name) != null }

        val reset = activity.page<ResetPasswordFragment>()
        reset.type(R.id.verification_et, TestServer.server.lastSmsCode(mobile))
        reset.type(R.id.password_et, "newpass1")
        reset.type(R.id.confirm_password_et, "newpass2")
        reset.tap(R.id.sign_up_btn)
        assertEquals(reset.getString(R.string.reset_password_confirm_password_error), reset.error())
        assertTrue(isMarked(reset.v(R.id.password_et)) && isMarked(reset.v(R.id.confirm_password_et)))

        reset.type(R.id.confirm_password_et, "newpass1")
        reset.tap(R.id.sign_up_btn)
        waitUntil("success dialog") { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.confirm_text) != null }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.confirm_text).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        val login = openLogin().page<LoginFragment>()
        login.type(R.id.mobile_edit, mobile)
        login.type(R.id.password_edit, "oldpass1")
        login.tap(R.id.account_login_btn)
        waitUntil("refusal") { login.error() != null }
        assertEquals("手机号或密码错误", login.error())
        login.type(R.id.password_edit, "newpass1")
        login.tap(R.id.account_login_btn)
        waitUntil("login with the new password") { login.openedMain() }
    }

    @Test
    fun aShortPhoneIsRefusedAndEachPasswordNeedsSixCharacters() {
        val activity = openLogin()
        activity.page<LoginFragment>().tap(R.id.forget_password_text)
        val find = activity.page<FindPasswordFragment>()
        find.type(R.id.phone_number_edit, "1381234567")
        find.tap(R.id.send_btn)
        assertEquals(find.getString(R.string.phone_number_error_text), find.error())

        find.start(ResetPasswordFragment(mobile()))
        val reset = activity.page<ResetPasswordFragment>()
        val submit = reset.v<QMUIRoundButton>(R.id.sign_up_btn)
        reset.type(R.id.password_et, "123456")
        reset.type(R.id.confirm_password_et, "123456")
        assertFalse(submit.isEnabled)
        reset.type(R.id.verification_et, "123456")
        reset.type(R.id.password_et, "12345")
        assertTrue(submit.isEnabled)
        reset.tap(R.id.sign_up_btn)
        assertEquals(reset.getString(R.string.password_error_text), reset.error())
        assertTrue(isMarked(reset.v(R.id.password_et)))

        reset.type(R.id.password_et, "123456")
        reset.type(R.id.confirm_password_et, "12345")
        reset.tap(R.id.sign_up_btn)
        assertEquals(reset.getString(R.string.password_error_text), reset.error())
        assertTrue(isMarked(reset.v(R.id.confirm_password_et)))
        assertFalse(isMarked(reset.v(R.id.password_et)))
        // 系统重建的重置页仍是同一个手机号
        assertEquals(reset.getMobile(), recreate().page<ResetPasswordFragment>().getMobile())
    }
}
