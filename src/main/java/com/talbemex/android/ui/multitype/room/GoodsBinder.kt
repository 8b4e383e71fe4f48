/*
 * Binds a GoodsBean to a goods row that shows its thumbnail, name and author, plus one button. The
 * button's label depends on type: 1 shows choose, and any other value shows delete. Clicks on the
 * row and clicks on the button go to separate callbacks that the owner supplies.
 */
package com.talbemex.android.ui.multitype.room

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.loadThumb
import com.talbemex.android.bean.GoodsBean
import com.qmuiteam.qmui.kotlin.onClick
import kotlinx.android.synthetic.main.item_goods.view.*

/**
 * 商品选择
 */
class GoodsBinder(
    private val type: Int,
    private val onItemClickListener: (goods: GoodsBean) -> Unit,
    private val onBtnClickListener: (goods: GoodsBean, position: Int) -> Unit
) : ItemViewBinder<GoodsBean, GoodsBinder.ViewHolder>() {

    
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.item_goods, parent, false)
        return ViewHolder(root)
    }
    
    override fun onBindViewHolder(holder: ViewHolder, item: GoodsBean) {
        holder.itemView.apply {
            thumb_img?.loadThumb(item.thumb)
            name_text?.text = item.name
            author_name_text?.text =
                context.getString(R.string.talbemex_content_item_author_name, item.authorName)
            btn_text?.text = if (type == 1) context.getString(R.string.text_choose) else context.getString(R.string.text_delete)
            // Listeners are set again on every bind so that a recycled row reports its current
            // item. adapterPosition can be NO_POSITION (-1) if the row is no longer in the
            // adapter.
            btn_text?.onClick { onBtnClickListener(item, holder.adapterPosition) }
            onClick { onItemClickListener(item) }
        }
    }

    
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
