/*
 * Binds each AssetBean into a selectable grid cell: the thumbnail is loaded at a third of the
 * screen width, a tap on the image reports the item and its adapter position, and the check box
 * background mirrors the item's isChecked flag. Toggling the box flips that flag on the bean
 * itself before the selection callback runs, so the caller sees the new value.
 */
package com.talbemex.android.ui.multitype.album

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.loadThumbnail
import com.talbemex.android.bean.AssetBean
import com.talbemex.android.ui.activity.album.view.SquareImageView
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIDisplayHelper

/**
 * @Desc ：漫游选择素材图片列表
 */
class AddRoomAlbumsBinder(
    private val onItemClickListener: (data: AssetBean, index: Int) -> Unit,
    val onSelectAssetListener: (data: AssetBean, index: Int) -> Unit
) :
    ItemViewBinder<AssetBean, AddRoomAlbumsBinder.ViewHolder>() {

    class ViewHolder constructor(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.item_add_room_albums, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: AssetBean) {
        val itemView = holder.itemView

        // Width and height both use the screen width divided by 3 with integer division, so a 1080
        // px screen asks for a 360 by 360 thumbnail.
        itemView.findViewById<SquareImageView>(R.id.img)?.let {
            it.loadThumbnail(
                (QMUIDisplayHelper.getScreenWidth(itemView.context).div(3)),
                (QMUIDisplayHelper.getScreenWidth(itemView.context).div(3)),
                item.url
            )
        }

        itemView.findViewById<SquareImageView>(R.id.img)?.onClick{
            // The position is read when the tap happens, not at bind time, so it follows later
            // moves in the adapter; it is RecyclerView.NO_POSITION (-1) if the holder is no longer
            // in the adapter.
            onItemClickListener(item, holder.adapterPosition)
        }

        // Only the background drawable shows selection here; the box's own checked state is not
        // set from the bean.
        if (item.isChecked){
            itemView.findViewById<CheckBox>(R.id.cb_check).setBackgroundResource(R.drawable.ic_select_blue)
        }else {
            itemView.findViewById<CheckBox>(R.id.cb_check).setBackgroundResource(R.drawable.ic_select_gray)
        }

        itemView.findViewById<CheckBox>(R.id.cb_check).setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // The new state comes from inverting the bean's flag rather than from the
                // isChecked argument, and the callback runs before the background is redrawn.
                item.isChecked = !item.isChecked
                onSelectAssetListener(item, holder.adapterPosition)
                if (item.isChecked){
                    itemView.findViewById<CheckBox>(R.id.cb_check).setBackgroundResource(R.drawable.ic_select_blue)
                }else {
                    itemView.findViewById<CheckBox>(R.id.cb_check).setBackgroundResource(R.drawable.ic_select_gray)
                }

            }
        })
    }
}
