package com.talbemex.android.ui.activity.album.utils

/**
 * ViewHolder被拖起与放下
 */
interface OnDragVHListener {
    fun onItemSelected()

    fun onItemFinish()
}
