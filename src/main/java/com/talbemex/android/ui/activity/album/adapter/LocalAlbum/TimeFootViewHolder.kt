/*
 * Holds the footer view shown after the last section; render leaves it unchanged.
 */
package com.talbemex.android.ui.activity.album.adapter.LocalAlbum

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class TimeFootViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun render(string: String) = with(itemView) {

    }
}
