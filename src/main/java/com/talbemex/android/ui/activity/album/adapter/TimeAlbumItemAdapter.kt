/*
 * Binds each ImageTimeItemBean from the supplied list to an item_media row, showing its name, its
 * thumbnail and a select marker whose background follows the bean's isChecked flag. Tapping the
 * thumbnail or toggling the checkbox flips that flag on the bean itself, redraws the marker and
 * hands the bean to the registered OnSelectImagesListener through showSelectCount. Callers steer
 * binding through two public flags: isScrolling suppresses thumbnail loading, and isStart freezes
 * checkbox visibility. Rows whose iv_uploaded view is visible ignore both selection gestures.
 */
package com.talbemex.android.ui.activity.album.adapter

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.talbemex.android.R
import com.talbemex.android.ui.activity.album.bean.ImageTimeItemBean
import com.talbemex.android.ui.activity.album.view.SquareImageView

import java.lang.ref.WeakReference
import java.util.HashMap

/**
 * 相册内容的提供者
 */
class TimeAlbumItemAdapter(var mContext: Context, var imageTimeItemBeanList: List<ImageTimeItemBean>, var mPosition : Int) : RecyclerView.Adapter<TimeAlbumItemAdapter.ViewHolder>() {

    /**
     * While true, binding leaves the checkbox visibility as the recycled row already had it,
     * instead of deriving it from isSelected.
     */
    var isStart = false
    /**
     * While true, bound rows start no Glide request, so a recycled row keeps its previous image
     * until it is bound again with this false.
     */
    var isScrolling = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.item_media, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val view = holder.itemView
        val imageItemBean = imageTimeItemBeanList[position]
        // Stores the adapter position as the frame's tag so code reading the frame can map it back
        // to its item.
        view.findViewById<FrameLayout>(R.id.fr_item).tag = position
        view.findViewById<TextView>(R.id.tv_name).text = imageItemBean.name
        try {
            val weakReference: WeakReference<ImageView> = WeakReference(view.findViewById<ImageView>(R.id.iv_thumb))
            val map = HashMap<Int?, SquareImageView?>()
            // A null or empty thumbnailPath skips loading entirely.
            if (!TextUtils.isEmpty(imageItemBean.thumbnailPath)) {
                if (!isScrolling) {
                    val imageView = weakReference.get()
                    if (map[view.findViewById<SquareImageView>(R.id.iv_thumb).hashCode()] == null) {
                        // thumbnail(0.1f) first shows a copy at a tenth of the target size;
                        // results are cached on disk in all forms but never kept in Glide's memory
                        // cache.
                        Glide.with(mContext).load(imageItemBean.thumbnailPath).thumbnail(0.1f).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true)
                            .into(imageView!!)
                        map[view.findViewById<SquareImageView>(R.id.iv_thumb).hashCode()] =
                            view.findViewById(R.id.iv_thumb)
                    }
                }
            }
        }catch (e:Exception){
            // Any failure while loading, including a missing iv_thumb view, is swallowed, and only
            // the item's imagePath is logged.
            Log.e("error",imageItemBean.imagePath)

        }

        // The marker background is reapplied on every bind so a recycled row does not keep the
        // previous item's state.
        if (imageItemBean.isChecked) {
            view.findViewById<CheckBox>(R.id.cb_check).setBackgroundResource(R.drawable.icon_select_sel)
        } else {
            view.findViewById<CheckBox>(R.id.cb_check).setBackgroundResource(R.drawable.icon_select)
        }
        if (!isStart) {
            if (imageItemBean.isSelected) {
                view.findViewById<CheckBox>(R.id.cb_check).visibility = View.VISIBLE
            } else {
                view.findViewById<CheckBox>(R.id.cb_check).visibility = View.GONE
            }
        }

        // Listeners are replaced on every bind, so each closure acts on the bean for the row's
        // current position.
        view.findViewById<SquareImageView>(R.id.iv_thumb).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                view.findViewById<CheckBox>(R.id.cb_check).visibility
                // Items already marked as uploaded cannot be selected or deselected.
                if (view.findViewById<ImageView>(R.id.iv_uploaded).visibility == View.VISIBLE) return
                imageItemBean.isChecked = !imageItemBean.isChecked
                if (imageItemBean.isChecked) {
                    view.findViewById<CheckBox>(R.id.cb_check).setBackgroundResource(R.drawable.icon_select_sel)
                } else {
                    view.findViewById<CheckBox>(R.id.cb_check)
                        .setBackgroundResource(R.drawable.icon_select)
                }
                showSelectCount(imageItemBean)
            }
        })



        view.findViewById<CheckBox>(R.id.cb_check).setOnCheckedChangeListener(object :  CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (view.findViewById<ImageView>(R.id.iv_uploaded).visibility == View.VISIBLE) return
                // Flips the bean's flag rather than copying isChecked, so the bean and the
                // checkbox's own checked state are tracked separately.
                imageItemBean.isChecked = !imageItemBean.isChecked
                view.findViewById<CheckBox>(R.id.cb_check).setBackgroundResource(if (imageItemBean.isChecked) R.drawable.icon_select_sel else R.drawable.icon_select)
                showSelectCount(imageItemBean)
            }
        })

    }

    /**
     * Without a listener the toggle stays on the bean only.
     */
    fun showSelectCount(imageTimeItemBean: ImageTimeItemBean) {
        //添加或删除图片
        if (mOnSelectImagesListener != null) {
            mOnSelectImagesListener!!.selectImage(imageTimeItemBean)
        }
    }

    override fun getItemCount(): Int {
        return imageTimeItemBeanList.size
    }

    fun setPosition(position: Int) {
        this.mPosition = position
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    interface OnSelectImagesListener {
        /*** 选中图片集  */
        fun selectImage(imageTimeItemBean: ImageTimeItemBean)
    }

    fun setOnSelectImagesListener(onSelectImagesListener: OnSelectImagesListener) {
        mOnSelectImagesListener = onSelectImagesListener
    }

    var mOnSelectImagesListener: OnSelectImagesListener? = null

    fun saveLitepal(imageTimeItemBean: ImageTimeItemBean) {
    }
}
