/*
 * Shows only a room user's name, formatted by getRoomUserName, in an item_room_user row and passes
 * the tapped RoomUserBean to the constructor callback.
 */
package com.talbemex.android.ui.multitype.room

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder
import com.talbemex.android.R
import com.talbemex.android.bean.RoomUserBean
import com.talbemex.android.ext.getRoomUserName
import com.qmuiteam.qmui.kotlin.onClick
import kotlinx.android.synthetic.main.item_room_user.view.*

/**房间内用户Binder*/
class RoomUserBinder(private val onItemClickListener: (bean: RoomUserBean) -> Unit) :
    ItemViewBinder<RoomUserBean, RoomUserBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.item_room_user, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: RoomUserBean) {
        holder.itemView.apply {
            //用户名
            this.username_text?.text = item.nickname.getRoomUserName()

            // The click handler is set on the whole row on every bind, so a recycled row reports
            // the item it currently shows.
            onClick {
                onItemClickListener.invoke(item)
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
