package com.talbemex.android.ui.activity.product

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.orhanobut.hawk.Hawk
import com.talbemex.android.R
import com.talbemex.android.bean.ProductBean
import kotlinx.android.synthetic.main.activity_product_content.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ProductContentActivityTest : ContentFixture() {

    @Test
    fun theListIsReorderedGivenANewDefaultTrimmedAndReacquired() {
        val activity = startContent()
        assertEquals(listOf(pano.id, album.id, pano2.id), activity.mItems.map { it.id })

        // dragging the second panorama above the album reorders the room on the server
        drag(activity.recycler_view, 2, 1)
        waitUntil("the new order on the server") { serverProducts().map { it.id } == listOf(pano.id, pano2.id, album.id) }

        // in edit mode the second panorama becomes the default and moves to the top
        tap(activity.top_bar_layout.findViewById(R.id.tv_right))
        assertEquals(View.VISIBLE, activity.edit_layout.visibility)
        tick(activity, 1)
        tap(activity.default_layout)
        // the server can answer before the screen has read the answer, so both are waited for
        waitUntil("the new default") { serverRoom().defaultProduct?.id == pano2.id && activity.mItems[0].id == pano2.id }
        assertEquals(listOf(pano2.id, pano.id, album.id), activity.mItems.map { it.id })

        // the album is removed
        tick(activity, 0)
        tick(activity, 2)
        tap(activity.delete_layout)
        latestDialog().confirm()
        waitUntil("the album removed") { serverProducts().map { it.id } == listOf(pano2.id, pano.id) && activity.mItems.size == 2 }
        assertEquals(listOf(pano2.id, pano.id), activity.mItems.map { it.id })

        // re-acquiring a panorama asks first, then refreshes it from the server
        tap(activity.recycler_view.row(1).findViewById(R.id.pano_refresh_img))
        assertEquals(activity.getString(R.string.product_content_dialog_refresh_pano_title), latestDialog().title())
        latestDialog().confirm()
        waitUntil("the refreshed panorama") { latestDialog().texts().contains(activity.getString(R.string.product_content_sync_pano_success)) }
        assertEquals(pano.id, activity.mItems[1].id)

        // back hands the default to the room screen
        activity.onBackPressed()
        val result = shadowOf(activity).resultIntent
        assertEquals(pano2.id, (result.getSerializableExtra("key_room_default_product") as ProductBean).id)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aReorderTheServerRefusesIsShown() {
        val activity = startContent()
        // the second panorama is taken out of the room elsewhere, so the new order names a product the server lacks
        dropPano2()
        drag(activity.recycler_view, 2, 1)
        val error = activity.getString(R.string.empty_view_error_text)
        waitUntil("the error view") { activity.empty_view.isShown && (activity.empty_view.getChildAt(2) as TextView).text.toString() == error }
    }

    @Test
    fun setDefaultRefusesNoTickTwoTicksAndTheCurrentDefault() {
        val activity = startContent()
        tap(activity.top_bar_layout.findViewById(R.id.tv_right))
        val refusals = listOf(
            emptyList<Int>() to R.string.product_content_tip_please_select_product,
            listOf(1, 2) to R.string.product_content_tip_select_only_click_product,
            listOf(0) to R.string.product_content_tip_select_not_default_product
        )
        for ((rows, tip) in refusals) {
            activity.mItems.forEachIndexed { i, item -> if (item.isChecked != (i in rows)) tick(activity, i) }
            tap(activity.default_layout)
            assertTrue(latestDialog().texts().contains(activity.getString(tip)))
        }
        assertEquals(pano.id, serverRoom().defaultProduct?.id)
    }

    @Test
    fun theDefaultIsNotRemoved() {
        val activity = startContent()
        tap(activity.top_bar_layout.findViewById(R.id.tv_right))
        tick(activity, 0)
        tick(activity, 2)
        tap(activity.delete_layout)
        latestDialog().confirm()
        assertTrue(latestDialog().texts().contains(activity.getString(R.string.product_content_tip_can_not_remove_default_content)))
        assertEquals(3, serverProducts().size)
        assertEquals(3, activity.mItems.size)
    }

    @Test
    fun theFirstVisitOffersDemoPanoramasOnce() {
        Hawk.delete("key_product_content_first_open")
        val activity = startContent()
        assertEquals(activity.getString(R.string.product_content_dialog_add_pano_from_demo_title), latestDialog().title())
        latestDialog().confirm()
        assertEquals(AddPanoExampleActivity::class.java.name, nextRequest(activity).intent.component?.className)

        val again = startContent()
        assertFalse(shadowOf(again).nextStartedActivityForResult != null)
    }

    private fun tick(activity: ProductContentActivity, position: Int) =
        activity.recycler_view.row(position).findViewById<View>(R.id.choose_check).performClick()

    /** Presses a row's drag handle and moves it onto another row, as a finger would. */
    private fun drag(list: RecyclerView, from: Int, to: Int) {
        val row = list.row(from)
        val handle = row.findViewById<View>(R.id.drag_img)
        val x = row.left + handle.left + handle.width / 2f
        val y = row.top + handle.top + handle.height / 2f
        // a little past the other row's top, so the two change places
        val targetY = y + list.row(to).top - row.top + (if (to < from) -row.height / 4 else row.height / 4)
        val down = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        for (step in 1..10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            val now = SystemClock.uptimeMillis()
            list.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE, x, y + (targetY - y) * step / 10, 0))
        }
        val up = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x, targetY, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }
}
