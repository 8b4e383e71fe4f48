/*
 * Binds scene items into a RecyclerView list and highlights the one whose id equals the selection
 * field. Each bind sets the background and selected state, loads a 65dp square thumbnail and shows
 * the name. It also installs a click handler that stores the new id and calls the callback. Other
 * rows change their highlight only when they are next bound.
 */
package com.talbemex.android.widget.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.loadThumbnail
import com.talbemex.android.bean.ProductBean
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.onClick
import kotlinx.android.synthetic.main.item_pano_scene.view.*

class PanoSceneBinder(private val onItemClickListener: (ProductBean.PanoBean.ScenesBean.GroupsBean.SceneBean) -> Unit) : ItemViewBinder<ProductBean.PanoBean.ScenesBean.GroupsBean.SceneBean, PanoSceneBinder.ViewHolder>() {

    // At -1, no row matches unless a scene has id -1.
    var mSelectedId = -1

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onBindViewHolder(holder: ViewHolder, item: ProductBean.PanoBean.ScenesBean.GroupsBean.SceneBean) {
        if (item.id == mSelectedId) {
            holder.itemView.content?.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.selected_line_color))
            holder.itemView.scene_name_text?.isSelected = true
            holder.itemView.scene_name_text?.isFocusable = true
            holder.itemView.scene_name_text?.isFocusableInTouchMode = true
        } else {
            // Both branches set the background, because recycled holders keep the previous item's
            // state.
            holder.itemView.content?.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.common_white))
            holder.itemView.scene_name_text?.isSelected = false
        }
        holder.itemView.thumb_img?.loadThumbnail(
            holder.itemView.dip(65),
            holder.itemView.dip(65),
            item.thumbUrl,
            false
        )
        holder.itemView.scene_name_text?.text = item.name

        // Only notify when a different scene is picked
        holder.itemView.onClick {
            // With selection 3, tapping scene 3 does nothing; tapping scene 5 sets 5 and calls the
            // callback.
            if (mSelectedId != item.id) {
                mSelectedId = item.id
                onItemClickListener(item)
            }
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        // With attachToRoot false, RecyclerView adds the inflated view itself.
        return ViewHolder(inflater.inflate(R.layout.item_pano_scene, parent, false))
    }
}
