package com.talbemex.android.ui.fragment.login

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.talbemex.android.R
import com.talbemex.android.TestServer
import com.talbemex.android.baselib.data.listener.IBaseApiResultListener
import com.talbemex.android.baselib.widget.EditView
import com.talbemex.android.ui.activity.login.LoginActivity
import com.talbemex.android.ui.activity.main.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** 登录相关测试的公共操作：打开登录页、输入、点击、等待替身服务器应答 */
object LoginTestKit {

    fun mobile() = "138" + (10_000_000..99_999_999).random()

    /** 最近打开的登录页的控制器，recreate用它重建页面 */
    lateinit var controller: ActivityController<LoginActivity>

    fun openLogin(): LoginActivity {
        TestServer.server
        controller = Robolectric.buildActivity(LoginActivity::class.java).setup()
        return controller.get().also { idle() }
    }

    /** 像配置变更后那样由系统重建登录页和其中的Fragment，返回新的Activity */
    fun recreate(): LoginActivity = controller.recreate().get().also { idle() }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** 替身服务器的回调经主线程到达：空转主线程直到条件成立(最多10秒) */
    fun waitUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            idle()
            Thread.sleep(5)
        }
    }

    inline fun <reified T : Fragment> LoginActivity.page(): T {
        idle()
        return supportFragmentManager.findFragmentByTag(T::class.java.name) as T
    }

    fun <T : View> Fragment.v(id: Int): T = requireView().findViewById(id)

    /** 像用户一样在输入框里打字 */
    fun Fragment.type(id: Int, text: String) {
        v<EditView>(id).findViewById<EditText>(R.id.edit_text).setText(text)
    }

    /** QMUI的onClick会丢弃200ms内的连续点击，所以先让时间前进 */
    fun Fragment.tap(id: Int) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        v<View>(id).performClick()
    }

    fun Fragment.error(): String? = v<TextView>(R.id.error_text).let { if (it.visibility == View.VISIBLE) it.text.toString() else null }

    /** 取出下一个启动的页面，看是不是MainActivity */
    fun Fragment.openedMain(): Boolean =
        shadowOf(requireActivity()).nextStartedActivity?.component?.className == MainActivity::class.java.name

    /** 输入框是否标成了错误状态(红线) */
    fun isMarked(edit: EditView): Boolean =
        shadowOf(edit.findViewById<View>(R.id.line_layout).background).createdFromResId == R.drawable.edit_error_line

    /** 测试准备数据时用的回调：只关心成功 */
    class Done(private val onSuccess: () -> Unit) : IBaseApiResultListener {
        override fun successful(result: Any) = onSuccess()
        override fun failed(failedMsg: String) = throw AssertionError(failedMsg)
        override fun error() = throw AssertionError("error")
        override fun noNet() = throw AssertionError("noNet")
    }
}
