/*
 * Adapts advertisements for the banner library, with one full-size, center-cropped ImageView per
 * page. onCreateHolder builds that view in code, without a layout. onBindView loads the
 * advertisement's imageUrl into it. The constructor's context is used only to size the image
 * request, while the view itself is created from the parent's context.
 */
package com.talbemex.android.ui.multitype.msg

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.talbemex.android.baselib.ext.loadThumbnail
import com.talbemex.android.bean.AdvertisementBean
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.youth.banner.adapter.BannerAdapter

import org.jetbrains.anko.dip

class MsgBannerAdapter(
    private val context: Context,
    datas: List<AdvertisementBean>) :  BannerAdapter<AdvertisementBean, MsgBannerAdapter.BannerViewHolder>(datas) {

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): BannerViewHolder {
        val imageView = ImageView(parent?.context)
        imageView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // CENTER_CROP fills the whole banner frame and trims any part of the image whose aspect
        // ratio differs from the frame's.
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        return BannerViewHolder(imageView)
    }

    override fun onBindView(holder: BannerViewHolder?, data: AdvertisementBean?, position: Int, size: Int) {
        // A null data or imageUrl loads nothing and clears the image left from a previous binding.
        if (data?.imageUrl == null) holder?.imageView?.setImageDrawable(null)
        data?.run {
            imageUrl?.let {
                holder?.imageView?.run {
                    // The image is requested at the full screen width in pixels and a height of
                    // 105 dp.
                    loadThumbnail(
                        QMUIDisplayHelper.getScreenWidth(this@MsgBannerAdapter.context),
                        this@MsgBannerAdapter.context.dip(105),
                        it
                    )
                }
            }
        }
    }

    /**
     * Keeping the ImageView as a typed field lets onBindView reach it without casting itemView.
     */
    class BannerViewHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)
}
