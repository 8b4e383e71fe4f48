package com.talbemex.android.ui.fragment.mine

import android.Manifest
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.provider.Settings
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.test.core.app.ApplicationProvider
import cn.lorrolor.api.Lorrolor
import com.orhanobut.hawk.Hawk
import com.talbemex.android.R
import com.talbemex.android.TestServer
import com.talbemex.android.baselib.base.AppManager
import com.talbemex.android.ui.activity.login.LoginActivity
import com.talbemex.android.ui.activity.main.MainActivity
import com.talbemex.android.ui.fragment.download.NewVersionDialogFragment
import com.talbemex.android.ui.fragment.mine.MineTestKit.logIn
import com.talbemex.android.ui.fragment.mine.MineTestKit.openMine
import com.talbemex.android.ui.fragment.mine.MineTestKit.tap
import com.talbemex.android.ui.fragment.mine.MineTestKit.texts
import com.talbemex.android.ui.fragment.mine.MineTestKit.tokenValid
import com.talbemex.android.ui.fragment.mine.MineTestKit.waitFor
import com.talbemex.android.ui.fragment.mine.MineTestKit.waitUntil
import com.talbemex.android.util.UserUtil
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MineFragmentTest {

    private val controllers = ArrayList<ActivityController<MainActivity>>()

    @Before
    fun setUp() {
        TestServer.server
        Hawk.deleteAll()
        AppManager.getInstance().activityStack.clear()
    }

    @After
    fun tearDown() {
        // 销毁后的页面离开EventBus，后面的测试只收到自己页面的事件
        controllers.forEach { it.pause().stop().destroy() }
        TestServer.server.setAppVersion(111, 0, 0)
    }

    private fun MineFragment.row(id: Int): View = requireView().findViewById(id)

    private fun MineFragment.newVersionDialog() =
        parentFragmentManager.findFragmentByTag("tag_new_version_dialog") as NewVersionDialogFragment?

    private fun DialogFragment.v(id: Int): View = requireView().findViewById(id)

    /** 点“检查更新”，等服务器答复 */
    private fun MineFragment.checkVersion(done: () -> Boolean) {
        tap(row(R.id.check_version_layout))
        waitUntil("the version check") { done() }
    }

    private fun pressBack(dialog: DialogFragment) {
        val window = dialog.requireDialog()
        window.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        window.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        waitFor(100)
    }

    @Test
    fun checkVersionSaysIsNewOrOffersTheNewerOne() {
        logIn()
        val mine = openMine(controllers)
        val isNew = mine.getString(R.string.account_setting_check_version_is_new)
        assertEquals("当前版本 1.1.0", (mine.row(R.id.version_text) as TextView).text.toString())

        TestServer.server.setAppVersion(110, 0, 0)
        mine.checkVersion { ShadowDialog.getLatestDialog()?.texts()?.contains(isNew) == true }
        assertNull(mine.newVersionDialog())

        // 新版本：不管launchTip，都弹出新版本对话框；非强制更新可以取消，也可以按返回键关掉
        TestServer.server.setAppVersion(112, 0, 0)
        mine.checkVersion { mine.newVersionDialog() != null }
        var dialog = mine.newVersionDialog()!!
        assertTrue(dialog.requireDialog().isShowing)
        assertEquals("发现新版本 1.1.1", (dialog.v(R.id.title_tv) as TextView).text.toString())
        assertEquals(View.VISIBLE, dialog.v(R.id.cancel_tv).visibility)
        val window = dialog.requireDialog()
        pressBack(dialog)
        assertFalse(window.isShowing)

        // 强制更新：没有取消，返回键也关不掉
        TestServer.server.setAppVersion(113, 0, 1)
        mine.checkVersion { mine.newVersionDialog()?.let { it != dialog } == true }
        dialog = mine.newVersionDialog()!!
        assertEquals(View.GONE, dialog.v(R.id.cancel_tv).visibility)
        pressBack(dialog)
        assertTrue(dialog.requireDialog().isShowing)
    }

    @Test
    fun updateDownloadsTheApkAndAsksToInstallIt() {
        logIn()
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val mine = openMine(controllers)
        TestServer.server.setAppVersion(112, 0, 0)
        mine.checkVersion { mine.newVersionDialog() != null }

        tap(mine.newVersionDialog()!!.v(R.id.update_iv))
        val apk = File(Environment.getExternalStorageDirectory(), "talbemex/Download/talbemex.apk")
        val main = mine.requireActivity()
        waitUntil("the install request") { shadowOf(main).peekNextStartedActivity() != null }

        val install = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("com.talbemex.android.fileprovider", install.data!!.authority)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // 下载的正是服务器上的安装包
        val url = TestServer.server.baseUrl + "media/app/talbemex-1.1.1.apk"
        val served = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.body!!.bytes() }
        assertArrayEquals(served, apk.readBytes())
    }

    @Test
    fun updateNeedsUnknownSourcesAndStoragePermission() {
        logIn()
        val app = ApplicationProvider.getApplicationContext<Application>()
        val mine = openMine(controllers)
        TestServer.server.setAppVersion(112, 0, 0)
        mine.checkVersion { mine.newVersionDialog() != null }
        val dialog = mine.newVersionDialog()!!
        val main = mine.requireActivity()

        // 不允许安装未知应用：提示并打开系统设置
        tap(dialog.v(R.id.update_iv))
        assertEquals("请先开启安装未知应用权限", ShadowToast.getTextOfLatestToast())
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(main).nextStartedActivity.action)

        // 允许了，但拒绝存储权限：提示，不下载
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        tap(dialog.v(R.id.update_iv))
        val asked = shadowOf(main).lastRequestedPermission
        assertTrue(asked.requestedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        waitFor(100)
        assertTrue(ShadowDialog.getLatestDialog().texts().contains(mine.getString(R.string.new_ver_dialog_permission_download_text)))
        assertNull(mine.parentFragmentManager.findFragmentByTag("tag_download_app_dialog"))
    }

    @Test
    fun hotlineStartsTheChatAndTheCancelAccountNumberDials() {
        logIn()
        val mine = openMine(controllers)

        tap(mine.row(R.id.server_hotline_layout))
        assertEquals("YOUR_LORROLOR_TEMPLATE_ID", Lorrolor.getInstance().lastChat.templateId)

        tap(mine.row(R.id.cancel_account_layout))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val message = (dialog.findViewById<FrameLayout>(R.id.custom_view).getChildAt(0) as TextView).text as Spanned
        val span = message.getSpans(0, message.length, ClickableSpan::class.java).single()
        val number = mine.getString(R.string.account_setting_server_hotline_number)
        assertEquals(number, message.subSequence(message.getSpanStart(span), message.getSpanEnd(span)).toString())

        span.onClick(dialog.findViewById(R.id.custom_view))
        val dial = shadowOf(mine.requireActivity()).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:$number", dial.data.toString())
    }

    @Test
    fun logOutAsksThenEndsTheSessionAndOpensLogin() {
        val user = logIn()
        val mine = openMine(controllers)
        val main = mine.requireActivity()

        // 取消：什么都不变
        tap(mine.row(R.id.login_out_layout))
        var dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.texts().contains(mine.getString(R.string.confirm_quit)))
        tap(dialog.findViewById(R.id.cancel_text))
        assertTrue(UserUtil.isLogin())
        assertTrue(tokenValid(user.token))

        tap(mine.row(R.id.login_out_layout))
        dialog = ShadowDialog.getLatestDialog()
        tap(dialog.findViewById(R.id.confirm_text))
        waitUntil("the user cleared") { !UserUtil.isLogin() }

        assertFalse(tokenValid(user.token))
        // 主动退出不提示“登录失效”
        assertNull(ShadowToast.getTextOfLatestToast())
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals(MainActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
