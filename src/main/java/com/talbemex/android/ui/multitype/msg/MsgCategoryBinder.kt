/*
 * Shows category rows whose look follows each item's isSelected flag: a blue title with a visible
 * selected_img, or a black title with that image gone. Taps call the supplied listener only for
 * unselected categories, so tapping the current choice does nothing. The row never changes its own
 * state; it changes only when the item is rebound.
 */
package com.talbemex.android.ui.multitype.msg

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder
import com.talbemex.android.R
import com.talbemex.android.bean.ArticlesBean
import com.qmuiteam.qmui.kotlin.onClick

import kotlinx.android.synthetic.main.item_msg_category.view.*

class MsgCategoryBinder(private val onItemClickListener: (ArticlesBean.CategoryBean) -> Unit) :
    ItemViewBinder<ArticlesBean.CategoryBean, MsgCategoryBinder.ViewHolder>() {


    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.item_msg_category, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: ArticlesBean.CategoryBean) {
        with(holder.itemView) {
            title_text?.text = item.title
            // isSelected is nullable, and null counts as unselected. Both branches set the color
            // and the visibility, so a recycled row keeps no state from its previous item.
            if (item.isSelected == true) {
                title_text?.setTextColor(ContextCompat.getColor(context, R.color.common_text_color_blue))
                selected_img?.visibility = View.VISIBLE
            } else {
                title_text?.setTextColor(ContextCompat.getColor(context, R.color.common_text_color_black))
                selected_img?.visibility = View.GONE
            }
            onClick {
                // The flag is read when the tap happens, on the item captured at bind time.
                if (item.isSelected == true) {
                    return@onClick
                }
                onItemClickListener.invoke(item)
            }
        }
    }


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)


}
