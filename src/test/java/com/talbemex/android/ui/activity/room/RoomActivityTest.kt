package com.talbemex.android.ui.activity.room

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.talbemex.android.R
import com.talbemex.android.TestServer
import com.talbemex.android.baselib.widget.EditView
import com.talbemex.android.baselib.widget.PanoView
import com.talbemex.android.baselib.widget.js.JsCallbackFunction
import com.talbemex.android.bean.LiveChatMsgBean
import com.talbemex.android.bean.PlaybackBean
import com.talbemex.android.bean.RoomImMsgBean
import com.talbemex.android.data.repository.PlaybackRepository
import com.talbemex.android.data.repository.RoomRepository
import com.talbemex.android.event.RoomAuthorizeEvent
import com.talbemex.android.ext.ImMsgExt
import com.talbemex.android.ui.activity.album.AlbumFixture
import com.talbemex.android.ui.fragment.room.RoomMemberInfoFragment
import com.talbemex.android.ui.fragment.room.RoomMembersFragment
import com.talbemex.android.util.UserUtil
import com.tencent.imsdk.v2.V2TIMManager
import com.umeng.socialize.ShareAction
import kotlinx.android.synthetic.main.activity_room.*
import okhttp3.OkHttpClient
import okhttp3.Request
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.zip.GZIPInputStream

@RunWith(RobolectricTestRunner::class)
class RoomActivityTest : LiveRoomFixture() {

    @Test
    fun goingLiveSignsIntoImOpensTheGroupAndAudioRoomAndSetsTheRoomLive() {
        val guest = newGuest("guest-1", "小李")
        val activity = startRoom(enablePlayback = true)

        val liveId = "${room.liveId}"
        assertEquals(liveId, V2TIMManager.getInstance().loginUser)
        assertEquals(listOf(liveId), V2TIMManager.getInstance().getGroupMemberIDs(liveId))
        assertEquals(1, serverRoom().status)
        // the mic turns on once the audio room is entered; a guest in the audio room sees the host there, talking
        assertTrue(activity.mic_check.isChecked)
        guest.join()
        assertTrue(guest.inAudioRoom.contains(liveId))
        assertEquals(true, guest.audioOn[liveId])
        assertEquals(View.VISIBLE, activity.rec_layout.visibility)
    }

