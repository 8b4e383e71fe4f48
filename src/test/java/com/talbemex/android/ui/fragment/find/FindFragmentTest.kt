package com.talbemex.android.ui.fragment.find

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.orhanobut.hawk.Hawk
import com.talbemex.android.R
import com.talbemex.android.baselib.common.Constants
import com.talbemex.android.TestServer
import com.talbemex.android.baselib.base.AppManager
import com.talbemex.android.bean.AdBean
import com.talbemex.android.bean.FindBean
import com.talbemex.android.bean.UmShareBean
import com.talbemex.android.ui.activity.main.MainActivity
import com.talbemex.android.ui.activity.article.ArticleActivity
import com.talbemex.android.ui.activity.web.WebActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.youth.banner.Banner
import kotlinx.android.synthetic.main.fragment_find.view.*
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FindFragmentTest {

    private lateinit var controller: ActivityController<MainActivity>

    @Before
    fun setUp() {
        TestServer.server
        Hawk.deleteAll()
        AppManager.getInstance().activityStack.clear()
    }

    @After
    fun tearDown() = controller.pause().stop().destroy().let { }

    /** A host's 31 recorded, recommended rooms, newest last; returns their names. */
    private fun timeline(): List<String> {
        val token = TestServer.server.addUser("137" + (10_000_000..99_999_999).random(), "secret1", "老张")
        return (1..31).map { "推荐房间$it-${token.takeLast(6)}" }.onEach { TestServer.server.addTimelineRoom(token, it) }
    }

    /** Lets the stand-in's answers and the list's animations arrive on the main looper. */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        assertTrue("timed out", done())
    }

    /** The Find tab, the one a logged-out user sees first. */
    private fun findTab(): RecyclerView {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val find = controller.get().supportFragmentManager.fragments.filterIsInstance<FindFragment>().single()
        return find.requireView().recycler_view
    }

    /** A pull on the list (refresh or load more), until the layout has settled after the stand-in's answer. */
    private fun SmartRefreshLayout.pull(gesture: SmartRefreshLayout.() -> Boolean) {
        assertTrue(gesture())
        waitFor { state != RefreshState.None }
        waitFor { state == RefreshState.None }
    }

    private fun RecyclerView.items() = (adapter as com.drakeet.multitype.MultiTypeAdapter).items

    private fun RecyclerView.rooms() = items().filterIsInstance<FindBean>().map { it.name }

    @Test
    fun theFindTabListsTheTimelineAndTheNewestAdsOpenTheirPages() {
        val names = timeline().reversed()
        val list = findTab()
        waitFor { list.rooms().size == 30 }
        assertEquals(names.take(30), list.rooms())
        val ads = (list.items()[0] as AdBean).adbeans
        assertEquals(listOf("直播预约上线啦", "新手带看指南", "三分钟开一场带看直播"), ads.map { it.title })

        // Full pages leave more to load; the first short page ends it.
        val refresh = list.parent as SmartRefreshLayout
        do refresh.pull { autoLoadMore() } while (list.rooms().size % 30 == 0)
        assertEquals(names[30], list.rooms()[30])
        assertFalse(refresh.autoLoadMore())

        // Tapping the page the banner shows opens that ad's page.
        list.scrollToPosition(0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val banner = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<Banner<*, *>>(R.id.banner)
        // The banner turns its pages by itself: stop it and let the page it turned to settle.
        val pager = banner.stop().viewPager2
        val pages = pager.getChildAt(0) as RecyclerView
        waitFor { pages.findViewHolderForAdapterPosition(pager.currentItem) != null }
        val page = pages.findViewHolderForAdapterPosition(pager.currentItem)!!.itemView
        page.performClick()
        val opened = shadowOf(controller.get()).nextStartedActivity
        val shared = opened.getSerializableExtra("key_umshare_data") as UmShareBean
        assertEquals(ads.single { it.title == shared.title }.link, shared.url)
        // An article link opens in ArticleActivity, any other page in WebActivity.
        val screen = if (shared.url.contains(Constants.URL_OMS_ARTICLE_BASE)) ArticleActivity::class.java else WebActivity::class.java
        assertEquals(screen.name, opened.component!!.className)
    }

    @Test
    fun pullingDownReloadsTheFirstPage() {
        val names = timeline().reversed()
        val list = findTab()
        waitFor { list.rooms().size == 30 }
        val refresh = list.parent as SmartRefreshLayout
        do refresh.pull { autoLoadMore() } while (list.rooms().size % 30 == 0)

        // The ads answer first and close the header; the first page follows and replaces the list.
        refresh.pull { autoRefresh() }
        waitFor { list.rooms().size == 30 }
        assertEquals(names.take(30), list.rooms())
        assertTrue(list.items()[0] is AdBean)
        // Loading more works again.
        assertTrue(refresh.autoLoadMore())
    }
}
