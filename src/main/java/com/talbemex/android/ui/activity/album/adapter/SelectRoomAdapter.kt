/*
 * Shows one list row per RoomBean with its name and album count, and reports taps on a row's arrow
 * button by position through OnClickArrowRight. Row views are recycled, and each keeps its
 * looked-up child views in a ViewHolder stored as the view's tag.
 */
package com.talbemex.android.ui.activity.album.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.TextView

import com.talbemex.android.R
import com.talbemex.android.bean.RoomBean
import com.qmuiteam.qmui.kotlin.onClick

class SelectRoomAdapter(
    context: Context,
    beans: List<RoomBean>)
    : BaseAdapter() {

    var mContext: Context = context
    var mBeans: List<RoomBean> = beans

    /**
     * Optional; while it is null, arrow taps do nothing.
     */
    var mOnClickArrowRight: OnClickArrowRight? = null

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view: View
        var holder : ViewHolder

        // A new row is inflated and its children are looked up once. A recycled row reuses the
        // holder from its tag, so every row view's tag must be a ViewHolder.
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_select_room,null)
            holder = ViewHolder().apply {
                tvRoom = view.findViewById(R.id.tv_room)
                tvAlbumCount = view.findViewById(R.id.tv_albumCount)
                btnArrowRight = view.findViewById(R.id.btn_arrow_right)
            }

            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }
        
        val roomBean = mBeans[position]

        holder.tvRoom?.text = "房间" + roomBean.name

        holder.tvAlbumCount?.text = "图册" + roomBean.albumCount

        //点击房间
        holder.btnArrowRight?.onClick {
            // The click handler is set again on every bind, so a recycled button reports the
            // position of its latest bind.
            mOnClickArrowRight?.onClickArrowRight(position)
        }

        return view
    }

    override fun getItem(position: Int): Any {
        return mBeans[position]
    }

    override fun getItemId(position: Int): Long {
        // The id is just the index, so ids shift whenever mBeans changes.
        return position.toLong()
    }

    override fun getCount(): Int {
        return mBeans.size
    }

    class ViewHolder {
        var tvRoom: TextView? = null
        var tvAlbumCount: TextView? = null
        var btnArrowRight: Button? = null
    }

    interface OnClickArrowRight{
        fun onClickArrowRight(position: Int)
    }
}
