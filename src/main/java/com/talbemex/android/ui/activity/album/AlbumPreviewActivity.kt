/*
 * Shows album assets from the launching intent in a horizontal pager and lets the user toggle each
 * asset's checked flag with the top bar checkbox. loadData fills mItems from the intent, refreshes
 * the adapter and jumps to the requested page. The page callback records currentPosition and
 * mirrors that item's flag into the checkbox, whose listener writes changes back to the same item.
 * The back button, the top bar back and a drag-to-close all end in onBackPressedSupport, which
 * returns the whole list.
 */
package com.talbemex.android.ui.activity.album

import android.content.Intent

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.viewpager2.widget.ViewPager2

import com.drakeet.multitype.MultiTypeAdapter
import com.talbemex.android.R
import com.talbemex.android.baselib.ui.activity.BaseActivity
import com.talbemex.android.baselib.widget.ScrollCloseLayout
import com.talbemex.android.baselib.widget.TopbarView
import com.talbemex.android.bean.AssetBean
import com.talbemex.android.ui.multitype.album.AlbumPreviewBinder

class AlbumPreviewActivity : BaseActivity() {

    /**
     * Index of the page last reported by onPageSelected; the checkbox listener writes to mItems at
     * this index.
     */
    private var currentPosition = 0

    private val mItems: ArrayList<AssetBean> by lazy { ArrayList<AssetBean>() }
    private val mAdapter: MultiTypeAdapter by lazy {
        MultiTypeAdapter(mItems)
    }

    override fun getPageName(): String {
        return getString(R.string.album_preview_name)
    }

    override fun getUi(): Int {
        return R.layout.activity_album_preview
    }

    override fun initView() {
        initAdapter()
    }

    private fun initAdapter() {

        // Both binder callbacks are empty, so taps inside a page have no effect here.
        mAdapter.register(
            AssetBean::class.java,
            AlbumPreviewBinder(
                { },
                { _, _ -> }
            ))

        findViewById<ViewPager2>(R.id.view_pager)?.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        findViewById<ViewPager2>(R.id.view_pager)?.adapter = mAdapter

    }

    override fun initListener() {
        findViewById<TopbarView>(R.id.top_bar_layout)?.setBackClickListener { onBackPressedSupport() }

        findViewById<ScrollCloseLayout>(R.id.move_ly)?.setScrollListener(object :
            ScrollCloseLayout.OnScrollListener {
            override fun onLayoutClosed() {
                // A drag-close takes the same path as back, so the list is still returned as the
                // result.
                onBackPressedSupport()
            }
        })

        // Unlike the safe-call lookups around it, this throws if either view is missing.
        val cbRight = findViewById<TopbarView>(R.id.top_bar_layout).findViewById<AppCompatCheckBox>(R.id.cb_right)

        findViewById<ViewPager2>(R.id.view_pager)?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // This must be set before the checkbox changes below, because that change fires
                // the listener, which writes to mItems[currentPosition]; with this order it writes
                // the item's own value back.
                currentPosition = position
                val selectBean = mItems[position]
                cbRight.isChecked = selectBean.isChecked
            }
        })

        cbRight.setOnCheckedChangeListener { _, isChecked ->
            mItems[currentPosition].isChecked = isChecked
        }
    }

    override fun loadData() {
        //拿到当前点击的相片，滑动到当前的
        mItems.clear()
        // A missing extra means the cast of null throws.
        mItems.addAll(intent.getSerializableExtra("key_album_assets") as ArrayList<AssetBean>)
        mAdapter.notifyDataSetChanged()
        // false jumps without animation; an extra of 3 opens directly on the fourth asset, and a
        // missing one opens the first.
        findViewById<ViewPager2>(R.id.view_pager)?.setCurrentItem(
            intent.getIntExtra(
                "key_album_preview_img_position",
                0
            ), false
        )
    }

    override fun onBackPressedSupport() {
        val intent = Intent()
        // The full list goes back, checked and unchecked items alike, each with its current
        // isChecked flag.
        intent.putExtra("selects", mItems)
        setResult(RESULT_OK, intent)
        finish()
    }
}
