/*
 * Binds an album asset to a grid cell and sizes its image from the asset's dimensions when they
 * are known, then loads a thumbnail from the url. A tap reports the asset and its adapter position
 * to the callback.
 */
package com.talbemex.android.ui.multitype.room

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.loadThumbnail
import com.talbemex.android.bean.AssetBean
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import kotlinx.android.synthetic.main.item_live_album.view.*
import org.jetbrains.anko.dip

class LiveAlbumBinder(
    private val onItemClickListener: (AssetBean, Int) -> Unit
) : ItemViewBinder<AssetBean, LiveAlbumBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val itemView = inflater.inflate(R.layout.item_live_album, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: AssetBean) {
        with(holder.itemView) {
            if (item.width > 0 && item.height > 0) {
                val layoutParams = img.layoutParams
                layoutParams.width =
                    ((QMUIDisplayHelper.getScreenWidth(context) - context.dip(15) * 4) / 3)
                // Multiplying before dividing keeps the ratio in integer maths: a 400x600 asset at
                // width 300 gets 300 * 600 / 400 = 450.
                layoutParams.height = layoutParams.width * item.height / item.width
                img?.layoutParams = layoutParams
                img?.scaleType = ImageView.ScaleType.CENTER_CROP
            } else {
                // Without a positive width and height, the cell fills its parent's width and fits
                // the image rather than cropping it.
                val layoutParams = img.layoutParams
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                img?.layoutParams = layoutParams
                img?.scaleType = ImageView.ScaleType.FIT_CENTER
            }
            item.url?.let {
                img?.loadThumbnail(context.dip(50), 0, url = item.url)
            }

            onClick {
                // The position is read when tapped, not when bound.
                onItemClickListener(item, holder.adapterPosition)
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
