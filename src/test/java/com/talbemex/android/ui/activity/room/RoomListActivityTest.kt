package com.talbemex.android.ui.activity.room

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import cn.jpush.android.api.JPushInterface
import com.orhanobut.hawk.Hawk
import com.talbemex.android.R
import com.talbemex.android.TestServer
import com.talbemex.android.UiDriver
import com.talbemex.android.baselib.common.Constants
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.bean.UmShareBean
import com.talbemex.android.data.repository.RoomRepository
import com.talbemex.android.ui.activity.room.RoomsKit.call
import com.talbemex.android.ui.activity.room.RoomsKit.idleUntil
import com.talbemex.android.ui.activity.room.RoomsKit.tap
import com.talbemex.android.ui.activity.set.AccountSettingActivity
import com.talbemex.android.ui.activity.web.WebActivity
import com.talbemex.android.util.HawkUtil
import com.talbemex.android.util.UserUtil
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.activity_room_list.*
import org.junit.Assert.assertEquals
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * 旧版房间列表(独立页面)，登录首页登录后打开。
 */
@RunWith(RobolectricTestRunner::class)
class RoomListActivityTest {

    private lateinit var list: RoomListActivity

    @Before
    fun setUp() {
        TestServer.server
        Hawk.deleteAll()
        ShareAction.SHARED.clear()
        RoomsKit.logIn()
    }

    // The screen is never destroyed here, so it leaves EventBus: its login-failure handler would otherwise close
    // the screens of later tests.
    @After
    fun tearDown() {
        if (::list.isInitialized && EventBus.getDefault().isRegistered(list)) EventBus.getDefault().unregister(list)
    }

    private fun open() {
        val intent = Intent(ApplicationProvider.getApplicationContext<Context>(), RoomListActivity::class.java)
            .putExtra("key_is_login_success", true)
        list = UiDriver.start(intent)
    }

    private fun rows() = UiDriver.rows(list.recycler_view)

    private fun names() = rows().map { it.findViewById<TextView>(R.id.name_text).text.toString() }

    private fun serverRooms(): List<RoomBean> = call { RoomRepository.INSTANCE.getRooms(it) }

    /** The "more" sheet of a row, and in it the item named [item]. */
    private fun more(name: String, item: Int) {
        tap(rows().single { it.findViewById<TextView>(R.id.name_text).text.toString() == name }.findViewById(R.id.more_img))
        tapSheetItem(list.getString(item))
    }

    /** Taps the item of the bottom sheet on screen whose text is [text]. */
    private fun tapSheetItem(text: String) {
        val items = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.ly_content)
        tap((0 until items.childCount).map { items.getChildAt(it) }.single { it.findViewById<TextView>(R.id.text).text == text })
    }

    private fun dialog(): Dialog = ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(R.id.confirm_text) != null }

    @Test
    fun theListShowsMyRoomsAndSavesThePushAliasAfterLogin() {
        RoomsKit.createRoom("甲")
        RoomsKit.createRoom("乙")
        open()
        idleUntil { names().size == 2 }
        assertEquals(setOf("甲", "乙"), names().toSet())
        assertEquals(View.GONE, list.guide_layout.visibility)
        val token = Hawk.get<com.talbemex.android.bean.UserBean>(HawkUtil.KEY_LOCAL_USER).token
        idleUntil { TestServer.server.deviceId(token) == JPushInterface.getRegistrationID(list) }
        assertEquals(UserUtil.getId().toString(), JPushInterface.getAlias())
    }

    @Test
    fun aRoomIsSharedToWeChatCopiedDeletedAndCreatedAndTheGuideAndAccountOpen() {
        RoomsKit.createRoom("样板间")
        open()
        idleUntil { names().size == 1 }

        more("样板间", R.string.share_room)
        tapSheetItem(list.getString(R.string.text_wx_friend))
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.SHARED.single().platform)
        assertEquals(Constants.URL_ROOM(serverRooms().single().liveId), ShareAction.SHARED.single().media.url)

        more("样板间", R.string.room_list_copy_room)
        tap(dialog().findViewById(R.id.confirm_text))
        idleUntil { names().size == 2 }
        assertEquals(setOf("样板间", "样板间 复制"), serverRooms().map { it.name }.toSet())

        more("样板间 复制", R.string.room_list_delete_room)
        tap(dialog().findViewById(R.id.confirm_text))
        idleUntil { names() == listOf("样板间") }
        more("样板间", R.string.room_list_delete_room)
        tap(dialog().findViewById(R.id.confirm_text))
        idleUntil { names().isEmpty() }
        assertEquals(View.VISIBLE, list.guide_layout.visibility)

        tap(list.guide_text)
        val guide = shadowOf(list).nextStartedActivity
        assertEquals(WebActivity::class.java.name, guide.component!!.className)
        assertEquals(Constants.URL_GUIDE_ARTICLE, (guide.getSerializableExtra("key_umshare_data") as UmShareBean).url)

        tap(list.add_btn)
        idleUntil { names().size == 1 }
        val opened = shadowOf(list).nextStartedActivity
        assertEquals(RoomInformationActivity::class.java.name, opened.component!!.className)
        assertEquals(serverRooms().single().id, opened.getIntExtra("key_room_id", -1))

        tap(list.avatar_img)
        assertEquals(AccountSettingActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
    }
}
