package com.talbemex.android.ui.activity.article

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.drakeet.multitype.MultiTypeAdapter
import com.orhanobut.hawk.Hawk
import com.talbemex.android.R
import com.talbemex.android.TestServer
import com.talbemex.android.UiDriver.all
import com.talbemex.android.UiDriver.logIn
import com.talbemex.android.UiDriver.openTab
import com.talbemex.android.UiDriver.start
import com.talbemex.android.UiDriver.tap
import com.talbemex.android.UiDriver.waitFor
import com.talbemex.android.bean.ArticlesBean.ArticleBean
import com.talbemex.android.bean.UmShareBean
import com.talbemex.android.ext.TAG_SHARE_COPY_LINK
import com.talbemex.android.ext.TAG_SHARE_WX_FRIEND
import com.talbemex.android.ext.getCompressionImgUrl
import com.talbemex.android.ui.activity.main.MainActivity
import com.talbemex.android.ui.fragment.msg.MsgFragment
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.activity_article.*
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.fragment_msg.view.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ArticleActivityTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun setUp() {
        TestServer.server
        Hawk.deleteAll()
        ShareAction.SHARED.clear()
    }

    @Test
    fun anArticleFromTheMsgTabOpensWithTheAppsUserAgentAndSharesToWeChatAndTheClipboard() {
        logIn()
        val main = start<MainActivity>(Intent(context, MainActivity::class.java))
        openTab(main, 2)
        val list = main.supportFragmentManager.fragments.filterIsInstance<MsgFragment>().single().requireView().recycler_view
        waitFor("the articles") { list.childCount > 0 }
        val article = (list.adapter as MultiTypeAdapter).items[0] as ArticleBean

        tap(list.getChildAt(0))
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ArticleActivity::class.java.name, intent.component!!.className)
        val page = start<ArticleActivity>(intent)
        val web = page.web_view.view as android.webkit.WebView
        assertEquals(article.title, page.top_view.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(article.url, shadowOf(web).lastLoadedUrl)
        assertTrue(web.settings.userAgentString, web.settings.userAgentString.endsWith(" TalbeMexAppForAndroid "))

        tap(page.top_view.findViewById(R.id.tv_right))
        tap(all(ShadowDialog.getLatestDialog().window!!.decorView).single { it.tag == TAG_SHARE_WX_FRIEND })
        val shared = ShareAction.SHARED.single()
        assertEquals(SHARE_MEDIA.WEIXIN, shared.platform)
        assertEquals(article.url to article.title, shared.media.url to shared.media.title)
        assertEquals(article.description, shared.media.description)
        val bean = intent.getSerializableExtra("key_umshare_data") as UmShareBean
        assertEquals(bean.imageUrl.getCompressionImgUrl(), shared.media.thumb.url)

        tap(page.top_view.findViewById(R.id.tv_right))
        tap(all(ShadowDialog.getLatestDialog().window!!.decorView).single { it.tag == TAG_SHARE_COPY_LINK })
        val clipboard = page.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("${article.title}-${page.getString(R.string.app_name)}\n${article.url}", clipboard.primaryClip!!.getItemAt(0).text.toString())
        val confirm = all(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<TextView>().map { it.text.toString() }
        assertTrue(confirm.toString(), page.getString(R.string.article_copy_success_prompt) in confirm)
    }
}