    @Test
    fun aDeniedMicrophoneShowsTheQuitDialog() {
        val activity = startRoom(micAllowed = false)
        activity.onRequestPermissionsResult(1, arrayOf(Manifest.permission.RECORD_AUDIO), intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        assertEquals(activity.getString(R.string.room_permission_error_text), latestDialog().title())
        latestDialog().confirm()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theTimerPromptsAt50_57And59MinutesAndEndsTheRoomAt60() {
        val activity = startRoom()
        val task = RoomActivityTimerTask(activity)
        for ((minute, left) in listOf(50 to 10, 57 to 3, 59 to 1)) {
            activity.mTime = minute * 60 - 1
            task.run()
            assertEquals(activity.getString(R.string.room_time_prompt, left), activity.prompt_text.text.toString())
            assertEquals(View.VISIBLE, activity.prompt_text.visibility)
        }
        activity.mTime = 3599
        task.run()
        assertEquals(activity.getString(R.string.room_dialog_expired_title), latestDialog().title())
        latestDialog().confirm()
        waitUntil("the room to end") { serverRoom().status == 2 }
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theMicTogglesLocalAudioAndChatTextGoesToTheGroup() {
        val activity = startRoom()
        val host = "${room.liveId}"
        val guest = newGuest("guest-1", "小李").join()
        assertEquals(true, guest.audioOn[host])
        tap(activity.mic_check)
        assertEquals(false, guest.audioOn[host])
        assertEquals(activity.getString(R.string.room_mic_is_off), activity.mic_prompt_text.text.toString())
        tap(activity.mic_check)
        assertEquals(true, guest.audioOn[host])

        tap(activity.chat_text)
        assertEquals(View.VISIBLE, activity.chat_edit_layout.visibility)
        send(activity.chat_edit, "   ")
        send(activity.chat_edit, "大家好")
        val chats = guest.got(0, 15).map { Gson().fromJson(it.payload[0].toString(), LiveChatMsgBean::class.java) }
        assertEquals(listOf(LiveChatMsgBean("小王", "大家好")), chats)
        assertEquals("", activity.chat_edit.text.toString())
        assertEquals(1, activity.chat_list.adapter!!.itemCount)
    }

    @Test
    fun sceneHotspotAndMapActionsOfThePanoramaAreSentToTheGroupAndKept() {
        val activity = startRoom()
        val guest = newGuest("guest-1", "小李").join()
        val js = panoJs(activity)

        js.krpReadyCallback()
        js.krpHotspotClickCallback("hs2") // a link hotspot opens
        js.krpHotspotClickCallback("hs1") // a scene-switch hotspot: the link closes and scene 2 loads
        js.krpSendCommandCallback("""{"type":1,"action":3,"to":"","payload":[]}""") // the map opens
        idle()

        assertEquals(listOf(listOf(pano.id, 1), listOf(pano.id, 2)), guest.got(0, 0).map { ints(it) })
        assertEquals(listOf("hs2"), guest.got(1, 8).map { it.payload[0] })
        assertEquals(1, guest.got(1, 9).size)
        assertEquals(1, guest.got(1, 3).size)
        val kept = ImMsgExt.imMsgList.map { it.type to it.action }
        assertTrue(kept.containsAll(listOf(0 to 0, 1 to 8, 1 to 9, 1 to 3)))
        assertEquals(View.VISIBLE, activity.content_layout.visibility)
    }

    @Test
    fun markModeIsRefusedOnAnAlbumAndInFreeMode() {
        var activity = startRoom()
        tap(activity.mark_check)
        assertTrue(activity.mark_check.isChecked)
        assertEquals(activity.getString(R.string.room_mark_is_on), activity.mark_prompt_text.text.toString())
        tap(activity.mark_check)

        tap(activity.host_text)
        tap(sheet<DialogFragment>(activity, "tag_room_host_settings_dialog").requireView().findViewById<SwitchCompat>(R.id.free_operation_switch))
        assertTrue(activity.isFreeMode)
        tap(activity.mark_check)
        assertFalse(activity.mark_check.isChecked)
        assertEquals(activity.getString(R.string.room_free_mode_cannot_mark), activity.mark_unclick_prompt_text.text.toString())
        assertEquals(View.VISIBLE, activity.mark_unclick_prompt_text.visibility)
        activity.finish()

        call<Any> { RoomRepository.INSTANCE.editRoom(defaultGoodsId = album.id, roomId = room.id, listener = it) }
        activity = startRoom(bean = serverRoom())
        assertEquals(View.VISIBLE, activity.album_layout.visibility)
        tap(activity.mark_check)
        assertFalse(activity.mark_check.isChecked)
        assertEquals(activity.getString(R.string.room_album_cannot_mark), activity.mark_unclick_prompt_text.text.toString())
    }

    @Test
    fun pickingAnotherProductLoadsItAndSendsTheLoadMessage() {
        AlbumFixture.token = UserUtil.getToken()
        val photo = AlbumFixture.photo(album.id, "a.jpg")
        val activity = startRoom()
        val guest = newGuest("guest-1", "小李").join()
        tap(activity.product_layout)
        val sheet = sheet<DialogFragment>(activity, "tag_room_goods_dialog")
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil("the products") { list.adapter?.itemCount == 2 && list.childCount == 2 }
        tap(rowWithText(list, album.name))

        assertEquals(album.name, activity.product_name_text.text.toString())
        assertEquals(View.VISIBLE, activity.album_layout.visibility)
        assertEquals(View.GONE, activity.pano_view.visibility)
        assertEquals(listOf(album.id), guest.got(0, 0).map { (it.payload[0] as Number).toInt() })
        assertEquals(1, guest.got(2, 1).size) // no image is open in the album

        // opening its photo shows it to the guests by its URL on the stand-in
        val photos = activity.findViewById<RecyclerView>(R.id.album_recycler_view)
        waitUntil("the album's photo") { photos.childCount == 1 }
        tap(photos.getChildAt(0))
        waitUntil("the photo message") { guest.got(2, 0).isNotEmpty() }
        assertEquals(setOf(TestServer.server.baseUrl + "media/" + photo.url), guest.got(2, 0).map { it.payload[0] }.toSet())
    }

    @Test
    fun muteAllOpenOrCloseOneMicAndKickOutAreSentToTheGroup() {
        val activity = startRoom()
        val guest = newGuest("guest-1", "小李").join()
        waitUntil("the member") { activity.user_count_text.text == activity.getString(R.string.room_user_count, 1) }

        tap(activity.user_count_text)
        val sheet = sheet<DialogFragment>(activity, "tag_room_members_dialog")
        val members = child<RoomMembersFragment>(sheet)
        tap(members.requireView().findViewById(R.id.mute_all_text))
        latestDialog().confirm()
        assertEquals(1, guest.got(0, 4).size)

        fun memberInfo(): View {
            val list = members.requireView().findViewById<RecyclerView>(R.id.recycler_view)
            waitUntil("the member row") { list.childCount == 1 }
            tap(list.getChildAt(0))
            return child<RoomMemberInfoFragment>(sheet).requireView()
        }
        tap(memberInfo().findViewById(R.id.open_mic_text))
        latestDialog().confirm()
        assertEquals(listOf("guest-1"), guest.got(0, 3).map { it.to })

        guest.rtc.startLocalAudio() // the member accepts and opens the mic
        idle()
        tap(memberInfo().findViewById(R.id.close_mic_text))
        assertEquals(listOf("", "guest-1"), guest.got(0, 4).map { it.to })

        tap(memberInfo().findViewById(R.id.kick_out_text))
        latestDialog().confirm()
        assertEquals(listOf("guest-1"), guest.got(0, 1).map { it.to })
    }

    @Test
    fun authorizingAMemberSendsAllowControlAndFreeModeIsGuarded() {
        val activity = startRoom()
        val guest = newGuest("guest-1", "小李").join()
        waitUntil("the member") { activity.user_count_text.text == activity.getString(R.string.room_user_count, 1) }
        tap(activity.host_text)
        val view = sheet<DialogFragment>(activity, "tag_room_host_settings_dialog").requireView()
        val list = view.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil("the member row") { list.childCount == 1 }
        val authorize = { tap(list.getChildAt(0).findViewById(R.id.authorize_text)) }

        authorize()
        latestDialog().confirm()
        assertEquals(listOf(listOf("guest-1")), guest.got(0, 19).map { it.payload })
        assertEquals("guest-1", activity.mAuthorizeUserId)
        assertEquals(View.VISIBLE, activity.host_authorize_layout.visibility)

        val freeMode = view.findViewById<SwitchCompat>(R.id.free_operation_switch)
        tap(freeMode)
        assertFalse(activity.isFreeMode) // asked first
        latestDialog().confirm()
        assertTrue(activity.isFreeMode)
        assertEquals("", activity.mAuthorizeUserId)
        assertEquals(1, guest.got(0, 20).size)

        authorize()
        assertEquals("请先关闭自由模式后，再进行授权", latestDialog().title())
        assertEquals(1, guest.got(0, 19).size)
    }

    @Test
    fun sharingWithAnEditedTitleSavesItOnTheRoomAndHandsItToWeChat() {
        val activity = startRoom()
        tap(activity.more_layout)
        tap(latestDialog().findViewById<LinearLayout>(R.id.ly_content).getChildAt(0)) // share
        val share = latestDialog()
        share.findViewById<EditView>(R.id.title_edit).text = "来看样板间"
        share.findViewById<EditText>(R.id.content_edit).setText("三居室，朝南")
        tap(share.findViewById<LinearLayout>(R.id.ly_content).getChildAt(0)) // WeChat friend

        val shared = ShareAction.SHARED.single().media
        assertEquals("来看样板间" to "三居室，朝南", shared.title to shared.description)
        waitUntil("the room to be saved") { serverRoom().sharedTitle == "来看样板间" }
        assertEquals("三居室，朝南", serverRoom().sharedDescription)
    }

    @Test
    fun endingWithoutRecordingSetsStatus2AndFinishes() {
        val activity = startRoom()
        val guest = newGuest("guest-1", "小李").join()
        tap(activity.close_img)
        assertEquals(activity.getString(R.string.room_dialog_close_title), latestDialog().title())
        latestDialog().confirm()
        assertTrue(activity.isFinishing)
        assertEquals(1, guest.got(0, -1).size)
        waitUntil("the room to end") { serverRoom().status == 2 }
    }

    @Test
    fun endingWithRecordingUploadsItAndThePlaybackBecomesCompleteAndListed() {
        val (activity, turns) = recordLive()
        assertEquals(2, serverRoom().status)

        val playback = call<List<PlaybackBean>> { PlaybackRepository.INSTANCE.getPlayBackList(room.id, it) }.single()
        val data = OkHttpClient().newCall(Request.Builder().url(playback.dataUrl).build()).execute().body!!.bytes()
        val json = JsonParser.parseString(GZIPInputStream(data.inputStream()).reader().readText()).asJsonObject
        val products = json.getAsJsonObject("liveData").getAsJsonArray("products").map { it.asJsonObject.get("id").asInt }
        assertEquals(setOf(pano.id, album.id), products.toSet())
        val commands = json.getAsJsonObject("playbackData").getAsJsonArray("commands").map { Gson().fromJson(it, RoomImMsgBean::class.java) }
        assertTrue(commands.containsAll(turns))
        assertTrue(turns[1].offsetTime - turns[0].offsetTime >= 3)
        // the audio: the stand-in's recording of the audio room, as long as the live, which holds the turns
        assertEquals(TestServer.server.baseUrl + "media/${playback.id}.wav", playback.audioUrl)
        assertEquals(playback.duration.toInt(), wavSeconds(playback.audioUrl))
        assertTrue(playback.duration > turns[1].offsetTime)

        // to the playback manager, whose row plays the live along its audio
        tap(latestDialog().findViewById(R.id.cancel_text))
        assertTrue(activity.isFinishing)
        val manager = open<PlayBackManagerActiviiy>(GuestKit.startedActivity(activity, PlayBackManagerActiviiy::class.java))
        waitUntil("the playback listed") { manager.mItems.map { it.id } == listOf(playback.id) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        tap(manager.findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(0)!!.itemView)
        playsAlongItsAudio(GuestKit.startedActivity(manager, LivePlaybackActivity::class.java), playback, turns)
    }

    @Test
    fun onlyTheAuthorizedMembersPanoramaMessagesAreFollowedAndKept() {
        val activity = startRoom()
        val member = newGuest("guest-1", "小李").join()
        val other = newGuest("guest-2", "小张").join()
        waitUntil("the members") { activity.user_count_text.text == activity.getString(R.string.room_user_count, 2) }
        EventBus.getDefault().post(RoomAuthorizeEvent("guest-1", "小李", true)) // as the host settings panel does
        idle()
        val toScene2 = Gson().toJson(RoomImMsgBean(0, 0, "", arrayListOf(pano.id, 2)))
        val followed = { ImMsgExt.imMsgList.any { it.type == 0 && it.action == 0 && it.payload.map { p -> (p as Number).toInt() } == listOf(pano.id, 2) } }

        other.im.sendGroupTextMessage(toScene2, "${room.liveId}", 1, null)
        idle()
        assertFalse(followed())
        member.im.sendGroupTextMessage(toScene2, "${room.liveId}", 1, null)
        idle()
        assertTrue(followed())
        val panoView = (activity.pano_view.getChildAt(0) as ViewGroup).findViewById<PanoView>(R.id.pano_view)
        assertTrue(shadowOf(panoView.view as android.webkit.WebView).lastEvaluatedJavascript.startsWith("loadXml("))

        // everyone's chat is shown
        other.im.sendGroupTextMessage(Gson().toJson(RoomImMsgBean(0, 15, "", arrayListOf(Gson().toJson(LiveChatMsgBean("小张", "你好"))))), "${room.liveId}", 1, null)
        idle()
        assertEquals(1, activity.chat_list.adapter!!.itemCount)
    }

    private fun send(edit: EditText, text: String) {
        edit.setText(text)
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND)
        idle()
    }

    /** The krpano page's bridge into the app: the test plays the web view's part through it. */
    private fun panoJs(activity: RoomActivity): JsCallbackFunction {
        val panoView = (activity.pano_view.getChildAt(0) as ViewGroup).findViewById<PanoView>(R.id.pano_view)
        return shadowOf(panoView.view as android.webkit.WebView).getJavascriptInterface(PanoView.JS_NAME) as JsCallbackFunction
    }

    private fun ints(msg: RoomImMsgBean) = msg.payload.map { (it as Number).toInt() }

    @Suppress("UNCHECKED_CAST")
    private fun <T : Fragment> sheet(activity: RoomActivity, tag: String): T {
        waitUntil(tag) { activity.supportFragmentManager.findFragmentByTag(tag)?.view != null }
        return activity.supportFragmentManager.findFragmentByTag(tag) as T
    }

    private inline fun <reified T : Fragment> child(parent: Fragment): T {
        waitUntil(T::class.java.simpleName) { parent.childFragmentManager.findFragmentByTag(T::class.java.name)?.view != null }
        return parent.childFragmentManager.findFragmentByTag(T::class.java.name) as T
    }

    private fun rowWithText(list: RecyclerView, text: String): View =
        (0 until list.childCount).map { list.getChildAt(it) }.single { it.findViewById<TextView>(R.id.name_text).text == text }
}
