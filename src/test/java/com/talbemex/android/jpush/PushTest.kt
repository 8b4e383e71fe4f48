package com.talbemex.android.jpush

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import com.orhanobut.hawk.Hawk
import com.talbemex.android.R
import com.talbemex.android.TestServer
import com.talbemex.android.baselib.base.AppManager
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.baselib.common.Constants
import com.talbemex.android.data.repository.RoomRepository
import com.talbemex.android.ui.activity.main.MainActivity
import com.talbemex.android.ui.activity.room.AppointmentActivity
import com.talbemex.android.ui.activity.room.RoomsKit
import com.talbemex.android.ui.activity.room.RoomsKit.appoint
import com.talbemex.android.ui.activity.room.RoomsKit.call
import com.talbemex.android.ui.activity.room.RoomsKit.createRoom
import com.talbemex.android.ui.activity.room.RoomsKit.idleUntil
import com.talbemex.android.ui.activity.web.WebActivity
import com.talbemex.android.ui.fragment.login.LoginFragment
import com.talbemex.android.ui.fragment.login.LoginTestKit
import com.talbemex.android.ui.fragment.login.LoginTestKit.page
import com.talbemex.android.ui.fragment.login.LoginTestKit.tap
import com.talbemex.android.ui.fragment.login.LoginTestKit.type
import com.talbemex.android.ui.fragment.room.RoomListFragment
import com.talbemex.android.util.UserUtil
import kotlinx.android.synthetic.main.activity_appointment.*
import kotlinx.android.synthetic.main.activity_web.*
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.android.synthetic.main.item_appointment.view.*
import org.greenrobot.eventbus.EventBus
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
import org.robolectric.android.controller.ActivityController
import androidx.test.core.app.ApplicationProvider
import java.time.Duration

