package com.talbemex.android.ui.activity.album.utils

/**
 * 拖拽时列表项移动
 */
interface OnItemMoveListener {
    fun onItemMove(fromPosition: Int, toPosition: Int)
}
