/*
 * Binds ProductBean items to item_room_products rows showing name, thumbnail, a type label and a
 * marker. The type label is an asset count for album products and the pano text for any other
 * type. The marker appears only on the product whose id equals mProductDefaultId, which is given
 * at construction. Taps on a row pass its bean to the constructor callback.
 */
package com.talbemex.android.ui.multitype.room

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.loadThumbnail
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.enums.EnumProductType
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.onClick
import kotlinx.android.synthetic.main.item_room_products.view.*

/**
 * 房间内可选择商品
 */
class RoomProductsBinder(private var mProductDefaultId: Int, private val onItemClickListener: (bean: ProductBean) -> Unit) :
    ItemViewBinder<ProductBean, RoomProductsBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.item_room_products, parent, false)
        return ViewHolder(view)
    }

    // show_text visibility is set both ways, so a recycled row that showed the selected product
    // loses its marker.
    override fun onBindViewHolder(holder: ViewHolder, item: ProductBean) {
        holder.itemView.apply {

            //名称
            name_text?.text = item.name

            //缩略图
            if (item.thumbUrl.isNullOrBlank()) {
                // A null or blank URL shows the no-thumbnail image. That check also makes the !!
                // in the other branch hold.
                this.thumb_img?.setImageResource(R.mipmap.ic_no_thumb)
            } else {
                // A non-blank URL loads a 50dp thumbnail.
                thumb_img?.loadThumbnail(
                    dip(50),
                    dip(50),
                    item.thumbUrl!!
                )
            }

            //当前选择的商品
            this.show_text?.visibility =
                if (mProductDefaultId == item.id) View.VISIBLE else View.GONE

            //类型
            this.type_text?.text =
                if (item.type == EnumProductType.TYPE_ALBUM.type) context.getString(
                    R.string.product_content_album_count,
                    item.assets.size
                )
                else context.getString(R.string.text_pano)

            onClick {
                onItemClickListener.invoke(item)
            }

        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
