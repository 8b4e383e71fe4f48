/*
 * Binds a join-room record row with the room name, the live id passed through getSpaceText, and a
 * thumbnail loaded from thumbUrl. A tap anywhere on the row hands the bound bean to the
 * constructor's callback.
 */
package com.talbemex.android.ui.multitype.room

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.loadThumb
import com.talbemex.android.bean.JoinRoomRecordBean
import com.talbemex.android.ext.getSpaceText
import com.qmuiteam.qmui.kotlin.onClick
import kotlinx.android.synthetic.main.item_join_room_record.view.*

class JoinRoomRecordBinder(
        private val onItemClickListener: (JoinRoomRecordBean) -> Unit
) : ItemViewBinder<JoinRoomRecordBean, JoinRoomRecordBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val itemView = inflater.inflate(R.layout.item_join_room_record, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: JoinRoomRecordBean) {
        with(holder.itemView) {
            text_room_name?.text = item.roomName
            text_live_id?.text = item.liveId.toString().getSpaceText()
            iv_def_room?.loadThumb(item.thumbUrl)
            // The listener is set on the whole item view and captures this bind's bean, so each
            // rebind replaces it with the current item.
            onClick {
                onItemClickListener(item)
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
