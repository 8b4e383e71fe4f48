package com.talbemex.android.ui.fragment.mine

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talbemex.android.TestServer
import com.talbemex.android.UiDriver
import com.talbemex.android.bean.UserBean
import com.talbemex.android.ui.activity.main.MainActivity
import com.talbemex.android.util.UserUtil
import kotlinx.android.synthetic.main.activity_main.*
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** “我的”相关测试的公共操作：登录、打开“我的”页、点击、等待替身服务器应答 */
object MineTestKit {

    const val PASSWORD = "secret1"

    /** 在替身服务器上注册一个用户并存为当前登录用户，如同刚登录过 */
    fun logIn(nickname: String = "小王"): UserBean {
        val mobile = "139" + (10_000_000..99_999_999).random()
        val token = TestServer.server.addUser(mobile, PASSWORD, nickname)
        return UserBean(0, nickname, mobile, 0, 7, null, token).also { UserUtil.saveUserGetResult(it) {} }
    }

    /** 打开主页并切到“我的”页 */
    fun openMine(controllers: MutableList<ActivityController<MainActivity>>): MineFragment {
        val main = Robolectric.buildActivity(MainActivity::class.java).also { controllers.add(it) }.setup().get()
        waitFor(500)
        UiDriver.openTab(main, 3)
        return main.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single()
    }

    /** QMUI的onClick会丢弃200ms内的连续点击，所以先让时间前进 */
    fun tap(view: View) = UiDriver.tap(view)

    /** 替身服务器的应答经主线程到达：空转主线程直到条件成立(最多ms毫秒) */
    fun waitFor(ms: Long, done: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    fun waitUntil(what: String, done: () -> Boolean) {
        waitFor(10_000, done)
        assertTrue("timed out waiting for $what", done())
    }

    /** 对话框里显示的全部文字 */
    fun Dialog.texts(): List<String> = ArrayList<String>().also { collect(window!!.decorView, it) }

    private fun collect(view: View, out: MutableList<String>) {
        if (view is TextView && view.visibility == View.VISIBLE && view.text.isNotEmpty()) out.add(view.text.toString())
        if (view is ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it), out) }
    }

    /** 服务器上这个用户的资料：用手机号和密码重新登录一次读出来 */
    fun serverUser(mobile: String): JSONObject {
        val url = TestServer.server.baseUrl + "users/login?mobile=$mobile&password=$PASSWORD"
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use {
            return JSONObject(it.body!!.string()).getJSONObject("data")
        }
    }

    /** 这个登录凭证在服务器上是否还有效：不带参数的修改资料请求只校验凭证，无效时是HTTP 401 */
    fun tokenValid(token: String): Boolean {
        val req = Request.Builder().url(TestServer.server.baseUrl + "users").post(ByteArray(0).toRequestBody())
            .header("Authorization", token).build()
        OkHttpClient().newCall(req).execute().use { return it.code != 401 }
    }
}
