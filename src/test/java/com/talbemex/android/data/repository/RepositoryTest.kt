package com.talbemex.android.data.repository

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.orhanobut.hawk.Hawk
import com.talbemex.android.TestServer
import com.talbemex.android.baselib.data.listener.IBaseApiResultListener
import com.talbemex.android.baselib.data.listener.IBaseUserApiResultListener
import com.talbemex.android.baselib.data.protocol.BaseResult
import com.talbemex.android.baselib.data.repository.BaseRepository
import com.talbemex.android.bean.PlaybackBean
import com.talbemex.android.bean.PlaybackDataBean
import com.talbemex.android.bean.PlaybackUptokenBean
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.bean.RoomPlaybackBean
import com.talbemex.android.bean.UserBean
import com.talbemex.android.data.listener.ILoginApiResultListener
import com.talbemex.android.util.HawkUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream

@RunWith(RobolectricTestRunner::class)
class RepositoryTest {

    /** Records the first callback; a second one fails the test. */
    open class Rec : IBaseApiResultListener {
        var what: String? = null
        var value: Any? = null
        protected fun got(w: String, v: Any? = null) {
            if (what != null) throw AssertionError("$w after $what")
            what = w
            value = v
        }
        override fun successful(result: Any) = got("successful", result)
        override fun failed(failedMsg: String) = got("failed", failedMsg)
        override fun error() = got("error")
        override fun noNet() = got("noNet")
    }

    class UserRec : Rec(), IBaseUserApiResultListener {
        override fun loginFailure() = got("loginFailure")
    }

    class LoginRec : Rec(), ILoginApiResultListener {
        override fun getNeedCaptchaResult(result: BaseResult<UserBean>) = got("captcha", result)
    }

    /** Runs a repository call and idles the main looper until its callback arrives (10 s at most). */
    private fun <L : Rec> call(listener: L, start: (L) -> Unit): L {
        start(listener)
        val end = System.currentTimeMillis() + 10_000
        while (listener.what == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertNotNull("no callback", listener.what)
        return listener
    }

    private inline fun <reified T> ok(listener: Rec): T {
        assertEquals("successful", listener.what)
        return listener.value as T
    }

    private fun mobile() = "139" + (10_000_000..99_999_999).random()

    private fun logIn(token: String) = Hawk.put(HawkUtil.KEY_LOCAL_USER, UserBean(0, "主播", mobile(), 0, 1, null, token))

    @Before
    fun setUp() {
        TestServer.server
        Hawk.deleteAll()
    }

    @Test
    fun loginHandsOnTheUserAndACreatedRoomIsListed() {
        val mobile = mobile()
        TestServer.server.addUser(mobile, "secret1", "小王")
        val user = ok<UserBean>(call(LoginRec()) { UserRepository.INSTANCE.login(mobile, "secret1", "", it) })
        assertEquals(mobile, user.mobile)

        logIn(user.token)
        val room = ok<RoomBean>(call(UserRec()) { RoomRepository.INSTANCE.createRoom("样板间", "小王", it) })
        val rooms = ok<List<RoomBean>>(call(UserRec()) { RoomRepository.INSTANCE.getRooms(it) })
        assertEquals(listOf("样板间"), rooms.filter { it.id == room.id }.map { it.name })
    }

    @Test
    fun aRefusalHandsOnTheServerMessageOrTheFallback() {
        val mobile = mobile()
        TestServer.server.addUser(mobile, "secret1", "小王")
        val login = call(LoginRec()) { UserRepository.INSTANCE.login(mobile, "wrong", "", it) }
        assertEquals("手机号或密码错误", (login.value as BaseResult<*>).message)
        assertEquals("captcha", login.what)

        val live = call(Rec()) { LiveRepository.INSTANCE.getLiveInfo(1, "", it) }
        assertEquals("failed" to "房间不存在", live.what to live.value)

        val empty = Rec()
        with(BaseRepository) { empty.onHttpSuccess(BaseResult(0, "", Any())) }
        assertEquals("failed" to "失败", empty.what to empty.value)
    }

    @Test
    fun anUnknownTokenLogsOutOnUserCallsButIsAnErrorOnPublicOnes() {
        logIn("unknown-token")
        assertEquals("loginFailure", call(UserRec()) { RoomRepository.INSTANCE.getRooms(it) }.what)
        assertEquals("error", call(Rec()) { PlaybackRepository.INSTANCE.getPlaybackUptoken("1.gz", it) }.what)
    }

    @Test
    fun offlineReportsNoNetBeforeAnythingElse() {
        logIn("unknown-token")
        val cm = ApplicationProvider.getApplicationContext<Context>().getSystemService(Context.CONNECTIVITY_SERVICE)
        shadowOf(cm as ConnectivityManager).setActiveNetworkInfo(null)
        assertEquals("noNet", call(UserRec()) { RoomRepository.INSTANCE.getRooms(it) }.what)
    }

    @Test
    fun aRecordingUploadedToQiniuIsWhatTheViewerDownloads() {
        logIn(TestServer.server.addUser(mobile(), "secret1", "小王"))
        val room = ok<RoomBean>(call(UserRec()) { RoomRepository.INSTANCE.createRoom("回放间", "小王", it) })
        val id = ok<RoomPlaybackBean>(call(UserRec()) {
            RoomRepository.INSTANCE.updateLiveStatus(room.id, 1, null, true, null, null, it)
        }).playbackId!!
        val token = ok<List<PlaybackUptokenBean>>(call(Rec()) { PlaybackRepository.INSTANCE.getPlaybackUptoken("$id.gz", it) })[0].token
        val gz = ByteArrayOutputStream().also { out ->
            GZIPOutputStream(out).use { it.write("""{"liveData":{"name":"回放间"},"playbackData":{"commands":[]}}""".toByteArray()) }
        }.toByteArray()
        val key = ok<String>(call(Rec()) { PlaybackRepository.INSTANCE.uploadPlaybackData(gz, "$id.gz", token, it) })
        call(UserRec()) { RoomRepository.INSTANCE.updateLiveStatus(room.id, 2, 0, null, id, key, it) }
        call(Rec()) { PlaybackRepository.INSTANCE.getPlaybackComplete(id, it) }

        val playback = ok<PlaybackBean>(call(Rec()) { LiveRepository.INSTANCE.getPlaybackByLiveId(room.liveId, "", it) })
        val data = ok<PlaybackDataBean>(call(Rec()) { LiveRepository.INSTANCE.getPlaybackData(playback.dataUrl, it) })
        assertEquals("回放间", data.liveData.name)
        assertTrue(data.playbackData.commands.isEmpty())
    }
}
