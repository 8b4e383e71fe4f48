package com.talbemex.android.ui.activity.product

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.talbemex.android.R
import com.talbemex.android.bean.ExamplePanoBean
import com.talbemex.android.baselib.widget.TopbarView
import com.talbemex.android.ui.fragment.product.ExamplePanoSelectedDialogFragment
import kotlinx.android.synthetic.main.activity_add_pano_example.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AddPanoExampleActivityTest : ContentFixture() {

    @Test
    fun demoPanosAreChosenByCategoryReviewedAndAddedInOneBatch() {
        dropPano2()
        val content = startContent()
        chooseToAdd(content, R.string.product_content_add_pano)
        val addRequest = nextRequest(content)
        val addPano = launch(addRequest, AddPanoActivity::class.java)
        tap(addPano.findViewById(R.id.example_layout))
        val exampleRequest = nextRequest(addPano)
        val example = launch(exampleRequest, AddPanoExampleActivity::class.java)
        waitUntil("the demo categories") { example.tab_segment.tabCount == 2 }
        assertEquals(listOf("住宅样板间", "商业空间"), (0..1).map { example.tab_segment.getTabAt(it)!!.text.toString() })

        // both demos of the first category and the one of the second
        assertEquals(listOf(PANO_1, PANO_2), example.list().map { it.dataHash })
        tick(example, 0)
        tick(example, 1)
        example.tab_segment.getTabAt(1)!!.select()
        assertEquals(listOf(PANO_3), example.list().map { it.dataHash })
        tick(example, 0)
        assertEquals(example.getString(R.string.selected_count, 3), example.top_bar_layout.getRightText())

        // the review drops the first one
        val review = openReview(example)
        tap(review.requireView().findViewById<RecyclerView>(R.id.recycler_view).row(0).findViewById(R.id.delete_text))
        assertEquals(example.getString(R.string.selected_count, 2), example.top_bar_layout.getRightText())
        review.dismiss()

        tap(example.add_btn)
        deliver(addPano, exampleRequest, example)
        deliver(content, addRequest, addPano)
        waitUntil("the demos added") { serverProducts().map { it.dataHash }.sorted() == listOf("", PANO_1, PANO_2, PANO_3).sorted() }
    }

    @Test
    fun addingAfterClearingTheSelectionIsRefused() {
        val content = startContent()
        chooseToAdd(content, R.string.product_content_add_pano)
        val addPano = launch(nextRequest(content), AddPanoActivity::class.java)
        tap(addPano.findViewById(R.id.example_layout))
        val example = launch(nextRequest(addPano), AddPanoExampleActivity::class.java)
        waitUntil("the demos") { example.list().isNotEmpty() }
        tick(example, 0)

        val review = openReview(example)
        tap(review.requireView().findViewById<TopbarView>(R.id.title_layout).findViewById(R.id.tv_right))
        latestDialog().confirm()
        assertEquals(example.getString(R.string.selected_count, 0), example.top_bar_layout.getRightText())
        review.dismiss()

        tap(example.add_btn)
        assertEquals(example.getString(R.string.add_pano_example_dialog_selected_empty_message), latestDialog().title())
        assertFalse(example.isFinishing)
    }

    /** The demos the list shows. */
    private fun AddPanoExampleActivity.list() = (recycler_view.adapter as MultiTypeAdapter).items.map { it as ExamplePanoBean.ProductBean }

    private fun tick(example: AddPanoExampleActivity, position: Int) =
        example.recycler_view.row(position).findViewById<View>(R.id.choose_check).performClick()

    private fun openReview(example: AddPanoExampleActivity): ExamplePanoSelectedDialogFragment {
        tap(example.top_bar_layout.findViewById(R.id.tv_right))
        return example.supportFragmentManager.findFragmentByTag("tag_add_example_pano_selected_dialog") as ExamplePanoSelectedDialogFragment
    }
}
