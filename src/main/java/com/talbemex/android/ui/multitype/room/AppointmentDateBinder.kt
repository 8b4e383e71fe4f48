/*
 * Binds a date header row showing the date, the number of appointments it holds and a check box
 * that selects or clears all of them at once. A toggle writes the box's state into the header and
 * into every bean in its list, then calls a no-argument callback so the owner can refresh the
 * rows.
 */
package com.talbemex.android.ui.multitype.room

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.talbemex.android.R
import com.talbemex.android.bean.AppointmentDateBean
import com.qmuiteam.qmui.kotlin.onClick
import kotlinx.android.synthetic.main.item_appointment_date.view.*

class AppointmentDateBinder(
    private val onCheckClickListener: () -> Unit
) : ItemViewBinder<AppointmentDateBean, AppointmentDateBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val itemView = inflater.inflate(R.layout.item_appointment_date, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: AppointmentDateBean) {
        with(holder.itemView) {
            // Only the first row in the adapter hides its divider.
            if (holder.adapterPosition == 0) {
                divider_view?.visibility = View.GONE
            } else {
                divider_view?.visibility = View.VISIBLE
            }

            date_text?.text = item.date
            count_text?.text = context.getString(R.string.appointment_user_count, item.list.size)

            ck?.onClick {
                item.isChecked = ck.isChecked
                // Child beans are changed in place, and their rows show the change only after the
                // owner rebinds them.
                item.list.forEach {
                    it.isChecked = ck.isChecked
                }
                onCheckClickListener()

            }
            ck?.isChecked = item.isChecked
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
