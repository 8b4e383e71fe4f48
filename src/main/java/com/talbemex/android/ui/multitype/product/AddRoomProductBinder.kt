/*
 * Binds each product row of a multi-type RecyclerView list in which products can be ticked for
 * adding. Binding picks a thumbnail source, shows either the pano label or an album's
 * selected-asset count, and sets the checkbox background from the item's selection state. The
 * checkbox listener writes the new state back into the bound ProductBean, and for albums into
 * every asset, before reporting it through onCheckedListener, so the bean itself carries the
 * selection.
 */
package com.talbemex.android.ui.multitype.product

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.loadThumbnail
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.enums.EnumProductType
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIViewHelper

import kotlinx.android.synthetic.main.item_add_room_product.view.*

import org.jetbrains.anko.dip

/**
 * Row taps go to onItemClickListener, and each checkbox toggle goes to onCheckedListener after the
 * bean has been updated.
 */
class AddRoomProductBinder(
    private val onItemClickListener: (ProductBean) -> Unit,
    private val onCheckedListener: (bean:ProductBean, isCheck:Boolean) -> Unit
) :
    ItemViewBinder<ProductBean, AddRoomProductBinder.ViewHolder>() {

    /**
     * Holds no view fields, because the binder finds child views through the synthetic accessors
     * on itemView.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.item_add_room_product, parent, false)
        val holder = ViewHolder(view)
        // The checkbox's touch area is grown by 20dp once, when the holder is created, so
        // rebinding a recycled holder does not grow it again.
        QMUIViewHelper.expendTouchArea(holder.itemView.choose_check!!, holder.itemView.context.dip(20))
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, item: ProductBean) {
        holder.itemView.name_text?.setText(item.name)
        // Thumbnail source order is thumbUrl, then the first asset's url, then the no-thumbnail
        // placeholder.
        if (item.thumbUrl.isNullOrBlank()) {
            if (item.assets.isNullOrEmpty()) {
                holder.itemView.thumb_img?.setImageResource(R.mipmap.ic_no_thumb)
            } else {
                holder.itemView.thumb_img?.loadThumbnail(
                    holder.itemView.context.dip(50),
                    holder.itemView.context.dip(50),
                    item.assets[0].url
                )
            }
        } else {
            holder.itemView.thumb_img?.loadThumbnail(
                holder.itemView.context.dip(50),
                holder.itemView.context.dip(50),
                item.thumbUrl!!
            )
        }
        // Album rows show selected over total assets, for example 2 of 5 selected shows 2/5.
        holder.itemView.type_text?.text =
            if (item.type == EnumProductType.TYPE_PANO.type) {
                holder.itemView.context.getString(R.string.text_pano)
            } else {
                "图册 ${item.selectCount}/${item.assets.size}"
            }
        holder.itemView.onClick { onItemClickListener(item) }
        // The old listener is removed first, because a recycled holder still carries the previous
        // item's listener, and setting isChecked would otherwise fire it against that item.
        holder.itemView.choose_check?.setOnCheckedChangeListener(null)
        holder.itemView.choose_check?.isChecked = item.isChecked
        // Album backgrounds have three states: none selected is white, some selected is the blue
        // dot, and everything else is solid blue. For example, 3 of 5 gives the dot and 5 of 5
        // gives solid blue.
        if (item.type == EnumProductType.TYPE_ALBUM.type) {
            if (item.selectCount == 0) {
                holder.itemView.choose_check?.setBackgroundResource(R.drawable.ic_select_white)
            } else if (item.selectCount < item.assets.size && item.selectCount > 0) {
                holder.itemView.choose_check?.setBackgroundResource(R.drawable.ic_select_blue_dot)
            } else {
                holder.itemView.choose_check?.setBackgroundResource(R.drawable.ic_select_blue)
            }
            // Toggling an album selects all or none of its assets, so the partial dot state only
            // comes from binding, never from this listener.
            holder.itemView.choose_check?.setOnCheckedChangeListener { _, isChecked ->
                item.isChecked = isChecked
                if (item.isChecked) {
                    item.selectCount = item.assets.size
                } else {
                    item.selectCount = 0
                }
                // Each asset's flag is kept in step with the album, so selectCount matches the
                // number of checked assets after a toggle.
                item.assets.forEach {
                    it.isChecked = item.isChecked
                }
                holder.itemView.type_text?.text =
                    "图册${item.selectCount}/${item.assets.size}"
                if (item.isChecked) {
                    holder.itemView.choose_check?.setBackgroundResource(R.drawable.ic_select_blue)
                } else {
                    holder.itemView.choose_check?.setBackgroundResource(R.drawable.ic_select_white)
                }
                // The callback runs last, so the bean, its assets and the row already show the new
                // state when it runs.
                onCheckedListener(item, isChecked)
            }
        } else {
            if (item.isChecked) {
                holder.itemView.choose_check?.setBackgroundResource(R.drawable.ic_select_blue)
            } else {
                holder.itemView.choose_check?.setBackgroundResource(R.drawable.ic_select_white)
            }
            // Non-album rows toggle only their own flag and background.
            holder.itemView.choose_check?.setOnCheckedChangeListener { _, isChecked ->
                item.isChecked = isChecked
                if (item.isChecked) {
                    holder.itemView.choose_check?.setBackgroundResource(R.drawable.ic_select_blue)
                } else {
                    holder.itemView.choose_check?.setBackgroundResource(R.drawable.ic_select_white)
                }
                onCheckedListener(item, isChecked)
            }
        }
    }
}
