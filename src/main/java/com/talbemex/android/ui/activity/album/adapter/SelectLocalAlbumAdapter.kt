/*
 * Lists image folders for a picker. Each row shows the folder name in the bean's own text colour,
 * plus a check image only when the folder is selected. Rows are reused through a ViewHolder kept
 * in the view tag. The first row has no top padding and every later row has 15dp, so the spacing
 * falls between items.
 */
package com.talbemex.android.ui.activity.album.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.talbemex.android.R
import com.talbemex.android.ui.activity.album.bean.ImgFolderBean
import org.jetbrains.anko.dip

class SelectLocalAlbumAdapter(
    var mContext: Context,
    var mImgFolderBeans: List<ImgFolderBean>
) : BaseAdapter() {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: ViewHolder
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.spinner_item, null)
            holder = ViewHolder()
            holder.tvTitle = view.findViewById<View>(R.id.spinnerItemTitle) as TextView?
            holder.img = view.findViewById<View>(R.id.img_choice) as ImageView?
            view.tag = holder

        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }
        val bean = mImgFolderBeans[position]
        // The title view is asserted non-null here, while the lines after it use safe calls.
        holder.tvTitle!!.text = bean.name
        // textColor is a colour resource id, so it is resolved through the context's resources
        // before it is applied.
        holder.tvTitle?.setTextColor(mContext.resources.getColor(bean.textColor))
        if (position == 0) {
            holder.tvTitle?.setPadding(0, 0, 0, 0)
        } else {
            // dip converts 15 dp to pixels for the current screen density.
            holder.tvTitle?.setPadding(0, mContext.dip(15), 0, 0)
        }

        // GONE rather than INVISIBLE, so unselected rows keep no space for the check image.
        holder.img?.visibility = if (bean.isSelected) View.VISIBLE else View.GONE

        return view
    }

    override fun getCount(): Int {
        return mImgFolderBeans.size
    }

    override fun getItem(position: Int): Any {
        return mImgFolderBeans[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    class ViewHolder {
        var img: ImageView? = null
        var tvTitle: TextView? = null
    }
}
