package com.talbemex.android.ui.activity.main

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.orhanobut.hawk.Hawk
import com.talbemex.android.R
import com.talbemex.android.TestServer
import com.talbemex.android.baselib.base.AppManager
import com.talbemex.android.baselib.common.Constants
import com.talbemex.android.bean.UmShareBean
import com.talbemex.android.ui.activity.room.JoinRoomActivity
import com.talbemex.android.ui.activity.room.LivePlaybackActivity
import com.talbemex.android.ui.activity.room.RoomActivity
import com.talbemex.android.ui.activity.web.WebActivity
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
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LogoActivityTest {

    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    private val roomLink get() = Intent(Intent.ACTION_VIEW, Uri.parse("talbemex://room?liveId=123456789"))

    @Before
    fun setUp() {
        TestServer.server
        Hawk.deleteAll()
        AppManager.getInstance().activityStack.clear()
    }

    /** Starts the activity the manifest routes this intent to, as Android would, and checks it is LogoActivity. */
    private fun launch(intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)): LogoActivity {
        val info = app.packageManager.resolveActivity(intent.setPackage(app.packageName), 0)!!.activityInfo
        assertEquals(LogoActivity::class.java.name, info.name)
        return Robolectric.buildActivity(LogoActivity::class.java, intent.setClassName(app, info.name)).setup().get()
    }

    private fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    // QMUI's onClick drops taps closer than 200 ms to the last one, so time moves on before each tap.
    private fun tap(view: View) {
        idle(1000)
        view.performClick()
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun Activity.started() = shadowOf(this).nextStartedActivity?.component?.className

    @Test
    fun theFirstLaunchAsksForConsentAndAgreeingOpensTheMainScreen() {
        // Disagreeing closes the app and keeps nothing, so the next launch asks again.
        val first = launch()
        tap(dialog()!!.findViewById(R.id.cancel_text))
        assertTrue(first.isFinishing)
        assertFalse(Hawk.contains("key_privacy_policy"))
        assertNull(first.started())

        val second = launch()
        tap(dialog()!!.findViewById(R.id.confirm_text))
        assertTrue(Hawk.get<Boolean>("key_privacy_policy"))
        idle(900)
        assertNull(second.started())
        idle(100)
        assertEquals(MainActivity::class.java.name, second.started())
        assertTrue(second.isFinishing)

        // A later launch goes straight on.
        val third = launch()
        assertNull(dialog())
        idle(1000)
        assertEquals(MainActivity::class.java.name, third.started())
    }

    @Test
    fun theConsentMessageLinksTheAgreementAndThePrivacyPolicy() {
        val logo = launch()
        val message = dialog()!!.findViewById<FrameLayout>(R.id.custom_view).getChildAt(0) as TextView
        val text = message.text as Spanned
        for ((title, url) in listOf("《${logo.getString(R.string.app_name)}用户协议》" to Constants.URL_AGREEMENT_ARTICLE, "《隐私政策》" to Constants.URL_PRIVACY_POLICY_ARTICLE)) {
            val start = text.indexOf(title)
            val span = text.getSpans(start, start + 1, ClickableSpan::class.java).single()
            assertEquals(title, text.substring(text.getSpanStart(span), text.getSpanEnd(span)))
            span.onClick(message)
            val page = shadowOf(logo).nextStartedActivity
            assertEquals(WebActivity::class.java.name, page.component!!.className)
            assertEquals(url, (page.getSerializableExtra("key_umshare_data") as UmShareBean).url)
        }
    }

    @Test
    fun aRoomLinkOpensTheMainScreenAndThenJoinsTheRoom() {
        val logo = launch(roomLink)
        // Started intents come back newest first: JoinRoomActivity went on top of MainActivity.
        val join = shadowOf(logo).nextStartedActivity
        assertEquals(JoinRoomActivity::class.java.name, join.component!!.className)
        assertEquals("123456789", join.getStringExtra("key_live_id"))
        assertEquals(MainActivity::class.java.name, logo.started())
        assertTrue(logo.isFinishing)
    }

    @Test
    fun aRoomLinkIsRefusedWhileARoomOrAPlaybackIsOpen() {
        for (open in listOf(RoomActivity::class.java, LivePlaybackActivity::class.java)) {
            val screen = Robolectric.buildActivity(open).get()
            AppManager.getInstance().addActivity(screen)
            val logo = launch(roomLink)
            val dialog = dialog()!!
            assertEquals(app.getString(R.string.logo_dialog_cannot_join_room), dialog.findViewById<TextView>(R.id.title_text).text)
            assertNull(logo.started())
            tap(dialog.findViewById(R.id.confirm_text))
            assertTrue(logo.isFinishing)
            AppManager.getInstance().removeActivity(screen)
        }
    }
}
