/*
 * Binds room rows for the add-product flow. Each row shows the room name, its pano count and its
 * album count through formatted string resources. A tap on the row passes the room to the click
 * callback.
 */
package com.talbemex.android.ui.multitype.product

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.talbemex.android.R
import com.talbemex.android.bean.RoomBean
import com.qmuiteam.qmui.kotlin.onClick
import kotlinx.android.synthetic.main.item_add_product_rooms.view.*

class AddProductRoomsBinder(
        private val onItemClickListener: (item: RoomBean) -> Unit
) : ItemViewBinder<RoomBean, AddProductRoomsBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup) =
            ViewHolder(inflater.inflate(R.layout.item_add_product_rooms, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, item: RoomBean) {

        with(holder) {
            with(itemView) {
                // The name is passed through a resource format string, not set raw, so the label's
                // wording lives in resources.
                name_text?.text = context.getString(R.string.room_list_item_room_name, item.name)
                pano_count_text?.text = context.getString(R.string.room_pano_count, item.panoCount)
                album_count_text?.text = context.getString(R.string.room_album_count, item.albumCount)

                //设置Item的点击事件
                holder.itemView.onClick {
                    // The listener is set again on every bind, so a recycled row reports the room
                    // it now shows.
                    onItemClickListener(item)
                }
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
