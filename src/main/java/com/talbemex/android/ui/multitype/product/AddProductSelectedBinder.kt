/*
 * Binds the list of already selected entries while adding a product; each entry is an AssetBean or
 * a ProductBean held as Any. Both kinds fill the same row: thumbnail, name, a row tap that reports
 * the item, and a delete label that reports the item with its adapter position. Only these two
 * types are handled.
 */
package com.talbemex.android.ui.multitype.product

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.loadThumbnail
import com.talbemex.android.bean.AssetBean
import com.talbemex.android.bean.ProductBean
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.onClick
import kotlinx.android.synthetic.main.item_add_product_selected.view.*

class AddProductSelectedBinder(
        private val onItemClickListener: (item: Any) -> Unit,
        private val onItemDeleteClickListener: (position: Int, item: Any) -> Unit
) : ItemViewBinder<Any, AddProductSelectedBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup) =
            ViewHolder(inflater.inflate(R.layout.item_add_product_selected, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, item: Any) {
        with(holder) {
            with(itemView) {
                // The when matches on runtime type, and with(item) brings that bean's fields, such
                // as url and name, into scope.
                when (item) {
                    is AssetBean -> with(item) {
                        thumb_img?.loadThumbnail(dip(50), dip(50), url)
                        name_text?.text = name

                        holder.itemView.onClick {
                            onItemClickListener(item)
                        }

                        holder.itemView.delete_text.onClick {
                            // adapterPosition is read when delete is tapped, not at bind time, so
                            // it follows moves and removals. RecyclerView returns NO_POSITION (-1)
                            // if the holder is no longer tied to the adapter.
                            onItemDeleteClickListener(holder.adapterPosition, item)
                        }
                    }
                    is ProductBean -> with(item) {
                        // Thumbnail order is thumbUrl, else the first asset's url, else the
                        // placeholder. For example, a blank thumbUrl with two assets loads
                        // assets[0].
                        if (thumbUrl.isNullOrBlank()) {
                            if (assets.isNullOrEmpty()) {
                                thumb_img?.setImageResource(R.mipmap.ic_no_thumb)
                            } else {
                                thumb_img?.loadThumbnail(dip(50), dip(50), assets[0].url)
                            }
                        } else {
                            thumb_img?.loadThumbnail(dip(50), dip(50), thumbUrl!!)
                        }

                        name_text?.text = name

                        holder.itemView.onClick {
                            onItemClickListener(item)
                        }

                        holder.itemView.delete_text.onClick {
                            onItemDeleteClickListener(holder.adapterPosition, item)
                        }
                    }
                }

            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
