package com.talbemex.android.ui.activity.product

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import java.util.Collections

/**
 * 拖动排序：只从拖动把手开始(ProductBinder调用startDrag)，默认内容固定在第一位，松手后把新顺序发给服务器
 */
internal fun createItemTouchHelper(activity: ProductContentActivity): ItemTouchHelper =
    ItemTouchHelper(object : ItemTouchHelper.Callback() {

        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
            makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)

        override fun isLongPressDragEnabled(): Boolean = false

        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            val from = viewHolder.adapterPosition
            val to = target.adapterPosition
            // 不能移到默认内容的位置
            if (activity.mItems[to].id == activity.mRoom.defaultProduct?.id) return false
            Collections.swap(activity.mItems, from, to)
            activity.mAdapter.notifyItemMoved(from, to)
            activity.isFirstMove = false
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            // 有移动才排序
            if (!activity.isFirstMove) {
                activity.isFirstMove = true
                activity.sortProducts()
            }
        }
    })
