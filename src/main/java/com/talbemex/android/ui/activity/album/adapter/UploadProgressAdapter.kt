/*
 * Lists the photos queued for upload in a ListView, showing each one's thumbnail, its upload
 * progress and, before upload starts, a delete action. getView recycles row views through a
 * ViewHolder kept in the view's tag. Deleting pauses the upload service via App.instanse while a
 * confirmation dialog is open, then restarts it on either choice; a confirmed delete removes the
 * item from this adapter's list and from App.mPhotoController.mSelectedPhotoList before
 * refreshing.
 */
package com.talbemex.android.ui.activity.album.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.talbemex.android.App
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.showTwoActionDialog
import com.talbemex.android.ui.activity.album.upload.PhotoUpload
import com.qmuiteam.qmui.kotlin.onClick

import java.util.ArrayList

class UploadProgressAdapter(context: Context, datas: ArrayList<PhotoUpload>) : BaseAdapter() {

    var mContext: Context = context
    var mDatas: ArrayList<PhotoUpload> = datas
    var viewList: ArrayList<View> = ArrayList()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view: View
        val holder: ViewHolder
        // A new row is inflated only when no view is offered for reuse; its child views are looked
        // up once and kept in the holder.
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_upload_list, null)
            holder = ViewHolder()
            holder.ivImage = view.findViewById(R.id.iv_image)
            holder.tvProgress = view.findViewById(R.id.tv_progress)
            holder.tvRes = view.findViewById(R.id.tv_res)
            holder.tvDelete = view.findViewById(R.id.tv_delete)
            view.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
            view = convertView
        }
        var photoUpload = mDatas[position]
        val imageTimeItemBean = photoUpload.imageTimeItemBean
        val manager: RequestManager = Glide.with(mContext)
        // Each PhotoUpload must carry an imageTimeItemBean; a null one throws here.
        val builder: RequestBuilder<Drawable> = manager.load(imageTimeItemBean!!.thumbnailPath)
        builder.into(holder.ivImage!!)
        // Any progress above zero, for example 42.5, shows "已上传42.5%" and hides delete; zero or below
        // shows waiting and offers delete.
        if (imageTimeItemBean.upLoadProgress > 0) {
            holder.tvProgress!!.text = "已上传" + imageTimeItemBean.upLoadProgress + "%"
            holder.tvRes!!.visibility = View.INVISIBLE
            holder.tvDelete!!.visibility = View.INVISIBLE
        } else {
            holder.tvProgress!!.text = "等待上传"
            holder.tvRes!!.visibility = View.INVISIBLE
            holder.tvDelete!!.visibility = View.VISIBLE
        }
        // The click handler is reset on every bind, so a reused row deletes the item it currently
        // shows, not the one it first displayed.
        holder.tvDelete?.onClick {
            App.instanse?.stopService()
            mContext.showTwoActionDialog(
                "提示",
                "确定删除该图片吗?",
                "取消",
                "删除",
                {
                    // Cancelling only resumes the service and leaves the list unchanged.
                    App.instanse?.startService()
                },
                {
                    // Both lists drop the item before notifyDataSetChanged redraws, and the
                    // service restarts only after that.
                    mDatas.remove(photoUpload)
                    App.mPhotoController.mSelectedPhotoList.remove(photoUpload)
                    notifyDataSetChanged()
                    App.instanse?.startService()
                },
            )
        }

        return view
    }

    override fun getCount(): Int {
        return mDatas.size
    }

    override fun getItem(position: Int): Any {
        return mDatas[position]
    }

    /**
     * Row ids are positions, so they shift when an item is deleted.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    class ViewHolder{
        var ivImage: ImageView? = null
        var tvRes: TextView? = null
        var tvDelete: TextView? = null
        var tvProgress: TextView? = null
    }

}
