/*
 * Renders a CountryBean.Data entry as a header row holding only its index text. It takes no
 * callbacks and sets no click handling, so tapping the row does nothing.
 */
package com.talbemex.android.ui.multitype.login

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.talbemex.android.R
import com.talbemex.android.bean.CountryBean

/**
 * @Description: 国家索引
 */
class CountryIndexBinder : ItemViewBinder<CountryBean.Data, CountryIndexBinder.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, item: CountryBean.Data) {
        // The index view is looked up again on each bind, and its text is replaced every time, so
        // a recycled header never keeps an earlier entry's index.
        holder.itemView.findViewById<TextView>(R.id.index).text = item.index
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.item_country_index, parent, false)
        return ViewHolder(root)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
