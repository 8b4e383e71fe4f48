/*
 * Shows a list of AssetBean rows, each with an image, a name and a delete button, backed by the
 * list passed in as mBeans. getView reuses recycled rows through a ViewHolder kept in the view
 * tag. The delete button removes that row's bean from mBeans, refreshes the list, and then reports
 * the removed bean to mOnDeleteListener. The caller that passed the list holds the same list
 * object, so it sees the removal.
 */
package com.talbemex.android.ui.activity.album.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.loadImage
import com.talbemex.android.bean.AssetBean
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

class CheckSelectedContentAdapter(
    var mContext: Context,
    var mBeans: ArrayList<AssetBean>
) : BaseAdapter() {

    /**
     * Optional. When null, a delete still removes the row, and only the callback is skipped.
     */
    var mOnDeleteListener: OnDeleteListener? = null

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: ViewHolder
        // A null convertView means there is no recycled row, so a new one is inflated and its
        // child views are cached once in a ViewHolder.
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_selected_content, null)
            holder = ViewHolder()
            holder.ivImage = view.findViewById<View>(R.id.iv_image) as QMUIRadiusImageView?
            holder.tvImageName = view.findViewById<View>(R.id.tv_imageName) as TextView?
            holder.tvDelete = view.findViewById<View>(R.id.tv_delete) as TextView?

            view.tag = holder

        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }
        val assetPageBean = mBeans[position]
        holder.ivImage?.loadImage(assetPageBean.url)
        holder.tvImageName?.text = assetPageBean.name
        // The click handler is replaced on each bind, so it always captures the bean the row shows
        // now. remove() drops the first bean equal to it.
        holder.tvDelete?.onClick {
            mBeans.remove(assetPageBean)
            notifyDataSetChanged()
            mOnDeleteListener?.onDeleteListener(assetPageBean)
        }

        return view
    }

    override fun getCount(): Int {
        return mBeans.size
    }

    override fun getItem(position: Int): Any {
        return mBeans[position]
    }

    override fun getItemId(position: Int): Long {
        // The id is the position, so ids shift down by one for rows after a deleted row.
        return position.toLong()
    }

    interface OnDeleteListener {
        fun onDeleteListener(assetBean: AssetBean)
    }

    class ViewHolder {
        var ivImage: QMUIRadiusImageView? = null
        var tvImageName: TextView? = null
        var tvDelete: TextView? = null
    }
}
