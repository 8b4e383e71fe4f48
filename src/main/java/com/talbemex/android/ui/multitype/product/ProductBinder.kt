/*
 * Binds product rows in a MultiType RecyclerView list. Each row shows a name, a thumbnail, a type
 * label and controls that depend on two binder-wide fields, the edit flag and the default content
 * id. Both setters call notifyDataSetChanged so every visible row rebinds with the new state. Row
 * clicks, pano refresh taps and presses on the drag handle go to the constructor callbacks, while
 * checkbox changes are written back into the item's isChecked.
 */
package com.talbemex.android.ui.multitype.product

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.loadThumbnail
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.enums.EnumProductType
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import org.jetbrains.anko.dip

/**
 * When isLiveOpen is true, the pano refresh icon stays hidden even on pano items.
 */
class ProductBinder(
    private val isLiveOpen: Boolean = false,
    private val onItemClickListener: (product: ProductBean) -> Unit,
    private val onPanoRefreshClickListener: (position: Int,productId:Int) -> Unit,
    private val onDragClickListener: (holder: ViewHolder) -> Unit
) : ItemViewBinder<ProductBean, ProductBinder.ViewHolder>() {

    /**
     * False shows the drag handle on each row; true swaps it for the selection checkbox.
     */
    private var isEdit  = false
    /**
     * Starts at -1, so no row shows the default label until setDefaultContentId is called, unless
     * an item's id is -1.
     */
    private var isDefaultContentId =-1
    fun clickEdit() {
        this.isEdit = !isEdit
        adapter.notifyDataSetChanged()
    }

    fun setDefaultContentId(isDefaultContentId:Int){
        this.isDefaultContentId = isDefaultContentId
        adapter.notifyDataSetChanged()
    }
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val holder = ViewHolder(inflater.inflate(R.layout.item_product, parent, false))
        /**
         * Touch areas grow by 20dp for the checkbox and 10dp for the refresh icon, once per
         * created holder rather than on every bind.
         */
        QMUIViewHelper.expendTouchArea(holder.itemView.findViewById<AppCompatCheckBox>(R.id.choose_check), holder.itemView.context.dip(20))
        QMUIViewHelper.expendTouchArea(holder.itemView.findViewById<ImageView>(R.id.pano_refresh_img), holder.itemView.context.dip(10))
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, item: ProductBean) {

        holder.itemView.findViewById<TextView>(R.id.name_text)?.text = item.name

        // Thumbnail order is thumbUrl, then the first asset's url, then the placeholder; both
        // loads request 50 by 50 dp.
        if (item.thumbUrl.isNullOrBlank()) {
            // Without a thumbnail URL, fall back to the first asset, or a placeholder image
            if (!item.assets.isNullOrEmpty()) {
                holder.itemView.findViewById<QMUIRadiusImageView>(R.id.thumb_img)?.loadThumbnail(holder.itemView.context.dip(50), holder.itemView.context.dip(50), item.assets[0].url)
            } else {
                holder.itemView.findViewById<QMUIRadiusImageView>(R.id.thumb_img)?.setImageResource(R.mipmap.ic_no_thumb)
            }
        } else {
            holder.itemView.findViewById<QMUIRadiusImageView>(R.id.thumb_img)?.loadThumbnail(holder.itemView.context.dip(50), holder.itemView.context.dip(50), item.thumbUrl!!)

        }

        holder.itemView.findViewById<TextView>(R.id.type_text)  ?.apply {
            // Pano items get the pano label. Every other type gets the album count string
            // formatted with the number of assets, so three assets give a count of 3.
            text = if(item.type == EnumProductType.TYPE_PANO.type){
                holder.itemView.findViewById<ImageView>(R.id.pano_refresh_img)?.apply {
                    if (isLiveOpen){
                        visibility = View.GONE
                    }else{
                        visibility = View.VISIBLE
                    }

                }
                holder.itemView.context.getString(R.string.text_pano)
            }else{
                holder.itemView.findViewById<ImageView>(R.id.pano_refresh_img)?.apply {
                    visibility = View.GONE
                }
                holder.itemView.context.getString(R.string.product_content_album_count,item.assets.size)
            }
        }

        // Visibility is set in both branches because recycled views keep whatever state the
        // previous bind left.
        if (isEdit){
            holder.itemView.findViewById<ImageView>(R.id.drag_img)
                ?.visibility = View.GONE
            holder.itemView.findViewById<AppCompatCheckBox>(R.id.choose_check)
                ?.visibility = View.VISIBLE
        }else{
            holder.itemView.findViewById<ImageView>(R.id.drag_img)
                ?.visibility = View.VISIBLE
            holder.itemView.findViewById<AppCompatCheckBox>(R.id.choose_check)
                ?.visibility = View.GONE
        }

        holder.itemView.findViewById<TextView>(R.id.default_text)?.apply {
            // The default item keeps its drag handle visible outside edit mode but disabled, and
            // shows the default label.
            if (isDefaultContentId == item.id){
                holder.itemView.findViewById<ImageView>(R.id.drag_img)?.isEnabled = false
                visibility = View.VISIBLE
            }else{
                holder.itemView.findViewById<ImageView>(R.id.drag_img)?.isEnabled = true
                visibility = View.GONE
            }
        }

        holder.itemView.onClick { onItemClickListener.invoke(item) }

        holder.itemView.findViewById<AppCompatCheckBox>(R.id.choose_check)?.setOnCheckedChangeListener { _, isChecked ->
           item.isChecked = isChecked
        }
        // Start dragging as soon as the handle is pressed
        holder.itemView.findViewById<ImageView>(R.id.drag_img)?.setOnTouchListener { _, event ->
            if (event.action == 0){
                onDragClickListener(holder)
            }
            // Returning true consumes every touch on the handle, so pressing it does not also
            // trigger the row click.
            return@setOnTouchListener true
        }

        holder.itemView.findViewById<ImageView>(R.id.pano_refresh_img)?.onClick {
            // The position is read when the icon is tapped, not when the row is bound, so it
            // follows moves made by dragging.
            onPanoRefreshClickListener.invoke(holder.adapterPosition,item.id)
        }

        // This runs after the new checked-change listener replaces the old one, so restoring a
        // recycled checkbox writes into this item rather than the one bound before.
        holder.itemView.findViewById<AppCompatCheckBox>(R.id.choose_check)?.isChecked = item.isChecked
    }
}
