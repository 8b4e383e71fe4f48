package com.talbemex.android

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.orhanobut.hawk.Hawk
import com.qmuiteam.qmui.widget.tab.QMUITabView
import com.talbemex.android.baselib.data.listener.IBaseUserApiResultListener
import com.talbemex.android.bean.UserBean
import com.talbemex.android.ui.activity.main.MainActivity
import com.talbemex.android.util.HawkUtil
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * 界面测试的小工具：登录、等待替身服务器的回答、点击、启动界面。
 */
object UiDriver {

    /** Registers a user on the stand-in and stores it as the logged-in user, as a login would. */
    fun logIn(nickname: String = "小王"): UserBean {
        val mobile = "139" + (10_000_000..99_999_999).random()
        val token = TestServer.server.addUser(mobile, "secret1", nickname)
        return UserBean(0, nickname, mobile, 0, 1, null, token).also { Hawk.put(HawkUtil.KEY_LOCAL_USER, it) }
    }

    /** Lets the main looper run (Retrofit answers arrive there) until [done] holds, 10 s at most. */
    fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        assertTrue("timed out waiting for $what", done())
    }

    /** Lets the main looper run, its clock standing still, until [done] holds, 10 s at most. */
    fun idleUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("timed out waiting for $what", done())
    }

    /** Runs one repository call and waits for its answer, which must be a success. */
    fun <T> call(start: (IBaseUserApiResultListener) -> Unit): T {
        var outcome: Pair<String, Any?>? = null
        start(object : IBaseUserApiResultListener {
            override fun successful(result: Any) { outcome = "successful" to result }
            override fun failed(failedMsg: String) { outcome = "failed" to failedMsg }
            override fun error() { outcome = "error" to null }
            override fun noNet() { outcome = "noNet" to null }
            override fun loginFailure() { outcome = "loginFailure" to null }
        })
        idleUntil("an answer") { outcome != null }
        assertEquals(outcome.toString(), "successful", outcome!!.first)
        @Suppress("UNCHECKED_CAST")
        return outcome!!.second as T
    }

    /** QMUI's onClick drops taps closer than 200 ms to the last one, so time moves on before each tap. */
    fun tap(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue("$view is not clickable", view.performClick())
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A finger tap, for views that read touches rather than clicks (QMUI's tab views). */
    fun touch(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val x = view.width / 2f
        val y = view.height / 2f
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /**
     * Opens the main screen's tab [index] with a finger tap, once the launch's article check has marked the Msg tab:
     * marking it redraws the tabs and drops a tap whose change of tab is still under way.
     */
    fun openTab(main: MainActivity, index: Int) {
        waitFor("the Msg tab's mark") { main.tabs.getSignCount(2) != 0 }
        touch(views<QMUITabView>(main.tabs)[index])
    }

    /** The rows [recycler] shows, laid out at its size, top first. */
    fun rows(recycler: RecyclerView): List<View> {
        recycler.measure(View.MeasureSpec.makeMeasureSpec(recycler.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(recycler.height, View.MeasureSpec.EXACTLY))
        recycler.layout(recycler.left, recycler.top, recycler.right, recycler.bottom)
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }.sortedBy { it.top }
    }

    /** A finger drawn upwards across [view], as when pulling a list past its end. */
    fun swipeUp(view: View) {
        val x = view.width / 2f
        val from = view.height * 0.8f
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, from, 0))
        for (i in 1..10) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20L, MotionEvent.ACTION_MOVE, x, from - i * view.height * 0.06f, 0))
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 220, MotionEvent.ACTION_UP, x, from - view.height * 0.6f, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun <T : Activity> start(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(cls, intent).setup().visible().get()
    }

    /** The views under [root] (itself included) of type [T], in layout order. */
    inline fun <reified T : View> views(root: View): List<T> = all(root).filterIsInstance<T>()

    fun all(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { all(root.getChildAt(it)) } else emptyList()
}
