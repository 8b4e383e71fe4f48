/*
 * Binds each RoomUserBean to a row for granting or revoking a user's authorization. The row shows
 * an avatar or name text, the nickname, an optional device icon, and an authorize button whose
 * label and companion views follow isAuthorize. The binder never changes the bean. A tap only
 * reports the requested state through onAuthorizeClickListener, so the caller must update
 * isAuthorize and rebind the row to change what it shows.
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
import kotlinx.android.synthetic.main.item_room_host_authorize.view.*

class RoomHostAuthorizeBinder(private val onAuthorizeClickListener: (isAuthorize: Boolean, bean: RoomUserBean) -> Unit) :
    ItemViewBinder<RoomUserBean, RoomHostAuthorizeBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.item_room_host_authorize, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: RoomUserBean) {
        holder.itemView.apply {
            // A non-blank faceUrl loads a 35dp thumbnail with default_avatar as fallback and hides
            // the text badge. Otherwise the default image is shown alongside text that getUserName
            // derives from the nickname.
            avatar_username_text?.visibility = if(item.faceUrl.isNotBlank()) {
                avatar_img?.loadThumbnail(dip(35), dip(35), item.faceUrl, false, R.drawable.default_avatar)
                View.GONE
            } else {
                avatar_img?.setImageResource(R.drawable.default_avatar)
                avatar_username_text?.text = item.nickname.getUserName()
                View.VISIBLE
            }
            username_text?.text = item.nickname

            // getDeviceImg returns a nullable drawable id, and null hides the icon. Otherwise it
            // is called a second time to set the image.
            device_img?.visibility = if(item.userId.getDeviceImg() == null) View.GONE else {
                device_img?.setImageResource(item.userId.getDeviceImg()!!)
                View.VISIBLE
            }

            authorize_text?.text = if(item.isAuthorize) {
                control_text?.visibility = View.VISIBLE
                context.getString(R.string.authorize_cancel)
            } else {
                control_text?.visibility = View.GONE
                context.getString(R.string.authorize)
            }
            // The new-application badge shows only for a pending application from a user who is
            // not yet authorized.
            new_authorize_text?.visibility = if(item.isNewAuthorizeApply && !item.isAuthorize) View.VISIBLE else View.GONE

            authorize_text?.onClick {
                // Passes the negation of the current state, so an already authorized user yields
                // false, meaning revoke.
                onAuthorizeClickListener(!item.isAuthorize, item)
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
