/*
 * Feeds a sectioned RecyclerView in which each section is one TimeItemBean and each row is one
 * ImageTimeItemBean from its itemList, with a footer after the last section only. Item and header
 * holders get fresh listeners on every bind. Those listeners forward to
 * mOnSelectAllImagesListener, so a change made on a single image or by a header's select-all
 * reaches one outside listener.
 */
package com.talbemex.android.ui.activity.album.adapter.LocalAlbum

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.talbemex.android.R
import com.talbemex.android.ui.activity.album.bean.ImageTimeItemBean
import com.talbemex.android.ui.activity.album.bean.TimeItemBean
import com.truizlop.sectionedrecyclerview.SectionedRecyclerViewAdapter
import java.util.ArrayList

class TimeAlbumLocalAdapter(context: Context, timeItemBeanList: ArrayList<TimeItemBean>) :
    SectionedRecyclerViewAdapter<TimeHeaderViewHolder, TimeAlbumViewHolder, TimeFootViewHolder>() {
    var context = context
    var timeItemBeanList = timeItemBeanList

    /**
     * One section per TimeItemBean, so an empty list gives zero sections and no footer.
     */
    override fun getSectionCount(): Int {
        return timeItemBeanList.size
    }

    override fun getItemCountForSection(section: Int): Int {
        return timeItemBeanList[section].itemList.size
    }

    /**
     * Only the last section gets a footer: with 3 sections only section 2 returns true, and an
     * empty list makes the target -1, which no section matches.
     */
    override fun hasFooterInSection(section: Int): Boolean {
        return section == timeItemBeanList.size - 1
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): TimeAlbumViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_media, parent, false)
        return TimeAlbumViewHolder(view)
    }

    override fun onCreateSectionHeaderViewHolder(
        parent: ViewGroup?,
        viewType: Int
    ): TimeHeaderViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_album_time_header, parent, false)
        return TimeHeaderViewHolder(view)
    }

    override fun onCreateSectionFooterViewHolder(
        parent: ViewGroup?,
        viewType: Int
    ): TimeFootViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.view_foot, parent, false)
        return TimeFootViewHolder(view)
    }

    /**
     * Order matters here: the holder's context, section list and listener must all be set before
     * render, because render wires the clicks and reports the item through the listener straight
     * away.
     */
    override fun onBindItemViewHolder(holder: TimeAlbumViewHolder?, section: Int, position: Int) {
        val imageTimeItemBean = timeItemBeanList[section].itemList[position]
        holder?.mContext = context
        // Holders are recycled across sections, so the list is cleared before this section's items
        // are copied in; without the clear, items from earlier binds would pile up and be sent to
        // the photo browser.
        holder?.imageTimeItemBeans!!.clear()
        holder?.imageTimeItemBeans!!.addAll(timeItemBeanList[section].itemList)
        holder?.section = section
        holder?.mOnSelectImagesListener =
            object : TimeAlbumViewHolder.OnSelectImagesListener {
                override fun selectImage(imageTimeItemBean: ImageTimeItemBean) {
                    if (mOnSelectAllImagesListener != null) {
                        mOnSelectAllImagesListener!!.selectImage(imageTimeItemBean)
                    }
                }
            }
        holder?.render(imageTimeItemBean)
    }

    override fun onBindSectionHeaderViewHolder(holder: TimeHeaderViewHolder?, section: Int) {
        val timeItemBean = timeItemBeanList[section]
        // Runs only after the header has already flipped isChecked on the day and on all of its
        // items.
        holder?.mOnSelectAllListener = object :TimeHeaderViewHolder.OnSelectAllListener{
            override fun setOnSelectAllListener(timeItemBean: TimeItemBean) {
                // Rebinding every row redraws each image's checkbox from its new isChecked value.
                notifyDataSetChanged()

                //全选当天图片
                timeItemBean.itemList.forEach {
                    if (mOnSelectAllImagesListener != null) {
                        mOnSelectAllImagesListener!!.selectImage(it)
                    }
                }

            }

        }
        holder?.render(timeItemBean)
    }

    override fun onBindSectionFooterViewHolder(holder: TimeFootViewHolder?, section: Int) {

    }

    /**
     * Receives every image reported by a row or a header; while it is null, those reports are
     * dropped.
     */
    var mOnSelectAllImagesListener: OnSelectAllImagesListener? = null

    interface OnSelectAllImagesListener {
        fun selectImage(imageTimeItemBean: ImageTimeItemBean)
    }
}
