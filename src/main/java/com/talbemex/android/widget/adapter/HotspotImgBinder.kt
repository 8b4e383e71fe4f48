/*
 * Binds a hotspot image-and-text item into a RecyclerView row. It loads the image with Glide into
 * a zoomable photo view while an empty view is shown. It also manages a short caption that can
 * expand into a full-text panel and collapse again. The binder keeps one shared reference to the
 * photo view of the most recently created or attached row, and setMatrix acts on that view alone.
 * Image clicks, mask clicks and matrix changes are passed to the three constructor callbacks.
 */
package com.talbemex.android.widget.adapter

import android.content.Context
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.drakeet.multitype.ItemViewBinder
import com.github.chrisbanes.photoview.OnMatrixChangedListener
import com.talbemex.android.R
import com.talbemex.android.baselib.widget.EmptyView
import com.talbemex.android.baselib.widget.TouchPhotoView
import com.talbemex.android.bean.HotspotBean
import com.talbemex.android.bean.ImgMatrixBean
import com.talbemex.android.ext.setMatrix
import com.qmuiteam.qmui.kotlin.onClick
import kotlinx.android.synthetic.main.item_hotspot_img.view.*
import org.jetbrains.anko.runOnUiThread

class HotspotImgBinder(

    private val onMaskClickListener: () -> Unit,

    private val onViewClickListener: () -> Unit,

    private val onMatrixChangeListener: (rect: RectF) -> Unit

) : ItemViewBinder<HotspotBean.ImgTextBean, HotspotImgBinder.ViewHolder>() {

    /**
     * Read during each bind, so a change here reaches only rows bound afterwards.
     */
    var isShowMask = false

    /**
     * Shared by all holders and overwritten in onCreateViewHolder and onViewAttachedToWindow, so
     * it refers to the last such row rather than to any specific item.
     */
    private var mImg: TouchPhotoView? = null

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.item_hotspot_img, parent, false)
        return ViewHolder(view).apply {
            this.itemView.apply {
                mImg = findViewById(R.id.img)

                // Set once per created view, not per bind, so it stays attached when the holder is
                // recycled.
                mImg?.onClick {
                    onViewClickListener()
                }

            }
        }
    }

    /**
     * 设置图片位置
     */
    fun setMatrix(matrixBean: ImgMatrixBean,context: Context){
        // Does nothing until some row has been created or attached.
        mImg?.let {
            it.setMatrix(matrixBean,context)
        }
    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)
        holder.itemView.apply {
            // Reassigning here makes the newly attached row the target of setMatrix, and resetting
            // to minimumScale drops any zoom left on a recycled view.
            mImg = findViewById(R.id.img)

            if (mImg != null){
                mImg?.setScale(mImg?.minimumScale!!)
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, item: HotspotBean.ImgTextBean) {

            holder.itemView.apply {

                // Stays visible until Glide reports either success or failure, and both listener
                // methods hide it.
                empty_view?.show(true)

                Glide.with(context)
                    .load(item.image)
                    .listener(object : RequestListener<Drawable> {
                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            empty_view.hide()
                            // Returning false lets Glide go on to set the drawable on the target
                            // itself.
                            return false
                        }

                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            empty_view.hide()
                            // Returning false here lets Glide still show the error image set
                            // below.
                            return false
                        }

                    })
                    .error(R.mipmap.ic_no_thumb)
                    .placeholder(R.color.transparent)
                    .into(img)

                // Made visible again on every bind because an earlier expansion on this recycled
                // view may have hidden it.
                text?.apply {
                    this.text = item.text
                    this.visibility = View.VISIBLE
                }

                if (item.text.isBlank()) {
                    more_text?.visibility = View.GONE
                } else {
                    // The post call waits until the TextView has been laid out, since its layout
                    // is not available before then. An ellipsis count above zero on the last line
                    // means the caption was cut off. For example, if there are 3 lines and line
                    // index 2 is ellipsized, isShow becomes true.
                    text?.post {
                        val isShow = (text?.layout?.getEllipsisCount(text?.lineCount!! - 1)
                            ?: 0) > 0

                        context.runOnUiThread {
                            if (isShow) {
                                more_text?.visibility = View.VISIBLE

                                text?.onClick {
                                    all_text_layout?.visibility = View.VISIBLE
                                    text?.visibility = View.GONE
                                    more_text?.visibility = View.GONE
                                }

                            } else {
                                more_text?.visibility = View.GONE
                                // The empty handler replaces any expand handler left over from an
                                // earlier binding of this recycled view.
                                text?.onClick {  }
                            }
                        }
                    }
                }

                all_text?.text = item.text

                // Every bind starts with the full-text panel collapsed.
                all_text_layout?.visibility = View.GONE

                mask_view?.visibility = if (!isShowMask) View.GONE else View.VISIBLE

                mask_view?.onClick {
                    onMaskClickListener()
                }

                more_text?.onClick {
                    all_text_layout?.visibility = View.VISIBLE
                    text?.visibility = View.GONE
                    more_text?.visibility = View.GONE
                }

                text_close_img?.onClick {
                    all_text_layout?.visibility = View.GONE
                    text?.visibility = View.VISIBLE
                    more_text?.visibility = View.VISIBLE
                }

                // Forwards every matrix change of this row's image, as a RectF, to the caller.
                img?.setOnMatrixChangeListener(object : OnMatrixChangedListener {
                    override fun onMatrixChanged(rect: RectF) {
                        onMatrixChangeListener(rect)
                    }
                })
            }

    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view){

    }

}
