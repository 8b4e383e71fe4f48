/*
 * Shows each AssetBean as a zoomable full-page image inside a ViewPager2, loading it with Glide
 * from the media base URL plus the item's url. A single tap resets zoom and notifies the host, and
 * every matrix change on a page is reported together with that page's bean. Pages are reset to
 * minimum scale whenever they are attached. setMatrix lets the host push a matrix onto whichever
 * page the pager currently shows, found through the pager's inner RecyclerView captured when
 * holders are created.
 */
package com.talbemex.android.ui.multitype.album

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.drakeet.multitype.ItemViewBinder
import com.github.chrisbanes.photoview.OnMatrixChangedListener
import com.talbemex.android.R
import com.talbemex.android.baselib.common.Constants
import com.talbemex.android.baselib.widget.EmptyView
import com.talbemex.android.baselib.widget.TouchPhotoView
import com.talbemex.android.bean.AssetBean
import com.talbemex.android.bean.ImgMatrixBean
import com.talbemex.android.ext.setMatrix
import com.qmuiteam.qmui.kotlin.onClick

class AlbumPreviewBinder(
    private val onItemClickListener: () -> Unit,
    private val onMatrixChangeListener: (rectf: RectF, data: AssetBean) -> Unit
) :
    ItemViewBinder<AssetBean, AlbumPreviewBinder.ViewHolder>() {

    class ViewHolder constructor(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Holds only the view most recently created or attached, which may be a page
     * next to the current one. setMatrix uses it only when the current page's
     * view can't be found.
     */
    private var imageView: TouchPhotoView? = null

    /** The RecyclerView inside the ViewPager2 that holds the pages. */
    private var pages: RecyclerView? = null

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.item_album_preview, parent, false)
        val holder = ViewHolder(root)
        // The as? cast leaves pages null if the parent is not a RecyclerView; setMatrix then falls
        // back to imageView.
        pages = parent as? RecyclerView

        imageView = holder.itemView.findViewById(R.id.img)

        imageView?.setZoomable(true)

        //单击回调
        imageView?.onClick {
            // The view is looked up from this holder rather than the shared imageView field, which
            // may point at another page by the time of the tap.
            holder.itemView.findViewById<TouchPhotoView>(R.id.img)?.let { it.setScale(it.minimumScale) }
            onItemClickListener()
        }

        return holder
    }


    /**
     * Applies to the view of the pager's current page, or to imageView when that
     * page has no view yet.
     */
    fun setMatrix(matrixBean: ImgMatrixBean,context: Context){
        // ViewPager2 is the direct parent of its inner RecyclerView; the lookup gives null when
        // the current position has no laid-out holder, which triggers the fallback on the next
        // line.
        val current = (pages?.parent as? ViewPager2)?.let { pages?.findViewHolderForAdapterPosition(it.currentItem) }
        (current?.itemView?.findViewById<TouchPhotoView>(R.id.img) ?: imageView)?.setMatrix(matrixBean,context)
    }


    //这个View被添加到窗口时，调用此方法
    override fun onViewAttachedToWindow(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Resetting on attach means a page scrolled back into view starts unzoomed instead of
        // keeping its last scale.
        imageView = holder.itemView.findViewById(R.id.img)
        holder.itemView.findViewById<TouchPhotoView>(R.id.img)?.setScale(holder.itemView.findViewById<TouchPhotoView>(R.id.img).minimumScale)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, item: AssetBean) {
        val itemView = holder.itemView

        //是否显示空布局
        itemView.findViewById<EmptyView>(R.id.empty_view)?.show(true)


        Glide.with(itemView.context).load(Constants.URL_MEDIA_BASE + item.url).listener(object :
            RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
            ): Boolean {
                itemView.findViewById<EmptyView>(R.id.empty_view).hide()
                // Returning false lets Glide still put the error drawable into the target after
                // the empty view is hidden.
                return false
            }

            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                itemView.findViewById<EmptyView>(R.id.empty_view).hide()
                // Returning false lets Glide set the loaded drawable into the view as usual.
                return false
            }
        }).error(R.mipmap.ic_no_thumb).placeholder(R.color.transparent)
            .into(itemView.findViewById<TouchPhotoView>(R.id.img))

        // Each bind replaces the listener, so reported changes carry the bean currently bound to
        // this holder.
        itemView.findViewById<TouchPhotoView>(R.id.img)?.setOnMatrixChangeListener ( object :
            OnMatrixChangedListener {
            override fun onMatrixChanged(rectF: RectF) {
                onMatrixChangeListener(rectF,item)
            }
        })

    }

}
