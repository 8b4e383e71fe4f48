/*
 * Binds one image cell: its name, a thumbnail loaded with Glide and a checkbox drawable drawn from
 * isChecked. The adapter fills mContext, section, imageTimeItemBeans and mOnSelectImagesListener
 * before render runs. Render then wires two actions: a thumbnail click that opens
 * PhotoBrowserActivity with the section's images, and a checkbox toggle that flips isChecked. Each
 * render and each toggle hands the item to mOnSelectImagesListener.
 */
package com.talbemex.android.ui.activity.album.adapter.LocalAlbum

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.talbemex.android.R
import com.talbemex.android.ui.activity.album.activity.GalleryActivity
import com.talbemex.android.ui.activity.album.activity.PhotoBrowserActivity
import com.talbemex.android.ui.activity.album.bean.ImageTimeItemBean
import com.talbemex.android.ui.activity.album.view.SquareImageView
import com.qmuiteam.qmui.kotlin.onClick
import kotlinx.android.synthetic.main.item_media.view.*
import java.io.Serializable
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap

class TimeAlbumViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var mContext: Context? = null
    var section: Int = 0
    /**
     * Copy of the whole section's items, refilled by the adapter on each bind and passed to the
     * photo browser.
     */
    var imageTimeItemBeans: ArrayList<ImageTimeItemBean> = ArrayList()

    fun render(imageTimeItemBean: ImageTimeItemBean) = with(itemView) {
        tv_name.text = imageTimeItemBean.name
        try {
            val imageViewWeakReference = WeakReference<SquareImageView>(iv_thumb)
            val imageViewMap: HashMap<Int, ImageView> = HashMap()
            // A null or empty thumbnailPath skips the load entirely.
            if (!TextUtils.isEmpty(imageTimeItemBean.thumbnailPath)) {
                val imageView = imageViewWeakReference.get()
                if (imageViewMap[iv_thumb.hashCode()] == null) {
                    // thumbnail(0.1f) shows a tenth-size version first, and skipMemoryCache(true)
                    // together with DiskCacheStrategy.ALL makes repeat loads come from disk rather
                    // than from memory.
                    Glide.with(context)
                        .load(imageTimeItemBean.thumbnailPath)
                        .thumbnail(0.1f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(true)
                        .into(imageView!!)

                    imageViewMap[iv_thumb.hashCode()] = iv_thumb
                }
            }

        } catch (e: Exception) {
            // Any failure while loading is logged with the image path, so the rest of render still
            // runs.
            Log.e("error", imageTimeItemBean.imagePath)
        }

        // Set on every bind because a recycled view may still show the previous item's state.
        if (imageTimeItemBean.isChecked) {
            cb_check.setBackgroundResource(R.drawable.ic_select_blue)
        } else {
            cb_check.setBackgroundResource(R.drawable.ic_select_gray)
        }

        // Open the photo browser for this section's images
        iv_thumb.onClick {
            val bundle = Intent()
            bundle.putExtra("imageTimeItemBeans", imageTimeItemBeans as Serializable)
            bundle.putExtra("imageTimeItemBean", imageTimeItemBean as Serializable)
            bundle.putExtra("type", 1)
            // mContext must be a GalleryActivity; the section is stored there before the browser
            // is started for a result.
            bundle.setClass(mContext!!, PhotoBrowserActivity::class.java)
            (mContext!! as GalleryActivity).selectSection = section
            (mContext!! as GalleryActivity).startActivityForResult(bundle, 3)
        }

        // The checked argument is ignored; the bean's own isChecked is flipped and decides the
        // drawable.
        cb_check.setOnCheckedChangeListener { _, _ ->
            if (iv_uploaded.visibility == View.VISIBLE) {
                // While the uploaded marker is visible, a tap changes neither the bean nor the
                // drawable, and nothing is reported.
                return@setOnCheckedChangeListener
            }
            imageTimeItemBean.isChecked = !imageTimeItemBean.isChecked
            if (imageTimeItemBean.isChecked) {
                cb_check.setBackgroundResource(R.drawable.ic_select_blue)
            } else {
                cb_check.setBackgroundResource(R.drawable.ic_select_gray)
            }

            showSelectCount(imageTimeItemBean)
        }
        // Reports the item on every render, whether it is checked or not.
        showSelectCount(imageTimeItemBean)
    }

    private fun showSelectCount(imageTimeItemBean: ImageTimeItemBean) {
        if (mOnSelectImagesListener != null) {
            mOnSelectImagesListener!!.selectImage(imageTimeItemBean)
        }
    }

    interface OnSelectImagesListener {
        fun selectImage(imageTimeItemBean: ImageTimeItemBean)
    }

    var mOnSelectImagesListener: OnSelectImagesListener? = null
}
