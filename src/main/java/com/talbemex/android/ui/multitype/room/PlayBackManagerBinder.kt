/*
 * Binds each PlaybackBean to a playback-list row showing its creation time, its duration, a
 * default marker and a selection checkbox, with unread entries drawn in red. Checkbox taps write
 * the new state into the bean before calling onCheckClickListener. Taps on the row call
 * onItemClickListener with the bean and its adapter position.
 */
package com.talbemex.android.ui.multitype.room

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.getDateTimeFromSecond
import com.talbemex.android.bean.PlaybackBean
import com.qmuiteam.qmui.kotlin.onClick
import kotlinx.android.synthetic.main.item_playback_manager.view.*

class PlayBackManagerBinder(private val onItemClickListener: (bean: PlaybackBean, position: Int) -> Unit, private val onCheckClickListener: (bean: PlaybackBean) -> Unit) :
    ItemViewBinder<PlaybackBean, PlayBackManagerBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.item_playback_manager, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: PlaybackBean) {
        holder.itemView.apply {
            // The box has already toggled when the click fires, so isChecked holds the new state.
            // It is stored on the bean before the callback so the listener sees the updated value.
            cb_check?.onClick {
                item.isSelected = cb_check.isChecked
                onCheckClickListener(item)
            }
            tv_name?.text = item.createdAt.getDateTimeFromSecond("yyyy.MM.dd ~ HH:mm")
            // Durations over 60 are split with toInt into minutes and remaining seconds, so 125
            // shows 2 minutes 5 seconds. A duration of exactly 60 stays in the seconds-only form.
            if(item.duration > 60) {
                tv_time?.text = "时长：${(item.duration.toInt())/60}分钟${item.duration.toInt()%60}秒"
            } else {
                tv_time?.text = "时长：${item.duration.toInt()}秒"
            }
            tv_default?.visibility = if(item.isDefauit) View.VISIBLE else View.GONE
            // Restores the checkbox from the bean because a recycled row may still carry another
            // item's check state.
            cb_check?.isChecked = item.isSelected

            // Both branches set a colour so a recycled row never keeps the previous item's red or
            // black text.
            if(!item.isRead) {
                tv_name.setTextColor(resources.getColor(R.color.common_red))
                tv_time.setTextColor(resources.getColor(R.color.common_red))
            } else {
                tv_name.setTextColor(resources.getColor(R.color.common_black))
                tv_time.setTextColor(resources.getColor(R.color.common_black))
            }

            this.onClick {
                // adapterPosition is read at click time rather than at bind time, so it reflects
                // any moves made after binding.
                onItemClickListener(item, holder.adapterPosition)
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
