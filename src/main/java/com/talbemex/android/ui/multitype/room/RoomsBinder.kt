/*
 * Binds a room entry to a list row for a MultiType adapter and passes row clicks to four callbacks
 * given in the constructor. onCreateViewHolder inflates the row layout, and onBindViewHolder fills
 * it on every bind. Binding sets the name, number and update time, then picks a thumbnail, the
 * count badges, the appointment badge and the playback badge. It sets click handlers last, so each
 * one captures the item that is bound now. Every visibility is set on both branches, because
 * recycled rows still hold state from an earlier item.
 */
package com.talbemex.android.ui.multitype.room

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.loadThumbnail
import com.talbemex.android.baselib.ext.getDateTimeFromSecond
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.ext.getSpaceText
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import kotlinx.android.synthetic.main.item_rooms.view.*

class RoomsBinder(
    private val onItemClickListener: (RoomBean) -> Unit,
    private val onMoreClickListener: (RoomBean, Int) -> Unit,
    private val onAppointmentClickListener: (Int) -> Unit,
    private val onPlayBackClickListener: (RoomBean) -> Unit
) : ItemViewBinder<RoomBean, RoomsBinder.ViewHolder>() {

    // attachToRoot is false because the RecyclerView adds the row to the list itself.
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.item_rooms, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: RoomBean) {
        val view = holder.itemView
        view.name_text?.text =
            view.context.getString(R.string.room_list_item_room_name, item.name)
        view.text_room_number?.text =
            view.context.getString(R.string.room_number, item.liveId.toString().getSpaceText())
        // A record whose endedAt is 0 counts as having no update time, so the row shows "-".
        view.update_time_text?.text = if (item.latestRecord != null && item.latestRecord.endedAt != 0L) {
            view.context.getString(
                R.string.room_list_item_update_time,
                item.latestRecord.endedAt.getDateTimeFromSecond()
            )
        } else {
            view.context.getString(
                R.string.room_list_item_update_time,
                "-"
            )
        }

        // The image source is tried in order: the product's thumbUrl, then the no-thumb image when
        // assets is null or empty (this includes a null defaultProduct), then the first asset's
        // url. Images load at screen width by 140dp.
        if (item.defaultProduct != null && !item.defaultProduct?.thumbUrl.isNullOrEmpty()) {
            view.thumb_img?.loadThumbnail(
                QMUIDisplayHelper.getScreenWidth(view.context),
                view.dip(140),
                item.defaultProduct!!.thumbUrl!!
            )
        } else if (item.defaultProduct?.assets.isNullOrEmpty()) {
            view.thumb_img?.setImageResource(R.mipmap.ic_no_thumb)
        } else {
            view.thumb_img?.loadThumbnail(
                QMUIDisplayHelper.getScreenWidth(view.context),
                view.dip(140),
                item.defaultProduct!!.assets[0].url
            )
        }
        // The count text is only written when the badge is shown. A hidden badge keeps whatever
        // text it had before.
        view.pano_count_text?.visibility = if (item.panoCount > 0) {
            view.pano_count_text?.text = view.context.getString(R.string.room_pano_count, item.panoCount)
            View.VISIBLE
        } else {
            View.GONE
        }
        view.album_count_text?.visibility = if (item.albumCount > 0) {
            view.album_count_text?.text = view.context.getString(R.string.room_album_count, item.albumCount)
            View.VISIBLE
        } else {
            View.GONE
        }

        // This reads the two visibilities set just above, so it must come after them. The
        // placeholder shows only when both counts are 0 or below.
        view.empty_product_text?.visibility =
            if (view.pano_count_text?.visibility == View.GONE && view.album_count_text?.visibility == View.GONE
            ) View.VISIBLE else View.GONE

        if (item.appointmentEnabled) {
            view.appointment_text?.visibility = View.VISIBLE
        } else {
            view.appointment_text?.visibility = View.GONE
        }
        // The text and background are set even when appointments are disabled and the badge is
        // hidden.
        if (item.unreadAppointmentCount <= 0) {
            view.appointment_text?.text = view.context.getString(R.string.no_appointment)
            view.appointment_text?.setBackgroundResource(R.drawable.gray_round_bg)
        } else {
            // Counts are capped for display. For example, 150 uses the appointment_max string,
            // while 5 is formatted with appointment_count.
            view.appointment_text?.text =
                if (item.unreadAppointmentCount > 99) view.context.getString(R.string.appointment_max) else view.context.getString(
                    R.string.appointment_count,
                    item.unreadAppointmentCount
                )
            view.appointment_text?.setBackgroundResource(R.drawable.red_round_bg)
        }

        view.more_img?.onClick {
            // adapterPosition is read when the click happens, not when the row is bound, so it
            // follows later moves in the list.
            onMoreClickListener.invoke(item, holder.adapterPosition)
        }

        view.appointment_text?.onClick {
            onAppointmentClickListener.invoke(item.id)
        }
        view.onClick {
            onItemClickListener.invoke(item)
        }

        // A defaultPlaybackId of 0 means no default playback is set. In that case the badge
        // appears only when there are unread playbacks. Otherwise it is always shown: gray with a
        // fixed label when nothing is unread, yellow with the count when something is.
        if (item.defaultPlaybackId == 0L) {
            view.playback_text?.apply {
                visibility = if (item.unreadPlaybackCount == 0L) {
                    View.GONE
                } else {
                    view.playback_text?.text =
                        if (item.unreadPlaybackCount > 99) "99+新回播" else "${item.unreadPlaybackCount}个新回播"
                    view.playback_text?.setBackgroundResource(R.drawable.yellow_round_bg)
                    View.VISIBLE
                }
            }
        } else {
            view.playback_text?.apply {
                if (item.unreadPlaybackCount == 0L) {
                    view.playback_text?.setBackgroundResource(R.drawable.gray_round_bg)
                    view.playback_text?.text = "已设回播"
                } else {
                    view.playback_text?.setBackgroundResource(R.drawable.yellow_round_bg)
                    view.playback_text?.text =
                        if (item.unreadPlaybackCount > 99) "99+新回播" else "${item.unreadPlaybackCount}个新回播"
                }
                visibility = View.VISIBLE
            }
        }

        view.playback_text?.onClick {
            onPlayBackClickListener.invoke(item)
        }
    }

    // A plain holder. The row's views are reached through synthetic properties on itemView.
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
