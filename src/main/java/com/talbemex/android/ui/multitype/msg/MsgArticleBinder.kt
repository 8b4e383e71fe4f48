/*
 * Binds article items to rows of a multitype RecyclerView list. onCreateViewHolder inflates the
 * article row layout, and onBindViewHolder fills in the thumbnail, title, date and category name
 * from the item. The caller supplies two lambdas that both receive the bound item: one runs on
 * taps on the category label, the other on taps anywhere else in the row.
 */
package com.talbemex.android.ui.multitype.msg

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.getDateTimeFromSecond
import com.talbemex.android.baselib.ext.loadThumbnail
import com.talbemex.android.bean.ArticlesBean
import com.qmuiteam.qmui.kotlin.onClick

import kotlinx.android.synthetic.main.item_msg_article.view.*

import org.jetbrains.anko.dip

class MsgArticleBinder(
    private val onItemCategoryClickListener: (ArticlesBean.ArticleBean) -> Unit,
    private val onItemClickListener: (ArticlesBean.ArticleBean) -> Unit

) : ItemViewBinder<ArticlesBean.ArticleBean, MsgArticleBinder.ViewHolder>() {


    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.item_msg_article, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: ArticlesBean.ArticleBean) {
        with(holder.itemView) {
            // Safe calls skip any view the inflated layout lacks. The thumbnail is requested at
            // 105 by 70 dp, which dip converts to pixels for the current density.
            thumb_img?.run {
                loadThumbnail(
                    context.dip(105),
                    context.dip(70),
                    item.imageUrl
                )
            }
            title_text?.text = item.title
            time_text?.text =  item.createdAt.getDateTimeFromSecond("yyyy.MM.dd")
            category_text?.run {
                text = item.categoryName
                // The listener is set again on every bind, so a recycled row reports its current
                // item. Because the label has its own click listener, taps on it never reach the
                // row listener.
                onClick {
                    onItemCategoryClickListener(item)
                }
            }
            onClick { onItemClickListener.invoke(item) }
        }
    }


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
