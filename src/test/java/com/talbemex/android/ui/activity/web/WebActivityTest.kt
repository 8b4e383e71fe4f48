package com.talbemex.android.ui.activity.web

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.orhanobut.hawk.Hawk
import com.talbemex.android.R
import com.talbemex.android.TestServer
import com.talbemex.android.UiDriver.all
import com.talbemex.android.UiDriver.logIn
import com.talbemex.android.UiDriver.openTab
import com.talbemex.android.UiDriver.start
import com.talbemex.android.UiDriver.tap
import com.talbemex.android.baselib.common.Constants
import com.talbemex.android.bean.UmShareBean
import com.talbemex.android.ext.TAG_SHARE_COPY_LINK
import com.talbemex.android.ext.TAG_SHARE_WX_FRIEND
import com.talbemex.android.ui.activity.main.MainActivity
import com.talbemex.android.ui.fragment.mine.MineFragment
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.activity_web.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWebView

@RunWith(RobolectricTestRunner::class)
class WebActivityTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun setUp() {
        TestServer.server
        Hawk.deleteAll()
        ShareAction.SHARED.clear()
    }

    private fun open(bean: UmShareBean): WebActivity =
        start(Intent(context, WebActivity::class.java).putExtra("key_umshare_data", bean))

    /** The system WebView the X5 view runs on when there is no X5 core (always so here). */
    private fun WebActivity.page(): ShadowWebView = shadowOf(web_view.view as android.webkit.WebView)

    private fun WebActivity.title() = tb_view.findViewById<TextView>(R.id.tv_title).text.toString()

    /** The page comes in; the loading view shows until it has. */
    private fun WebActivity.load() {
        val view = web_view.view as android.webkit.WebView
        page().webViewClient.onPageStarted(view, page().lastLoadedUrl, null)
        assertEquals(View.VISIBLE, empty_view.visibility)
        page().webViewClient.onPageFinished(view, page().lastLoadedUrl)
        assertEquals(View.GONE, empty_view.visibility)
    }

    /** A tap on a link in the page: the page's client decides where it goes. */
    private fun WebActivity.follow(url: String) =
        assertTrue(page().webViewClient.shouldOverrideUrlLoading(web_view.view as android.webkit.WebView, url))

    @Test
    fun theAgreementPrivacyAndGuideOpenFromMineInWebActivityWithTheirTitles() {
        logIn()
        val main = start<MainActivity>(Intent(context, MainActivity::class.java))
        openTab(main, 3)
        assertEquals(3, main.view_pager.currentItem)
        val mine = main.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single().requireView()
        val pages = listOf(
            Triple(R.id.agreement_layout, R.string.user_agreement, Constants.URL_AGREEMENT_ARTICLE),
            Triple(R.id.privacy_layout, R.string.privacy_policy, Constants.URL_PRIVACY_POLICY_ARTICLE),
            Triple(R.id.guide_layout, R.string.operation_guide, Constants.URL_GUIDE_ARTICLE)
        )
        for ((row, title, url) in pages) {
            tap(mine.findViewById(row))
            val intent = shadowOf(main).nextStartedActivity
            assertEquals(WebActivity::class.java.name, intent.component!!.className)
            val web = start<WebActivity>(intent)
            assertEquals(main.getString(title), web.title())
            assertEquals(url, web.page().lastLoadedUrl)
            web.load()
        }
    }

    @Test
    fun linksToTheTwoExternalHostsLeaveTheAppAndOthersStayInThePage() {
        val web = open(UmShareBean("房间", Constants.URL_ROOM(123456789)))
        for (url in listOf("https://test-geo.panorama.example/s/1", "https://pano-geo.panorama.example/s/2")) {
            web.follow(url)
            val intent = shadowOf(web).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW to Uri.parse(url), intent.action to intent.data)
        }
        web.follow(Constants.URL_GUIDE_ARTICLE)
        assertEquals(Constants.URL_GUIDE_ARTICLE, web.page().lastLoadedUrl)
        assertNull(shadowOf(web).nextStartedActivity)
        // A non-http link goes nowhere outside a pano page ...
        web.follow("weixin://dl/chat")
        assertNull(shadowOf(web).nextStartedActivity)
        assertEquals(Constants.URL_GUIDE_ARTICLE, web.page().lastLoadedUrl)

        // ... and to the app that handles it on one.
        val pano = open(UmShareBean("全景", Constants.URL_PANO("7bX2kQ9mVa1")))
        pano.follow("weixin://dl/chat")
        assertEquals(Uri.parse("weixin://dl/chat"), shadowOf(pano).nextStartedActivity.data)
    }

    @Test
    fun sharingAPageSendsItToWeChatOrCopiesItsTitleAndLink() {
        val web = open(UmShareBean("用户协议", Constants.URL_AGREEMENT_ARTICLE))

        tap(web.tb_view.findViewById(R.id.tv_right))
        tap(all(ShadowDialog.getLatestDialog().window!!.decorView).single { it.tag == TAG_SHARE_WX_FRIEND })
        val shared = ShareAction.SHARED.single()
        assertEquals(SHARE_MEDIA.WEIXIN, shared.platform)
        assertEquals(Constants.URL_AGREEMENT_ARTICLE, shared.media.url)
        assertEquals("用户协议", shared.media.title)
        // No description or image: the link is the description and the logo the thumb.
        assertEquals(Constants.URL_AGREEMENT_ARTICLE, shared.media.description)
        assertEquals(R.mipmap.logo, shared.media.thumb.resId)

        tap(web.tb_view.findViewById(R.id.tv_right))
        tap(all(ShadowDialog.getLatestDialog().window!!.decorView).single { it.tag == TAG_SHARE_COPY_LINK })
        val clipboard = web.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("用户协议\n" + Constants.URL_AGREEMENT_ARTICLE, clipboard.primaryClip!!.getItemAt(0).text.toString())
        val confirm = all(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<TextView>().map { it.text.toString() }
        assertTrue(confirm.toString(), web.getString(R.string.text_copy_link_success_title) in confirm)
    }

    @Test
    fun aPageOpenedWithoutATitleTakesThePagesOwnAndSharesUnderIt() {
        val web = open(UmShareBean("", Constants.URL_GUIDE_ARTICLE))
        web.load()
        val title = web.web_view.title
        assertTrue(title.isNotBlank())
        assertEquals(title, web.title())

        tap(web.tb_view.findViewById(R.id.tv_right))
        tap(all(ShadowDialog.getLatestDialog().window!!.decorView).single { it.tag == TAG_SHARE_WX_FRIEND })
        assertEquals(title, ShareAction.SHARED.single().media.title)
    }

    @Test
    fun backStepsThroughThePagesBeforeClosing() {
        val web = open(UmShareBean("用户协议", Constants.URL_AGREEMENT_ARTICLE))
        web.page().setCanGoBack(true)
        web.onBackPressed()
        assertEquals(1, web.page().goBackInvocations)
        assertFalse(web.isFinishing)

        web.page().setCanGoBack(false)
        web.onBackPressed()
        assertTrue(web.isFinishing)
    }
}
