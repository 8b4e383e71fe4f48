/*
 * Binds live chat messages to rows whose background depends on how close the row is to the end of
 * mData. mData is compared against holder.adapterPosition, so it must be the same list, in the
 * same order, that the adapter displays. Rows bound before new messages arrive keep their
 * background until the adapter rebinds them.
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
import kotlinx.android.synthetic.main.item_room_default_chat.view.*

class RoomDefaultChatBinder(
    private val mData: ArrayList<LiveChatMsgBean>
) : ItemViewBinder<LiveChatMsgBean, RoomDefaultChatBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.item_room_default_chat, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: LiveChatMsgBean) {
        holder.itemView.apply {
            username_text?.text = "${item.user.getRoomUserName(length = 6)} :"
            msg_text?.text = item.msg
            // TextView only runs a marquee ellipsize while selected, so the message is marked
            // selected on every bind.
            msg_text?.isSelected = true
            // The last three messages get an increasingly opaque background
            when(holder.adapterPosition) {
                // With five messages lastIndex is 4, so positions 2, 3 and 4 get the 10, 30 and 50
                // drawables. With fewer than three messages, some of these cases never match.
                mData.lastIndex - 2 -> {
                    content_layout?.setBackgroundResource(R.drawable.black_transpatent10_radius5_bg)
                }
                mData.lastIndex - 1 -> {
                    content_layout?.setBackgroundResource(R.drawable.black_transpatent30_radius5_bg)
                }
                mData.lastIndex -> {
                    content_layout?.setBackgroundResource(R.drawable.black_transpatent50_radius5_bg)
                }
                else -> {
                    // Clears any tint left on a recycled row that was earlier one of the last
                    // three.
                    content_layout?.background = null
                }
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
