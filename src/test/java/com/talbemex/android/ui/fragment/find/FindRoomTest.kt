package com.talbemex.android.ui.fragment.find

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.drakeet.multitype.MultiTypeAdapter
import com.orhanobut.hawk.Hawk
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.talbemex.android.R
import com.talbemex.android.TestServer
import com.talbemex.android.UiDriver.logIn
import com.talbemex.android.UiDriver.start
import com.talbemex.android.UiDriver.waitFor
import com.talbemex.android.baselib.common.Constants
import com.talbemex.android.bean.FindBean
import com.talbemex.android.bean.JoinRoomRecordBean
import com.talbemex.android.bean.PlaybackBean
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.data.repository.PlaybackRepository
import com.talbemex.android.data.repository.ProductRepository
import com.talbemex.android.data.repository.RoomRepository
import com.talbemex.android.enums.LivePlaybackFromPageType
import com.talbemex.android.ext.getSpaceText
import com.talbemex.android.ui.activity.main.MainActivity
import com.talbemex.android.ui.activity.room.LivePlaybackActivity
import com.talbemex.android.ui.activity.room.LiveRoomFixture
import com.talbemex.android.util.HawkUtil
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.fragment_find.view.*
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * 从发现页观看和分享一个推荐房间；看的是房主在直播间(RoomActivity)录下的一场直播。
 */
@RunWith(RobolectricTestRunner::class)
class FindRoomTest : LiveRoomFixture() {

    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun setUp() {
        Hawk.delete(HawkUtil.KEY_LOCAL_USER)
    }

    /** A room of host 主播甲 on the Find timeline, newer than all before it; returns its liveId. */
    private fun recommendedRoom(name: String): Int {
        val token = TestServer.server.addUser("136" + (10_000_000..99_999_999).random(), "secret1", "主播甲")
        return TestServer.server.addTimelineRoom(token, name)
    }

    private fun startMain(): MainActivity = start(Intent(context, MainActivity::class.java))

    private fun list(main: MainActivity): RecyclerView =
        main.supportFragmentManager.fragments.filterIsInstance<FindFragment>().single().requireView().recycler_view

    /** The timeline item named [name], once the feed has it (loading more while it is further down). */
    private fun item(main: MainActivity, name: String): FindBean {
        var item: FindBean? = null
        waitFor("$name in the feed") {
            val feed = (list(main).adapter as MultiTypeAdapter).items.filterIsInstance<FindBean>()
            item = feed.firstOrNull { it.name == name }
            val refresh = list(main).parent as SmartRefreshLayout
            if (item == null && feed.isNotEmpty() && refresh.state == RefreshState.None) refresh.autoLoadMore()
            item != null
        }
        return item!!
    }

