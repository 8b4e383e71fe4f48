/*
 * Binds an appointment bean to one list row: name and mobile text, a colour marking read or
 * unread, a morning or afternoon time label and a check box. The check box writes its state into
 * the bean before calling the constructor's callback, so the owner receives the bean already
 * updated.
 */
package com.talbemex.android.ui.multitype.room

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat.getColor
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.getDateTimeFromSecond
import com.talbemex.android.bean.AppointmentBean
import com.qmuiteam.qmui.kotlin.onClick
import kotlinx.android.synthetic.main.item_appointment.view.*

class AppointmentBinder(
    private val onCheckClickListener: (AppointmentBean) -> Unit
) : ItemViewBinder<AppointmentBean, AppointmentBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val itemView = inflater.inflate(R.layout.item_appointment, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: AppointmentBean) {
        with(holder.itemView) {
            user_text?.text = context.getString(R.string.appointment_username, item.name)
            mobile_text?.text = item.mobile

            // Read rows turn gray and unread rows red; both branches set a colour, so a recycled
            // row never keeps the previous item's colour.
            if (item.isRead) {
                user_text?.setTextColor(getColor(context, R.color.common_text_color_gray))
            } else {
                user_text?.setTextColor(getColor(context, R.color.common_text_color_red))
            }

            // The hour picks the label: "09" parses to 9 and gives the morning string, while "14"
            // gives the afternoon one. If the hour doesn't parse, date_text is left unchanged.
            item.date.getDateTimeFromSecond("HH").toIntOrNull()?.let { hourOfDay ->
                if (hourOfDay in 0..11) {
                    date_text?.text = context.getString(
                        R.string.appointment_time_text,
                        context.getString(R.string.appointment_morning),
                        item.date.getDateTimeFromSecond("HH:mm")
                    )
                } else {
                    date_text?.text = context.getString(
                        R.string.appointment_time_text,
                        context.getString(R.string.appointment_afternoon),
                        item.date.getDateTimeFromSecond("HH:mm")
                    )
                }
            }

            ck?.onClick {
                item.isChecked = ck.isChecked
                onCheckClickListener(item)
            }

            // This is set after the listener because a click listener doesn't fire on a
            // programmatic change, so recycled rows simply show the bean's own state.
            ck?.isChecked = item.isChecked
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
