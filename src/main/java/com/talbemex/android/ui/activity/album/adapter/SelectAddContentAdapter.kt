/*
 * Lists ProductBean groups with a thumbnail, a name, an asset count, a checkbox drawn as one of
 * three pictures, and a right arrow. The picture is blue when the group is checked, a blue dot
 * when only some assets are selected, and white otherwise. Toggling the checkbox flips the group's
 * isChecked, notifies mOnSelectAssetsListener, sets selectCount and every asset's isChecked to
 * match, and redraws only that row. When mType is 0 the row shows the arrow and a "selected/total"
 * count; any other value hides the arrow and shows only the total.
 */
package com.talbemex.android.ui.activity.album.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.loadThumb
import com.talbemex.android.bean.ProductBean
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

class SelectAddContentAdapter(
    var mContext: Context,
    var mBeans: ArrayList<ProductBean>,
    var mType: Int
) : BaseAdapter() {

    var mOnRightArrowClick: OnRightArrowClick? = null
    var mOnSelectAssetsListener: OnSelectAssetsListener? = null

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: ViewHolder
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_select_add_content, null)
            holder = ViewHolder()
            holder.cbCheck = view.findViewById<View>(R.id.cb_check) as CheckBox?
            holder.ivImage = view.findViewById<View>(R.id.iv_image) as QMUIRadiusImageView?
            holder.tvName = view.findViewById<View>(R.id.tv_name) as TextView?
            holder.tvAlbumCount = view.findViewById<View>(R.id.tv_albumCount) as TextView?
            holder.btnArrowRight = view.findViewById(R.id.btn_arrow_right)

            view.tag = holder

        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }
        val listBean = mBeans[position]
        holder.tvName?.text = listBean.name
        // thumbUrl is asserted non-null, so a bean without a thumbnail throws here.
        holder.ivImage?.loadThumb(listBean.thumbUrl!!)

        // 设置选中状态
        if (listBean.isChecked) {
            holder.cbCheck?.setBackgroundResource(R.drawable.ic_select_blue)
        } else {
            // With 5 assets and 2 selected, the row gets the dot. With 0 or 5 selected and the
            // group unchecked, it falls through to white.
            if (listBean.selectCount < listBean.assets.size && listBean.selectCount > 0) {
                holder.cbCheck?.setBackgroundResource(R.drawable.ic_select_blue_dot)
            } else {
                holder.cbCheck?.setBackgroundResource(R.drawable.ic_select_white)
            }
        }

        // 设置右边文字
        if (mType == 0) {
            holder.btnArrowRight?.visibility = View.VISIBLE
            // With 2 of 5 selected this reads "图册2/5". getAssetCount turns a null assets list into
            // 0.
            holder.tvAlbumCount?.text = "图册" + listBean.selectCount + "/" + getAssetCount(listBean)
        } else {
            holder.btnArrowRight?.visibility = View.INVISIBLE
            holder.tvAlbumCount?.text = "图册" + getAssetCount(listBean)
        }

        // The new state is flipped from listBean.isChecked and does not use the checked argument,
        // so the bean's own flag decides the picture.
        holder.cbCheck?.setOnCheckedChangeListener { _, _ ->
            listBean.isChecked = !listBean.isChecked
            // The callback runs before selectCount and the asset flags are updated, so it sees the
            // new isChecked but the old counts.
            mOnSelectAssetsListener?.selectAllAssets(listBean.isChecked, listBean, position)

            if (listBean.isChecked) {
                // Checking selects the whole group: with 5 assets, selectCount becomes 5.
                // Unchecking resets it to 0.
                listBean.selectCount = listBean.assets.size
            } else {
                listBean.selectCount = 0
            }
            // 每一个都改变
            for (asset in listBean.assets) {
                asset.isChecked = listBean.isChecked
            }
            // The row is updated in place without notifyDataSetChanged. Like the bind above,
            // this uses the "selected/total" form only when mType is 0.
            holder.tvAlbumCount?.text = if (mType == 0) "图册" + listBean.selectCount + "/" + listBean.assets.size else "图册" + listBean.assets.size
            if (listBean.isChecked) {
                holder.cbCheck?.setBackgroundResource(R.drawable.ic_select_blue)
            } else {
                holder.cbCheck?.setBackgroundResource(R.drawable.ic_select_white)
            }

        }

        holder.btnArrowRight?.onClick {
            // The position is captured when the row is bound, so the click reports the index the
            // row had at that moment.
            mOnRightArrowClick?.onRightArroeClick(position)
        }
        return view
    }

    /**
     * Returns the number of assets in the group, or 0 when assets is null. The bind step uses it
     * as the total in the count text.
     */
    fun getAssetCount(productBean: ProductBean): Int {
        return if (productBean.assets == null) {
            0
        } else {
            productBean.assets.size
        }
    }

    override fun getCount(): Int {
        return mBeans.size
    }

    override fun getItem(position: Int): Any {
        return mBeans[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    class ViewHolder {
        var cbCheck: CheckBox? = null
        var ivImage: QMUIRadiusImageView? = null
        var tvName: TextView? = null
        var tvAlbumCount: TextView? = null
        var btnArrowRight: Button? = null
    }

    /**
     * @描述: 点击右侧箭头
     */
    interface OnRightArrowClick {
        fun onRightArroeClick(position: Int)
    }

    /**
     * @描述: 是否全选
     */
    interface OnSelectAssetsListener {
        /**
         * isChecked is the group's new state, and index is its position in mBeans at bind time.
         */
        fun selectAllAssets(isChecked: Boolean, productBean: ProductBean, index: Int)
    }
}
