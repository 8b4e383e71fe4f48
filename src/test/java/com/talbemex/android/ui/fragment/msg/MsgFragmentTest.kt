package com.talbemex.android.ui.fragment.msg

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.drakeet.multitype.MultiTypeAdapter
import com.orhanobut.hawk.Hawk
import com.talbemex.android.R
import com.talbemex.android.TestServer
import com.talbemex.android.UiDriver.logIn
import com.talbemex.android.UiDriver.openTab
import com.talbemex.android.UiDriver.start
import com.talbemex.android.UiDriver.swipeUp
import com.talbemex.android.UiDriver.tap
import com.talbemex.android.UiDriver.waitFor
import com.talbemex.android.bean.ArticlesBean.ArticleBean
import com.talbemex.android.ui.activity.main.MainActivity
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.fragment_msg.view.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MsgFragmentTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()

    /** Articles this test published on the stand-in, taken down again afterwards. */
    private val added = ArrayList<Int>()

    @Before
    fun setUp() {
        TestServer.server
        Hawk.deleteAll()
    }

    @After
    fun takeDown() {
        added.forEach { TestServer.server.removeArticle(it) }
    }

    /** The main screen on the Msg tab, logged in, once the first page is in. */
    private fun msgTab(): Pair<MainActivity, View> {
        logIn()
        val main = start<MainActivity>(Intent(context, MainActivity::class.java))
        openTab(main, 2)
        assertEquals(2, main.view_pager.currentItem)
        val msg = main.supportFragmentManager.fragments.filterIsInstance<MsgFragment>().single().requireView()
        waitFor("the articles") { articles(msg).isNotEmpty() }
        return main to msg
    }

    private fun articles(msg: View) = (msg.recycler_view.adapter as MultiTypeAdapter).items.map { (it as ArticleBean).title }

    /** Waits for the list to become [titles]. */
    private fun listed(msg: View, titles: List<String>) = waitFor("the list $titles") { articles(msg) == titles }

    /** The row on screen showing [title]. */
    private fun row(msg: View, title: String): View {
        val rv = msg.recycler_view
        rv.scrollToPosition(articles(msg).indexOf(title))
        var row: View? = null
        waitFor("the row of $title") {
            row = (0 until rv.childCount).map { rv.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.title_text).text == title }
            row != null
        }
        return row!!
    }

    /** Picks [title] in the category popup under the "choose" button. */
    private fun choose(msg: View, title: String) {
        tap(msg.choose_layout)
        val popup = shadowOf(context as Application).latestPopupWindow
        assertTrue(popup.isShowing)
        val list = popup.contentView as RecyclerView
        waitFor("the popup's rows") { list.childCount > 0 }
        tap((0 until list.childCount).map { list.getChildAt(it) }.single { it.findViewById<TextView>(R.id.title_text).text == title })
        assertFalse(popup.isShowing)
    }

    @Test
    fun theMsgTabListsArticlesNewestFirstAndACategoryListsOnlyItsOwn() {
        val (main, msg) = msgTab()
        val all = listOf("线上看房成为新常态", "如何设置直播回放", "三分钟开一场带看直播")
        listed(msg, all)
        // Seeing the list remembers the newest article (so the tab's dot stays off, MainActivityTest).
        assertEquals(1700500000L, Hawk.get<Long>("key_new_article_time"))
        // Three articles are one page: there is no more to load.
        assertFalse(msg.refresh_layout.autoLoadMore())

        choose(msg, "行业资讯")
        listed(msg, listOf("线上看房成为新常态"))
        assertEquals("行业资讯", msg.choose_text.text)

        choose(msg, main.getString(R.string.msg_all))
        listed(msg, all)

        // An article's category label picks that category too.
        tap(row(msg, "如何设置直播回放").findViewById(R.id.category_text))
        listed(msg, listOf("如何设置直播回放", "三分钟开一场带看直播"))
        assertEquals("使用教程", msg.choose_text.text)
    }

    @Test
    fun articlesComeThirtyAPageAndLoadingMoreAddsTheNextPage() {
        (1..30).forEach { added.add(TestServer.server.addArticle("旧文章$it", 2, 1600000000L - it)) }
        val (_, msg) = msgTab()
        waitFor("a full page") { articles(msg).size == 30 }
        assertEquals("旧文章27", articles(msg).last())

        // Scrolled to the end, a pull up loads the next page.
        msg.recycler_view.scrollToPosition(29)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        swipeUp(msg.refresh_layout)
        waitFor("the second page") { articles(msg).size == 33 }
        assertEquals(listOf("旧文章28", "旧文章29", "旧文章30"), articles(msg).takeLast(3))
        waitFor("the load to end") { !msg.refresh_layout.isLoading }
        assertFalse(msg.refresh_layout.autoLoadMore())
    }
}
