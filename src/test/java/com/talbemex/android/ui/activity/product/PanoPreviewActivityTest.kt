package com.talbemex.android.ui.activity.product

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import com.talbemex.android.R
import com.talbemex.android.baselib.widget.PanoView
import com.talbemex.android.baselib.widget.TopbarView
import com.talbemex.android.baselib.widget.js.JsCallbackFunction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PanoPreviewActivityTest : ContentFixture() {

    @Test
    fun aPanoOpensInThePreviewAndInEditModeItsTickComesBack() {
        val content = startContent()
        val list = content.findViewById<RecyclerView>(R.id.recycler_view)
        tap(list.row(0))
        val opened = shadowOf(content).nextStartedActivity
        assertEquals(PanoPreviewActivity::class.java.name, opened.component?.className)
        val preview = Robolectric.buildActivity(PanoPreviewActivity::class.java, opened.parcelled()).setup().visible().get()
        assertEquals(pano.pano!!.name, preview.title())
        pageReady(preview)
        assertTrue(lastScript(preview).startsWith("loadXml("))

        tap(content.findViewById<TopbarView>(R.id.top_bar_layout).findViewById(R.id.tv_right))
        tap(list.row(2))
        val request = nextRequest(content)
        val ticking = launch(request, PanoPreviewActivity::class.java)
        val tick = ticking.findViewById<TopbarView>(R.id.top_bar_layout).findViewById<AppCompatCheckBox>(R.id.cb_right)
        assertEquals(View.VISIBLE, tick.visibility)
        assertFalse(tick.isChecked)
        tick.performClick()
        ticking.onBackPressed()
        deliver(content, request, ticking)

        assertTrue(content.mItems[2].isChecked)
        assertTrue(list.row(2).findViewById<AppCompatCheckBox>(R.id.choose_check).isChecked)
    }

    @Test
    fun aDemoIdLoadsTheDemo() {
        val content = startContent()
        chooseToAdd(content, R.string.product_content_add_pano)
        val addPano = launch(nextRequest(content), AddPanoActivity::class.java)
        tap(addPano.findViewById(R.id.example_layout))
        val example = launch(nextRequest(addPano), AddPanoExampleActivity::class.java)
        val demos = example.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil("the demos") { demos.adapter!!.itemCount == 2 }
        tap(demos.row(1))
        val opened = shadowOf(example).nextStartedActivity
        assertEquals(2, opened.getIntExtra("key_demo_id", -1))

        val preview = Robolectric.buildActivity(PanoPreviewActivity::class.java, opened.parcelled()).setup().visible().get()
        pageReady(preview)
        waitUntil("the demo") { preview.title() == "湖畔别墅" }
        assertTrue(lastScript(preview).startsWith("loadXml("))
    }

    private fun PanoPreviewActivity.title() =
        findViewById<TopbarView>(R.id.top_bar_layout).findViewById<TextView>(R.id.tv_title).text.toString()

    /** The page's WebView inside the krpano viewer. */
    private fun page(preview: PanoPreviewActivity): WebView {
        val viewer = views(preview.window.decorView).filterIsInstance<PanoView>().first()
        return views(viewer).filterIsInstance<WebView>().first()
    }

    /** The krpano page reports that it is up, as it does once loaded. */
    private fun pageReady(preview: PanoPreviewActivity) {
        (shadowOf(page(preview)).getJavascriptInterface(PanoView.JS_NAME) as JsCallbackFunction).krpReadyCallback()
        idle()
    }

    private fun lastScript(preview: PanoPreviewActivity) = shadowOf(page(preview)).lastEvaluatedJavascript

    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()
}