    /** The row on screen showing the room named [name]. */
    private fun row(main: MainActivity, name: String): View {
        val rv = list(main)
        rv.scrollToPosition((rv.adapter as MultiTypeAdapter).items.indexOf(item(main, name)))
        var row: View? = null
        waitFor("the row of $name") {
            row = (0 until rv.childCount).map { rv.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.tv_name)?.text == name }
            row != null
        }
        return row!!
    }

    private fun history() = Hawk.get<ArrayList<JoinRoomRecordBean>>("key_join_room_recode")

    @Test
    fun aTouristTapsARowAndItsPlaybackOpensWithTheRoomFirstInTheJoinHistory() {
        // the host's recorded live, the room then recommended
        val (_, turns) = recordLive()
        latestDialog().confirm()
        call<Any> { RoomRepository.INSTANCE.editRoom(name = "江景样板间", allowRecommend = true, roomId = room.id, listener = it) }
        val playback = call<List<PlaybackBean>> { PlaybackRepository.INSTANCE.getPlayBackList(room.id, it) }.single()
        val liveId = room.liveId
        Hawk.delete(HawkUtil.KEY_LOCAL_USER)
        Hawk.put("key_join_room_recode", arrayListOf(JoinRoomRecordBean("别的房间", 100000001, "")))
        val main = startMain()

        tap(row(main, "江景样板间"))

        val intent = shadowOf(main).nextStartedActivity
        assertEquals(LivePlaybackActivity::class.java.name, intent.component!!.className)
        assertEquals(liveId, intent.getIntExtra("key_live_id", 0))
        assertEquals(LivePlaybackFromPageType.TYPE_FIND.type, intent.getIntExtra("key_live_playback_from_page_type", -1))
        assertEquals(item(main, "江景样板间").id, intent.getIntExtra("key_find_timeline_id", 0))
        assertEquals(main.getString(R.string.tourist), intent.getStringExtra("key_user_nickname"))
        assertEquals(listOf(liveId, 100000001), history().map { it.liveId })
        playsAlongItsAudio(intent, playback, turns)
    }

    @Test
    fun theJoinHistoryHoldsThirtyRoomsNewestFirstAndALoggedInViewerGoesByTheirNickname() {
        val again = recommendedRoom("二号样板间")
        val first = recommendedRoom("一号样板间")
        // 30 rooms, the second room among them under its old name.
        val old = ArrayList((1..29).map { JoinRoomRecordBean("房间$it", 100000000 + it, "") })
        old.add(10, JoinRoomRecordBean("旧名字", again, ""))
        Hawk.put("key_join_room_recode", old)
        logIn("小李")
        val main = startMain()

        tap(row(main, "一号样板间"))
        assertEquals("小李", shadowOf(main).nextStartedActivity.getStringExtra("key_user_nickname"))
        assertEquals(30, history().size)
        assertEquals(first, history().first().liveId)
        // The oldest one made room.
        assertEquals(100000028, history().last().liveId)

        tap(row(main, "二号样板间"))
        assertEquals(listOf(again, first), history().take(2).map { it.liveId })
        assertEquals("二号样板间", history().first().roomName)
        assertEquals(30, history().size)
    }

    @Test
    fun theShareIconSharesTheRoomPageToWeChatAndCopyLinkPutsItOnTheClipboard() {
        val liveId = recommendedRoom("湖景样板间")
        val main = startMain()
        val share = row(main, "湖景样板间").findViewById<View>(R.id.iv_share)

        tap(share)
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.ll_wx_friend))
        val shared = ShareAction.SHARED.single()
        assertEquals(SHARE_MEDIA.WEIXIN, shared.platform)
        assertEquals(Constants.URL_ROOM(liveId), shared.media.url)
        assertEquals(main.getString(R.string.share_room_message, "主播甲"), shared.media.title)
        assertEquals("湖景样板间\n" + main.getString(R.string.room_number, liveId.toString().getSpaceText()), shared.media.description)
        // No cover: the app's logo is the thumb.
        assertEquals(R.mipmap.logo, shared.media.thumb.resId)

        tap(share)
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.ll_copy_link))
        val clipboard = main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(
            main.getString(R.string.share_room_copy_link, "主播甲", liveId.toString().getSpaceText(), "湖景样板间", Constants.URL_ROOM(liveId)),
            clipboard.primaryClip!!.getItemAt(0).text.toString()
        )
        assertEquals(1, ShareAction.SHARED.size)
    }


    @Test
    fun aRoomWithACoverSharesItsCoverAsTheThumb() {
        // The host adds a pano to the room; its thumb becomes the room's cover.
        val host = logIn("主播乙")
        val liveId = TestServer.server.addTimelineRoom(host.token, "带封面的样板间")
        val room = call<List<RoomBean>> { RoomRepository.INSTANCE.getRooms(it) }.single { it.liveId == liveId }
        call<Any> { ProductRepository.INSTANCE.createProduct("客厅", 0, "7bX2kQ9mVa1", room.id, it) }
        Hawk.deleteAll()
        val main = startMain()

        tap(row(main, "带封面的样板间").findViewById(R.id.iv_share))
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.ll_wx_circle))
        val shared = ShareAction.SHARED.single()
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, shared.platform)
        assertEquals(TestServer.server.baseUrl + "media/oms/panos/7bX2kQ9mVa1/thumb.jpg", shared.media.thumb.url)
    }
}
