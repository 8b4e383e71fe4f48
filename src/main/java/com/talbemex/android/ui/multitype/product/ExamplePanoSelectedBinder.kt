/*
 * Binds the rows of already-selected example panoramas, showing a thumbnail or a placeholder along
 * with the name, pano type and author. Taps on the row go to onItemClickListener, and taps on the
 * delete label go to onItemDeleteClickListener with the row's adapter position.
 */
package com.talbemex.android.ui.multitype.product

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.loadThumbnail
import com.talbemex.android.bean.ExamplePanoBean
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.onClick

import kotlinx.android.synthetic.main.item_example_pano_selected.view.*

class ExamplePanoSelectedBinder(
    private val onItemClickListener: (ExamplePanoBean.ProductBean) -> Unit,
    private val onItemDeleteClickListener: (position: Int, bean: ExamplePanoBean.ProductBean) -> Unit
) :
    ItemViewBinder<ExamplePanoBean.ProductBean, ExamplePanoSelectedBinder.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.item_example_pano_selected, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: ExamplePanoBean.ProductBean) {
        // A null or blank thumbUrl shows the placeholder. Otherwise the image is loaded at 50dp
        // square.
        if (item.thumbUrl.isNullOrBlank()) {
            holder.itemView.thumb_img?.setImageResource(R.mipmap.ic_no_thumb)
        } else {
            holder.itemView.thumb_img?.loadThumbnail(
                holder.itemView.dip(50),
                holder.itemView.dip(50),
                item.thumbUrl
            )
        }
        holder.itemView.name_text?.text=item.name
        holder.itemView.type_name_text?.text=item.panoTypeName
        holder.itemView.nickname_text?.text=item.author
        // Both click handlers are set again on every bind, so a recycled holder always reports the
        // item it currently shows.
        holder.itemView.onClick { onItemClickListener(item) }
        // adapterPosition is read when the click happens rather than at bind time, so it gives the
        // row's position at that moment.
        holder.itemView.delete_text.onClick { onItemDeleteClickListener(holder.adapterPosition, item) }
    }
}
