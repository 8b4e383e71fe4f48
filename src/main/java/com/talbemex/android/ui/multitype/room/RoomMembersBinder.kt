/*
 * Binds each RoomUserBean in a multitype RecyclerView list to an item_room_members row showing
 * avatar, nickname, microphone status and a device icon, and hands row taps to the constructor
 * callback. onCreateViewHolder inflates the row without attaching it to the parent, and
 * onBindViewHolder then fills it for the current item. Both branches of each visibility choice set
 * a value, so a recycled row keeps nothing from its previous item.
 */
package com.talbemex.android.ui.multitype.room

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.loadThumbnail
import com.talbemex.android.bean.RoomUserBean
import com.talbemex.android.ext.getDeviceImg
import com.talbemex.android.ext.getUserName
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.onClick
import kotlinx.android.synthetic.main.item_room_members.view.*

class RoomMembersBinder(private val onItemClickListener: (bean: RoomUserBean) -> Unit) :
    ItemViewBinder<RoomUserBean, RoomMembersBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.item_room_members, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: RoomUserBean) {
        holder.itemView.apply {

            //头像
            this.avatar_username_text?.visibility =
                if (item.faceUrl.isNotBlank()) {
                    // A non-blank face URL loads a 35dp thumbnail, with default_avatar as the
                    // fallback, and hides the text placeholder; the if-expression's value becomes
                    // that visibility.
                    this.avatar_img?.loadThumbnail(
                        dip(35),
                        dip(35),
                        item.faceUrl,
                        false,
                        R.drawable.default_avatar
                    )
                    View.GONE
                } else {
                    // A blank URL shows the default image plus a placeholder text made from the
                    // nickname.
                    this.avatar_img?.setImageResource(R.drawable.default_avatar)
                    this.avatar_username_text?.text = item.nickname.getUserName()
                    View.VISIBLE
                }

            //用户名
            this.username_text?.text = item.nickname

            //麦克风
            this.mic_text?.text =
                context.getString(
                    R.string.room_members_item_mic_status,
                    if (item.isOpenMic) context.getString(R.string.text_open) else context.getString(
                        R.string.text_close
                    )
                )

            //设备类型
            this.device_img?.visibility =
                if (item.userId.getDeviceImg() != null) {
                    // getDeviceImg is called a second time here; the !! relies on it returning the
                    // same non-null value that the check just saw.
                    this.device_img?.setImageResource(item.userId.getDeviceImg()!!)
                    View.VISIBLE
                } else {
                    View.GONE
                }

            // The listener is attached to the whole row and re-set on every bind, so it always
            // captures the item currently shown.
            onClick {
                onItemClickListener.invoke(item)
            }
        }
    }

    // An empty holder; row views are reached through synthetic properties on itemView.
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
