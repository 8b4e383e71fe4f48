/*
 * Shows photos grouped by day. Each outer row holds a date, a photo count, a select-all toggle and
 * a nested three-column grid driven by TimeAlbumItemAdapter. Selection changes from the toggle or
 * from the nested grid are passed on one image at a time to OnSelectAllImagesListener. The nested
 * adapter, its layout manager, decoration and scroll listener are built on a holder's first bind
 * and reused on later binds, and all grids share one RecycledViewPool. While isStart is true, each
 * bind also resets the day's item flags according to the day's own isChecked.
 */
package com.talbemex.android.ui.activity.album.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.talbemex.android.R
import com.talbemex.android.ui.activity.album.bean.ImageTimeItemBean
import com.talbemex.android.ui.activity.album.bean.TimeItemBean
import com.talbemex.android.ui.activity.album.view.GridSpacingItemDecoration
import com.qmuiteam.qmui.kotlin.onClick

class TimeAlbumAdapter(
    var mContext: Context,
    var timeItemBeanList: MutableList<TimeItemBean>
) : RecyclerView.Adapter<TimeAlbumAdapter.ViewHolder>() {

    //是否处于选择状态，为true时绑定会刷新全选按钮与子项状态
    var isStart = false
    /**
     * Optional. Without it, toggles still change the beans, but nothing outside is told.
     */
    var mOnSelectAllImagesListener: OnSelectAllImagesListener? = null

    /**
     * Shared by every nested grid, so image cells from one day can be recycled into another.
     */
    var viewPool = RecyclerView.RecycledViewPool()

    fun setOnSelectAllImagesListener(onSelectAllImagesListener: OnSelectAllImagesListener) {
        mOnSelectAllImagesListener = onSelectAllImagesListener

    }

    private var  footView = 1


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * The nested adapter gets this list once and keeps it. Later binds refill it in place,
         * which is how a reused grid shows the new day's images.
         */
        val list : ArrayList<ImageTimeItemBean> = ArrayList()
        var mRvAdapter: TimeAlbumItemAdapter? = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view: View = LayoutInflater.from(mContext).inflate(R.layout.item_rv_time,parent,false)
        return ViewHolder(view)
    }


    //对外暴露的选择图片回调
    interface OnSelectAllImagesListener {
        fun selectImage(imageTimeItemBean: ImageTimeItemBean)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        Log.e("position", "${position}qqqqq")

        val itemView: View = holder.itemView

        val timeItemBean = timeItemBeanList[position]
        itemView.findViewById<TextView>(R.id.tv_time).text = timeItemBean.date


        //照片数量
        itemView.findViewById<TextView>(R.id.tv_pic_num).text = "(${timeItemBean.itemList.size})"

        //全选当天
        itemView.findViewById<TextView>(R.id.tv_select_all).text =
            if (timeItemBean.itemList.isNotEmpty() && timeItemBean.itemList.all { it.isChecked }) "取消全选" else "全选当天"
        // The label set just above decides the action. A day counts as fully selected only if it
        // has items and all are checked, so an empty day always shows the select-all label.
        itemView.findViewById<TextView>(R.id.tv_select_all).onClick {
            // The branch is chosen by the current label text, not by the beans, so each branch
            // resets the label when it finishes.
            if (itemView.findViewById<TextView>(R.id.tv_select_all).text.toString() == "全选当天") {
                for(itemTimeBean: ImageTimeItemBean in timeItemBean.itemList) {
                    // Only items that were unchecked are reported, so images that were already
                    // checked are not sent again.
                    if (!itemTimeBean.isChecked) {
                        itemTimeBean.isChecked = true

                        mOnSelectAllImagesListener?.selectImage(itemTimeBean)
                    }
                }
                holder.mRvAdapter!!.notifyDataSetChanged()
                itemView.findViewById<TextView>(R.id.tv_select_all).text = "取消全选"
            } else {
                // Deselecting clears and reports every item of the day, including ones that were
                // already unchecked.
                for(itemTimeBean: ImageTimeItemBean in timeItemBean.itemList) {
                    itemTimeBean.isChecked = false

                    mOnSelectAllImagesListener?.selectImage(itemTimeBean)
                }
                holder.mRvAdapter!!.notifyDataSetChanged()
                itemView.findViewById<TextView>(R.id.tv_select_all).text = "全选当天"
            }
        }

        //将timeAdapter上每item数据传递到其子布局adapter上
        holder.list.clear()
        holder.list.addAll(timeItemBean.itemList)


        //子adapter另需传入当前位置索引
        if (holder.mRvAdapter == null) {
            // First bind of this holder. The position given here is later updated through
            // setPosition when the holder is reused.
            holder.mRvAdapter = TimeAlbumItemAdapter(itemView.context,holder.list,position)
            // Three columns, and a prefetch of three items, which is one grid row.
            val gridLayoutManager = GridLayoutManager(mContext,3).apply {
                initialPrefetchItemCount = 3
                isAutoMeasureEnabled = true
            }
            itemView.findViewById<RecyclerView>(R.id.rv_item).layoutManager = gridLayoutManager
            itemView.findViewById<RecyclerView>(R.id.rv_item).addItemDecoration(
                GridSpacingItemDecoration(
                    3,
                    20,
                    false
                )
            )

            itemView.findViewById<RecyclerView>(R.id.rv_item).adapter = holder.mRvAdapter
            itemView.findViewById<RecyclerView>(R.id.rv_item).isNestedScrollingEnabled = false

            // Keeps up to 200 off-screen cells per grid before they go to the shared pool.
            itemView.findViewById<RecyclerView>(R.id.rv_item).setItemViewCacheSize(200)

            itemView.findViewById<RecyclerView>(R.id.rv_item).setHasFixedSize(true)


            itemView.findViewById<RecyclerView>(R.id.rv_item).setRecycledViewPool(viewPool)

            itemView.findViewById<RecyclerView>(R.id.rv_item).addOnScrollListener(

                object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(
                        recyclerView: RecyclerView,
                        newState: Int
                    ) {
                        // Any non-idle state marks the item adapter as scrolling. On idle, the
                        // flag is cleared and Glide requests are resumed if they were paused.
                        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                            holder?.mRvAdapter!!.isScrolling = true
                        } else {
                            holder?.mRvAdapter!!.isScrolling = false
                            // 恢复 Glide 加载图片
                            val manager: RequestManager = Glide.with(mContext)
                            if (manager.isPaused) {
                                Glide.with(mContext).resumeRequests()
                            }
                        }
                        super.onScrollStateChanged(recyclerView, newState)
                    }
                }
            )

            holder.mRvAdapter!!.isStart = true
        } else {
            // 复用时重新设置位置并刷新
            holder.mRvAdapter!!.setPosition(position)
            // The grid and list are already wired up, so updating the position and refreshing is
            // enough.
            holder.mRvAdapter!!.notifyDataSetChanged()
        }

        // The listener is replaced on every bind, so child selections always reach the current
        // outer listener.
        holder.mRvAdapter!!.setOnSelectImagesListener(object : TimeAlbumItemAdapter.OnSelectImagesListener{
            override fun selectImage(imageTimeItemBean: ImageTimeItemBean) {
                mOnSelectAllImagesListener?.selectImage(imageTimeItemBean)
            }
        })


        //选择状态下刷新全选按钮与子项状态
        if (isStart) {
            // An unchecked day shows its toggle and marks every item selectable. A checked day
            // hides the toggle and clears both isSelected and isChecked on its items. Both
            // branches set the nested adapter's isStart to false before the grid is refreshed.
            if (!timeItemBean.isChecked) {
                itemView.findViewById<TextView>(R.id.tv_select_all).visibility = View.VISIBLE
                holder.mRvAdapter!!.isStart = false

                for(itemTimeBean in timeItemBean.itemList) {
                    itemTimeBean.isSelected = true
                }
                holder.mRvAdapter!!.notifyDataSetChanged()
            } else {
                itemView.findViewById<TextView>(R.id.tv_select_all).visibility = View.GONE
                holder.mRvAdapter!!.isStart = false

                for(itemTimeBean in timeItemBean.itemList) {
                    itemTimeBean.isSelected = false
                    itemTimeBean.isChecked = false
                }
                holder.mRvAdapter!!.notifyDataSetChanged()
            }
        }
    }



    override fun getItemCount(): Int {
        // One outer row per day in timeItemBeanList.
        return timeItemBeanList.size
    }

}
