/*
 * Draws a day header with its item count and a select-all toggle. Each tap flips the day's
 * isChecked, copies it onto every item, updates the label and then notifies mOnSelectAllListener.
 */
package com.talbemex.android.ui.activity.album.adapter.LocalAlbum

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.talbemex.android.ui.activity.album.bean.TimeItemBean
import com.qmuiteam.qmui.kotlin.onClick
import kotlinx.android.synthetic.main.item_album_time_header.view.*

class TimeHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var mOnSelectAllListener: OnSelectAllListener? = null

    fun render(timeItemBean: TimeItemBean) = with(itemView) {
        // With 4 items, the text is the date followed by " (4) ".
        tv_time.text = timeItemBean.date + " (" + timeItemBean.itemList.size + ") "
        tv_select_all.text = if (timeItemBean.isChecked) "取消全选" else "全选当天"
        tv_select_all.onClick {
            // Copying the day's new flag, rather than flipping each item, leaves all items
            // matching even after a mixed manual selection.
            timeItemBean.isChecked = !timeItemBean.isChecked
            timeItemBean.itemList.forEach {
                it.isChecked = timeItemBean.isChecked
            }
            tv_select_all.text = if (timeItemBean.isChecked) "取消全选" else "全选当天"
            if (mOnSelectAllListener != null) {
                mOnSelectAllListener!!.setOnSelectAllListener(timeItemBean)
            }
        }

    }

    interface OnSelectAllListener {
        fun setOnSelectAllListener(timeItemBean: TimeItemBean)
    }
}
