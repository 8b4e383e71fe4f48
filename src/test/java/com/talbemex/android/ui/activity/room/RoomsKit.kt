package com.talbemex.android.ui.activity.room

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.orhanobut.hawk.Hawk
import com.talbemex.android.R
import com.talbemex.android.TestServer
import com.talbemex.android.UiDriver
import com.talbemex.android.baselib.data.listener.IBaseUserApiResultListener
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.bean.RoomPlaybackBean
import com.talbemex.android.bean.UserBean
import com.talbemex.android.data.protocol.CreateAppointmentReq
import com.talbemex.android.data.repository.LiveRepository
import com.talbemex.android.data.repository.PlaybackRepository
import com.talbemex.android.data.repository.RoomRepository
import com.talbemex.android.bean.PlaybackUptokenBean
import com.talbemex.android.util.HawkUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.time.Duration
import java.util.zip.GZIPOutputStream

/**
 * Room-settings tests: a host logged in on the stand-in server, set up through the app's repositories as the
 * guest's and the recording's screens would, plus taps and dialogs.
 */
object RoomsKit {

    /** Registers a host on the stand-in and stores it as the logged-in user. */
    fun logIn() {
        val mobile = "139" + (10_000_000..99_999_999).random()
        val token = TestServer.server.addUser(mobile, "secret1", "主播")
        Hawk.put(HawkUtil.KEY_LOCAL_USER, UserBean(0, "主播", mobile, 0, 1, null, token))
    }

    /** Runs one repository call and waits for its answer, which must be a success. */
    fun <T> call(start: (IBaseUserApiResultListener) -> Unit): T = UiDriver.call(start)

    fun createRoom(name: String = "样板间"): RoomBean = call { RoomRepository.INSTANCE.createRoom(name, "主播", it) }

    fun room(id: Int): RoomBean = call { RoomRepository.INSTANCE.getRoom(id, it) }

    /** A guest books the room's next live from its share page. */
    fun appoint(room: RoomBean, name: String, mobile: String) {
        call<Any> { LiveRepository.INSTANCE.createAppointment(CreateAppointmentReq(room.liveId.toString(), name, mobile), it) }
    }

    /** One recorded session, as the host's live room makes it: start recording, upload the data, end, complete. */
    fun record(room: RoomBean): Long {
        val id = call<RoomPlaybackBean> { RoomRepository.INSTANCE.updateLiveStatus(room.id, 1, null, true, null, null, it) }.playbackId!!
        val token = call<List<PlaybackUptokenBean>> { PlaybackRepository.INSTANCE.getPlaybackUptoken("$id.gz", it) }[0].token
        val gz = ByteArrayOutputStream().also { out ->
            GZIPOutputStream(out).use { it.write("""{"liveData":{"name":"${room.name}"},"playbackData":{"commands":[]}}""".toByteArray()) }
        }.toByteArray()
        val key = call<String> { PlaybackRepository.INSTANCE.uploadPlaybackData(gz, "$id.gz", token, it) }
        call<Any> { RoomRepository.INSTANCE.updateLiveStatus(room.id, 2, 0, null, id, key, it) }
        call<Any> { PlaybackRepository.INSTANCE.getPlaybackComplete(id, it) }
        return id.toLong()
    }

    /** Lets the main looper run (answers from the stand-in arrive there) until the condition holds, 10 s at most. */
    fun idleUntil(condition: () -> Boolean) = UiDriver.idleUntil("the condition", condition)

    /** QMUI's onClick drops taps within 200 ms of the previous one, so time moves on first. */
    fun tap(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The dialog on screen, or null. */
    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    fun dialogTitle(): String {
        val d = dialog()
        assertNotNull("no dialog", d)
        return d!!.findViewById<TextView>(R.id.title_text).text.toString()
    }

    fun confirmDialog() = tap(dialog()!!.findViewById(R.id.confirm_text))

    fun cancelDialog() = tap(dialog()!!.findViewById(R.id.cancel_text))

    /** The activity started last, checked to be of the given class. */
    fun startedActivity(activity: Activity, cls: Class<*>) = shadowOf(activity).nextStartedActivity.also {
        assertEquals(cls.name, it.component!!.className)
    }
}
