/*
 * Binds one country entry to a row that shows its name and its code, formatted through the
 * country_item_code string resource. Taps on the row layout are forwarded to the callback given at
 * construction.
 */
package com.talbemex.android.ui.multitype.login

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.talbemex.android.R
import com.talbemex.android.bean.CountryBean

/**
 * @Description: 国家
 */
class CountryBinder(private val onCountryClickListener : (CountryBean.Data.Country) -> Unit) : ItemViewBinder<CountryBean.Data.Country, CountryBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.item_country, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: CountryBean.Data.Country) {
        holder.itemView.apply {
            // The context is taken from the name view only to read the format resource, and
            // item.code fills that resource's placeholder.
            val context = findViewById<TextView>(R.id.name).context
            findViewById<TextView>(R.id.name).text = item.name
            findViewById<TextView>(R.id.code).text = String.format(context.getString(R.string.country_item_code), item.code)

            // This replaces any earlier listener on the recycled layout, so the callback gets the
            // country currently bound.
            findViewById<LinearLayout>(R.id.item_layout).setOnClickListener {
                onCountryClickListener.invoke(item)
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