/** 推送：通知到达计数并上角标，点开通知按内容跳转 */
@RunWith(RobolectricTestRunner::class)
class PushTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val controllers = ArrayList<ActivityController<*>>()

    @Before
    fun setUp() {
        TestServer.server
        Hawk.deleteAll()
        AppManager.getInstance().activityStack.clear()
        // 之前测试里没销毁的页面还订阅着进程内的EventBus(登录后会各自刷新房间列表、重置角标)：换一个新的
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        // 这台设备的桌面接收角标广播，ShortcutBadger才有处可报
        val launcher = ComponentName("com.android.launcher3", "com.android.launcher3.BadgeReceiver")
        shadowOf(app.packageManager).addReceiverIfNotPresent(launcher)
        shadowOf(app.packageManager).addIntentFilterForReceiver(launcher, IntentFilter(BADGE_ACTION))
    }

    @After
    fun tearDown() {
        // 销毁的页面离开EventBus和Activity栈
        controllers.forEach { it.pause().stop().destroy() }
    }

    private fun <T : android.app.Activity> start(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).also { controllers.add(it) }.setup().get()

    /** 像推送服务那样把一条通知交给应用的接收者：到达，或被用户点开 */
    private fun push(extras: String?, opened: Boolean) {
        app.sendBroadcast(
            Intent(JPushMessageReceiver.ACTION).setPackage(app.packageName).addCategory(app.packageName)
                .putExtra(JPushMessageReceiver.EXTRA_MESSAGE, NotificationMessage(extras))
                .putExtra(JPushMessageReceiver.EXTRA_OPENED, opened)
        )
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** 服务器发的通知附加字段：data里是一段JSON文本 */
    private fun extras(action: String, extra: String) =
        org.json.JSONObject().put("data", """{"action":"$action","extra":$extra}""").toString()

    /** 桌面上最后报的角标数，没报过为null */
    private fun badge(): Int? =
        shadowOf(app).broadcastIntents.lastOrNull { it.action == BADGE_ACTION }?.getIntExtra("badge_count", -1)

    private fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    /** 打开通知跳到的预约页，看它列出这个房间的预约 */
    private fun showsAppointmentsOf(intent: Intent?, guest: String) {
        assertEquals(AppointmentActivity::class.java.name, intent!!.component!!.className)
        val appointments = start(AppointmentActivity::class.java, intent)
        idleUntil { appointments.recycler_view.adapter!!.itemCount == 2 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals("预约人：$guest", appointments.recycler_view.findViewHolderForAdapterPosition(1)!!.itemView.user_text.text)
    }

    private fun appointmentRoom(): RoomBean {
        val room = createRoom()
        call<RoomBean> { RoomRepository.INSTANCE.editRoom(appointmentEnabled = true, roomId = room.id, listener = it) }
        appoint(room, "张三", "13800000001")
        return room
    }

    @Test
    fun anAppointmentNotificationOpensThatRoomsAppointmentsWhetherTheAppRunsOrNot() {
        RoomsKit.logIn()
        val room = appointmentRoom()
        val notification = extras("appointments", """{"roomId":${room.id}}""")

        // 应用在运行：从当前页面直接打开预约
        start(MainActivity::class.java)
        push(notification, opened = true)
        showsAppointmentsOf(nextStarted(), "张三")

        // 应用已关闭：先打开首页，首页再打开预约
        controllers.forEach { it.pause().stop().destroy() }
        controllers.clear()
        assertTrue(AppManager.getInstance().activityStack.isEmpty())
        push(notification, opened = true)
        val home = nextStarted()!!
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        assertTrue(home.getBooleanExtra("key_is_from_jpush", false))
        start(MainActivity::class.java, home)
        showsAppointmentsOf(nextStarted(), "张三")
    }

    @Test
    fun anOpenUrlNotificationOpensItsPage() {
        start(MainActivity::class.java)
        push(extras("openUrl", """{"title":"新功能","link":"${Constants.URL_GUIDE_ARTICLE}","imageUrl":"","description":"看看"}"""), opened = true)

        val page = nextStarted()!!
        assertEquals(WebActivity::class.java.name, page.component!!.className)
        val web = start(WebActivity::class.java, page)
        assertEquals("新功能", web.tb_view.findViewById<TextView>(R.id.tv_title).text)
        assertEquals(Constants.URL_GUIDE_ARTICLE, shadowOf(web.web_view.view as WebView).lastLoadedUrl)
    }

    @Test
    fun aMalformedNotificationOpensTheHomeAndOthersOpenNothing() {
        // 内容坏了：打开不带推送数据的首页
        push("""{"data":"not json"}""", opened = true)
        val home = nextStarted()!!
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        assertFalse(home.hasExtra("key_jpush_data"))

        // 不认识的动作、没有附加字段的通知：什么都不打开，也不计数
        start(MainActivity::class.java)
        push(extras("coupon", """{"roomId":1}"""), opened = true)
        push("", opened = true)
        push("", opened = false)
        assertNull(nextStarted())
        assertFalse(Hawk.contains("key_unread_msg_count"))
    }

    @Test
    fun afterLoginNotificationsReachThisDeviceAndCountOnTheBadgeUntilTheRoomListResetsIt() {
        val mobile = LoginTestKit.mobile()
        val token = TestServer.server.addUser(mobile, "secret1", "主播")
        val main = start(MainActivity::class.java)

        val login = LoginTestKit.openLogin().page<LoginFragment>()
        login.type(R.id.mobile_edit, mobile)
        login.type(R.id.password_edit, "secret1")
        login.tap(R.id.account_login_btn)
        // 登录后：别名是用户id，注册id存到服务器；房间列表(还没有预约)清掉角标
        idleUntil { TestServer.server.deviceId(token) == JPushInterface.getRegistrationID(app) && badge() == 0 }
        assertEquals(UserUtil.getId().toString(), JPushInterface.getAlias())

        val notification = extras("appointments", """{"roomId":1}""")
        push(notification, opened = false)
        push(notification, opened = false)
        assertEquals(2, Hawk.get<Int>("key_unread_msg_count"))
        assertEquals(2, badge())

        // 观众预约了一场；下拉刷新房间列表，角标按未读预约重置
        appointmentRoom()
        val rooms = main.supportFragmentManager.fragments.first { it is RoomListFragment } as RoomListFragment
        rooms.requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()
        idleUntil { badge() == 1 }
        assertEquals(1, Hawk.get<Int>("key_unread_msg_count"))
    }

    companion object {
        const val BADGE_ACTION = "android.intent.action.BADGE_COUNT_UPDATE"
    }
}
