/*
 * Shows a grid of AssetBean thumbnails followed by one full-width footer row, and lets the user
 * either tick items (edit mode) or drag them into a new order. The adapter and every ViewHolder
 * share the same mutable list, so moves made in onItemMove while a drag is running are seen by the
 * holder. When onItemFinish runs, the holder renumbers the sort fields in the current list order
 * and sends them to ProductRepository.sortAssets. It then calls back into the adapter so that
 * every row is rebound. Selection changes are written into the beans and passed on through
 * OnSelectAssetListener.
 */
package com.talbemex.android.ui.activity.album.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.MotionEventCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.talbemex.android.R
import com.talbemex.android.baselib.data.listener.IBaseUserApiResultListener
import com.talbemex.android.baselib.ext.loadImage
import com.talbemex.android.baselib.ext.showFailedTip
import com.talbemex.android.bean.AssetBean
import com.talbemex.android.data.repository.ProductRepository
import com.talbemex.android.ui.activity.album.activity.PhotoBrowserActivity
import com.talbemex.android.ui.activity.album.bean.SortAssetsReq
import com.talbemex.android.ui.activity.album.utils.OnDragVHListener
import com.talbemex.android.ui.activity.album.utils.OnItemMoveListener
import com.talbemex.android.ui.activity.album.view.SquareImageView
import com.qmuiteam.qmui.kotlin.onClick

import java.io.Serializable

