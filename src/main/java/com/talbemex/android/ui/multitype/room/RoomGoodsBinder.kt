/*
 * Binds a GoodsBean to a room goods row that shows only its name. The name is blue when the item's
 * dataHash equals the pid given at construction, and black otherwise. Tapping the name passes the
 * item to the owner's callback. The binder never changes its own pid.
 */
package com.talbemex.android.ui.multitype.room

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder
import com.talbemex.android.R
import com.talbemex.android.bean.GoodsBean
import com.qmuiteam.qmui.kotlin.onClick
import kotlinx.android.synthetic.main.item_room_goods.view.*

/**
 * 直播间商品选择
 */
class RoomGoodsBinder(
    private var mProductPid: String,
    private val onItemClickListener: (goods: GoodsBean) -> Unit
) : ItemViewBinder<GoodsBean, RoomGoodsBinder.ViewHolder>() {

    
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.item_room_goods, parent, false)
        return ViewHolder(root)
    }
    
    override fun onBindViewHolder(holder: ViewHolder, item: GoodsBean) {
        holder.itemView.apply {
            name_text?.text = item.name
            // Both branches set a color because rows are recycled. Without the black branch, a row
            // that once showed the current product would stay blue.
            if (mProductPid == item.dataHash) {
                name_text?.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.common_text_color_blue
                    )
                )
            } else {
                name_text?.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.common_text_color_black
                    )
                )
            }
            // Only the name view takes clicks, not the whole row.
            name_text?.onClick { onItemClickListener(item) }
        }
    }

    
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
