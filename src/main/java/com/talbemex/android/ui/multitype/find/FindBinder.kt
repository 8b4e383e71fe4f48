/*
 * Fills a discovery row from a FindBean. The room number and popularity get fixed text prefixes,
 * the name and presenter are shown as plain text, and the thumbnail and avatar are loaded from
 * URLs. Two callbacks passed in at construction receive the bound item: one for the share icon and
 * one for a tap anywhere on the row.
 */
package com.talbemex.android.ui.multitype.find

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.loadAvatar
import com.talbemex.android.baselib.ext.loadThumb
import com.talbemex.android.bean.FindBean
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

/**
 * @Description: 发现
 */
class FindBinder(
    private val onItemClickListener: (FindBean) -> Unit,
    private val onShareClickListener: (FindBean) -> Unit
) : ItemViewBinder<FindBean, FindBinder.ViewHolder>(){

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.item_find, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: FindBean) {
        holder.itemView.apply {
            findViewById<TextView>(R.id.tv_room_number)?.text = "房号："+item.liveId
            findViewById<TextView>(R.id.tv_name)?.text = item.name
            findViewById<TextView>(R.id.tv_nickName)?.text = item.presenter
            // A null thumbUrl clears the image, so a reused row does not keep the thumbnail it showed before.
            item.thumbUrl?.apply {
                // Unlike the text views, thumb_img and iv_avatar are looked up without a safe
                // call, so the layout must contain both.
                findViewById<QMUIRadiusImageView>(R.id.thumb_img).loadThumb(this)
            } ?: findViewById<QMUIRadiusImageView>(R.id.thumb_img).setImageDrawable(null)
            // Same for avatarUrl: null clears the previous avatar.
            item.avatarUrl?.apply {
                findViewById<QMUIRadiusImageView>(R.id.iv_avatar).loadAvatar(this)
            } ?: findViewById<QMUIRadiusImageView>(R.id.iv_avatar).setImageDrawable(null)
            findViewById<TextView>(R.id.tv_pv)?.text = "人气："+item.pv
            // Both listeners are set again on every bind, so a recycled row reports the item now
            // bound to it rather than one from an earlier position.
            findViewById<ImageView>(R.id.iv_share)?.onClick {
                onShareClickListener(item)
            }
            onClick {
                onItemClickListener(item)
            }


        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
