/*
 * Binds each LiveChatMsgBean to a chat row holding the sender name and the message text, with no
 * click handling.
 */
package com.talbemex.android.ui.multitype.room

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.talbemex.android.R
import com.talbemex.android.bean.LiveChatMsgBean
import com.talbemex.android.ext.getRoomUserName
import kotlinx.android.synthetic.main.item_room_chat.view.*

class RoomChatBinder : ItemViewBinder<LiveChatMsgBean, RoomChatBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.item_room_chat, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: LiveChatMsgBean) {
        holder.itemView.apply {
            // The name comes from getRoomUserName with a length of 6 and is followed by a colon
            // separator before the message.
            username_text?.text = "${item.user.getRoomUserName(length = 6)} :"
            msg_text?.text = item.msg
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
