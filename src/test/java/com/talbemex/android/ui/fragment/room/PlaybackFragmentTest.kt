package com.talbemex.android.ui.fragment.room

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.orhanobut.hawk.Hawk
import com.talbemex.android.R
import com.talbemex.android.TestServer
import com.talbemex.android.bean.PlaybackBean
import com.talbemex.android.bean.RoomImMsgBean
import com.talbemex.android.enums.LivePlaybackFromPageType
import com.talbemex.android.ui.activity.room.GuestKit.confirmDialog
import com.talbemex.android.ui.activity.room.GuestKit.dialogTitle
import com.talbemex.android.ui.activity.room.GuestKit.hostRoomWithContent
import com.talbemex.android.ui.activity.room.GuestKit.idleUntil
import com.talbemex.android.ui.activity.room.GuestKit.panoJs
import com.talbemex.android.ui.activity.room.GuestKit.panoScript
import com.talbemex.android.ui.activity.room.GuestKit.record
import com.talbemex.android.ui.activity.room.GuestKit.tap
import com.talbemex.android.ui.activity.room.LivePlaybackActivity
import com.talbemex.android.widget.PanoPreviewView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SpeedShadowMediaPlayer::class])
class PlaybackFragmentTest {

    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private val controllers = mutableListOf<ActivityController<LivePlaybackActivity>>()
    private val players = mutableListOf<SpeedShadowMediaPlayer>()

    @Before
    fun setUp() {
        TestServer.server
        Hawk.deleteAll()
        // Robolectric's player takes the audio's length from here: ten seconds
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10_000, 0) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow as SpeedShadowMediaPlayer }
    }

    @After
    fun tearDown() {
        controllers.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
    }

    private fun open(liveId: Int, type: LivePlaybackFromPageType, playback: PlaybackBean? = null): LivePlaybackActivity {
        val intent = Intent(app, LivePlaybackActivity::class.java)
            .putExtra("key_live_id", liveId)
            .putExtra("key_user_nickname", "小王")
            .putExtra("key_live_playback_from_page_type", type.type)
        if (playback != null) intent.putExtra("key_playback_data", playback)
        val controller = Robolectric.buildActivity(LivePlaybackActivity::class.java, intent).setup()
        controllers += controller
        return controller.get()
    }

    private fun LivePlaybackActivity.playback() = supportFragmentManager.fragments.filterIsInstance<PlaybackFragment>().single()

    private fun <T : View> PlaybackFragment.v(id: Int): T = requireView().findViewById(id)

    @Test
    fun aRecordedPlaybackPlaysItsAudioAndReplaysTheHostsCommandsInTime() {
        val (room, pano, album) = hostRoomWithContent("回放间")
        val recorded = record(room, listOf(
            RoomImMsgBean(0, 0, "", arrayListOf(pano.id), 0),
            RoomImMsgBean(1, 1, "", arrayListOf("lookto(1.0, 2.0, 90.0)"), 2),
            RoomImMsgBean(0, 0, "", arrayListOf(album.id), 4)
        ))
        // the host is offline and the room has a playback: the guest lands on it
        val activity = open(room.liveId, LivePlaybackFromPageType.TYPE_JOIN_ROOM)
        idleUntil { activity.supportFragmentManager.fragments.any { it is PlaybackFragment } }
        val playback = activity.playback()
        idleUntil { playback.v<TextView>(R.id.total_time_text).text.toString() == "00:10" }
        val preview = playback.v<PanoPreviewView>(R.id.pano_view)
        panoJs(preview).krpReadyCallback()
        idleUntil { true }
        // the stand-in's audio plays from the start, with the panorama shown
        assertEquals(DataSource.toDataSource(recorded.audioUrl), players.last().dataSource)
        assertEquals(ShadowMediaPlayer.State.STARTED, players.last().state)
        assertFalse(playback.v<CompoundButton>(R.id.play_check).isChecked)
        assertEquals(View.VISIBLE, preview.visibility)
        assertFalse(panoScript(preview).contains("lookto"))

        // two seconds in, the host's view turn replays; at four, the album opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        idleUntil { panoScript(preview) == "callKrpano(\"lookto(1.0, 2.0, 90.0)\")" }
        assertEquals(View.VISIBLE, preview.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        idleUntil { preview.visibility == View.GONE }
        assertEquals(View.VISIBLE, playback.v<View>(R.id.album_layout).visibility)

        // the speed: 1.25, 1.5, back to 1
        val speed = playback.v<TextView>(R.id.play_speed_text)
        val player = players.last()
        for ((row, rate, label) in listOf(Triple(R.id.ly_1_25, 1.25f, "1.25X"), Triple(R.id.ly_1_5, 1.5f, "1.5X"), Triple(R.id.ly_1, 1f, "1.0X"))) {
            tap(speed)
            tap(shadowOf(app).latestPopupWindow!!.contentView.findViewById(row))
            assertEquals(rate, player.params.speed)
            assertEquals(app.getString(R.string.playback_play_speed, label), speed.text.toString())
        }
    }

    @Test
    fun inManageModeAnEmptyDataOrAudioUrlShowsItsErrorAndClosesTheScreen() {
        val (room, pano, _) = hostRoomWithContent("回放间")
        val noAudio = record(room, listOf(RoomImMsgBean(0, 0, "", arrayListOf(pano.id), 0)), withAudio = false)

        val noData = open(room.liveId, LivePlaybackFromPageType.TYPE_PLAYBACK_MANAGE, noAudio.copy(dataUrl = ""))
        idleUntil { runCatching { dialogTitle() }.isSuccess }
        assertEquals(app.getString(R.string.playback_data_url_empty), dialogTitle())
        confirmDialog()
        assertTrue(noData.isFinishing)

        val silent = open(room.liveId, LivePlaybackFromPageType.TYPE_PLAYBACK_MANAGE, noAudio)
        idleUntil { runCatching { dialogTitle() == app.getString(R.string.playback_audio_url_empty) }.getOrDefault(false) }
        confirmDialog()
        assertTrue(silent.isFinishing)
    }

    @Test
    fun aGuestWhosePlaybackHasNoAudioGoesToTheLivePage() {
        val (room, pano, _) = hostRoomWithContent("回放间")
        record(room, listOf(RoomImMsgBean(0, 0, "", arrayListOf(pano.id), 0)), withAudio = false)
        val activity = open(room.liveId, LivePlaybackFromPageType.TYPE_JOIN_ROOM)
        idleUntil { activity.supportFragmentManager.fragments.any { it is LiveFragment && it.isSupportVisible } }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.switch_layout).visibility)
    }
}