class AlbumListAdapter(
    var mContext: Context,
    var imageTimeItemBeans: MutableList<AssetBean>,
    var mItemTouchHelper: ItemTouchHelper
) :
    RecyclerView.Adapter<AlbumListAdapter.ViewHolder>(), OnItemMoveListener {

    /**
     * Read only in onBindViewHolder, so a change shows only after the rows are rebound; true shows
     * checkboxes and hides drag handles, false does the reverse.
     */
    var isEdit = false

    var onSelectAssetListener: OnSelectAssetListener? = null

    /**
     * A single timestamp shared by every row's drag handle, set on ACTION_DOWN and cleared to 0 on
     * ACTION_UP.
     */
    private var startTime: Long = 0
    private val SPACE_TIME: Long = 100

    /**
     * View type of the footer; rows use the default type from super.getItemViewType (0), which
     * keeps the two apart.
     */
    private var footView = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The footer holder also gets the list, but onBindViewHolder does nothing for it.
        if (footView == viewType) {
            return ViewHolder(
                LayoutInflater.from(mContext).inflate(R.layout.view_foot, parent, false),
                imageTimeItemBeans
            )
        }
        return ViewHolder(
            LayoutInflater.from(mContext).inflate(R.layout.item_album_list, parent, false),
            imageTimeItemBeans
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (footView != getItemViewType(position)) {
            if (imageTimeItemBeans.isEmpty()) {
                return
            }
            val itemView = holder.itemView

            val bean = imageTimeItemBeans[position]

            val layout = itemView.findViewById<FrameLayout>(R.id.fr_item)
            // The tag holds the adapter position at bind time and goes stale after a move until
            // the next rebind.
            layout.tag = position
            itemView.findViewById<TextView>(R.id.tv_name).text = bean.name
            // Labels are 1-based, so position 0 shows "1".
            itemView.findViewById<TextView>(R.id.tv_index).text = (position + 1).toString()
            itemView.findViewById<SquareImageView>(R.id.iv_thumb).loadImage(bean.url)
            itemView.findViewById<SquareImageView>(R.id.iv_thumb).onClick {
                val intent = Intent()
                // Sends the whole list and the tapped bean; the result comes back to the hosting
                // Activity with request code 2, so mContext must be an Activity.
                intent.putExtra("imageTimeItemBeans", imageTimeItemBeans as Serializable)
                intent.putExtra("imageTimeItemBean", bean as Serializable)
                intent.putExtra("type", 0)
                intent.setClass(mContext, PhotoBrowserActivity::class.java)
                (mContext as Activity).startActivityForResult(intent, 2)
            }
            if (bean.isChecked) {
                itemView.findViewById<CheckBox>(R.id.cb_check).setBackgroundResource(R.drawable.ic_select_blue)
            } else {
                itemView.findViewById<CheckBox>(R.id.cb_check).setBackgroundResource(R.drawable.ic_select_gray)
            }
            // Handles and checkboxes never show together, so dragging through the handle is only
            // possible outside edit mode.
            if (isEdit) {
                itemView.findViewById<CheckBox>(R.id.cb_check).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.iv_drag).visibility = View.GONE
            } else {
                itemView.findViewById<CheckBox>(R.id.cb_check).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.iv_drag).visibility = View.VISIBLE
            }
            itemView.findViewById<CheckBox>(R.id.cb_check)
                .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                        // Flips the bean's flag instead of copying isChecked, then notifies the
                        // listener and swaps the background to match the new flag.
                        bean.isChecked = !bean.isChecked
                        if (onSelectAssetListener != null) {
                            onSelectAssetListener?.let { it.onSelectAssetListener(bean) }
                        }

                        if (bean.isChecked) {
                            itemView.findViewById<CheckBox>(R.id.cb_check)
                                .setBackgroundResource(R.drawable.ic_select_blue)
                        } else {
                            itemView.findViewById<CheckBox>(R.id.cb_check)
                                .setBackgroundResource(R.drawable.ic_select_gray)
                        }
                    }
                })

            itemView.findViewById<ImageView>(R.id.iv_drag)
                .setOnLongClickListener(object : View.OnLongClickListener {
                    // Returning true consumes the long press after the drag has started.
                    override fun onLongClick(view: View?): Boolean {
                        if (mItemTouchHelper != null) {
                            mItemTouchHelper?.startDrag(holder)
                        }
                        return true
                    }
                })

            // Start dragging once the handle has been held longer than SPACE_TIME
            itemView.findViewById<ImageView>(R.id.iv_drag)
                .setOnTouchListener(object : View.OnTouchListener {
                    // Starts the drag once a move arrives more than SPACE_TIME ms after the press;
                    // with down at t=1000, a move at 1050 does nothing and a move at 1150 starts
                    // it. Returning false leaves the event to the view's other handlers, such as
                    // the long-click listener.
                    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                        when (MotionEventCompat.getActionMasked(event)) {
                            MotionEvent.ACTION_DOWN -> startTime = System.currentTimeMillis()
                            MotionEvent.ACTION_MOVE -> {

                                if ((System.currentTimeMillis() - startTime) > SPACE_TIME) {
                                    if (mItemTouchHelper != null) {
                                        mItemTouchHelper?.startDrag(holder)
                                    }
                                }
                            }
                            MotionEvent.ACTION_UP -> startTime = 0
                        }
                        return false
                    }
                })

            // Replaced on every bind, so each holder's callback always points at this adapter's
            // notifyDataSetChanged.
            holder.mOnsotFinish = object : ViewHolder.SortFinish {
                override fun onSotrFinish() {
                    notifyDataSetChanged()
                }
            }

        }
    }

    override fun getItemCount(): Int {
        // One extra slot for the footer.
        return imageTimeItemBeans.size + 1
    }


    /**
     * Removing first and then inserting at toPosition gives the target index in the shortened
     * list; [A,B,C] moved 0→2 gives [B,C] and then [B,C,A]. notifyItemMoved does not rebind, so
     * the index labels stay stale until the sort finishes.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        val temp = imageTimeItemBeans.get(fromPosition)
        imageTimeItemBeans.removeAt(fromPosition)
        imageTimeItemBeans.add(toPosition, temp)
        notifyItemMoved(fromPosition, toPosition)
    }

    override fun getItemViewType(position: Int): Int {
        // Only the last position (position == size) is the footer; for size 3, positions 0–2 are
        // items and 3 is the footer.
        return if (position + 1 == imageTimeItemBeans.size + 1) footView else super.getItemViewType(
            position
        )
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val lm = recyclerView.getLayoutManager()
        if (lm is GridLayoutManager) {
            val gridManager = lm
            // Span lookup is set only when the RecyclerView uses a GridLayoutManager; other layout
            // managers keep their default sizing.
            gridManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // The footer spans the full row
                    return if (getItemViewType(position) == footView) gridManager.spanCount else 1
                }
            })
        }
    }

    /**
     * The list is the same reference the adapter holds, not a copy, so it reflects every
     * onItemMove.
     */
    class ViewHolder(view: View, imageTimeItemBeans: MutableList<AssetBean>) :
        RecyclerView.ViewHolder(view), OnDragVHListener {

        var mOnsotFinish: SortFinish? = null
        var mImageTimeItemBeans = imageTimeItemBeans
        override fun onItemSelected() {
        }

        override fun onItemFinish() {
            // Numbers sort from 1 in the current list order; [B,C,A] becomes B=1, C=2, A=3. The
            // beans are changed in place before the request is built.
            val assetsReqs = arrayListOf<SortAssetsReq.AssetsReq>()

            var index = 0
            mImageTimeItemBeans.forEach {
                index++
                it.sort = index
                assetsReqs.add(
                    SortAssetsReq.AssetsReq(
                        it.sort,
                        it.productId,
                        it.id
                    )
                )
            }

            ProductRepository.INSTANCE.sortAssets(SortAssetsReq(assetsReqs),
                object : IBaseUserApiResultListener {
                    // No network: only a tip is shown, and the reordered list is kept locally.
                    override fun noNet() {
                        itemView.context.showFailedTip(itemView.context.getString(R.string.text_net_work_error))
                    }

                    override fun successful(result: Any) {
                        Log.e("ressstule", result.toString())
                    }

                    // A failure message from the server is logged and shown; the local order and
                    // sort values are not rolled back.
                    override fun failed(failedMsg: String) {
                        Log.e("ressstule", failedMsg.toString())
                        itemView.context.showFailedTip(failedMsg)
                    }

                    override fun loginFailure() {

                    }


                    // Covers the error callback with a generic load-error tip.
                    override fun error() {
                        Log.e("error", "error")
                        itemView.context.showFailedTip(itemView.context.getString(R.string.text_load_data_error))
                    }
                })

            // Runs right after sortAssets is called, whatever result the listener later reports,
            // so the rows are rebound and the index labels match the new order.
            if (mOnsotFinish != null) {
                mOnsotFinish!!.onSotrFinish()
            }
        }

        /**
         * Implemented in onBindViewHolder so that the holder can ask the adapter to refresh every
         * row.
         */
        interface SortFinish {
            fun onSotrFinish()
        }

    }

    interface OnSelectAssetListener {
        /**
         * Receives the bean after its isChecked flag has already been flipped.
         */
        fun onSelectAssetListener(assetBean: AssetBean)
    }
}
