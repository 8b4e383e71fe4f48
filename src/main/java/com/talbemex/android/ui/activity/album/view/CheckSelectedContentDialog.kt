/*
 * Full-screen dialog that lists the selected AssetBeans, keeping its own copy of them and showing
 * their count in the title. Row taps, "clear all" and per-row deletes are forwarded to an optional
 * ItemClickListener, which the host sets to keep its own selection in step. onCreate builds the
 * adapter before initClick, because initClick attaches the delete callback to that adapter.
 */
package com.talbemex.android.ui.activity.album.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import com.talbemex.android.R
import com.talbemex.android.bean.AssetBean
import com.talbemex.android.baselib.ext.showTwoActionDialog
import com.talbemex.android.ui.activity.album.adapter.CheckSelectedContentAdapter
import com.qmuiteam.qmui.kotlin.onClick
import kotlinx.android.synthetic.main.view_select_local_album.*
import java.util.ArrayList

class CheckSelectedContentDialog(context: Context, beans: List<AssetBean>) : Dialog(context, R.style.Dialog_Fullscreen) {

    /**
     * This is a copy of the caller's list, so clearing or removing here changes only this list.
     * The host learns about the change through clickListener.
     */
    var mBeans = ArrayList<AssetBean>()
    var checkSelectedContentAdapter: CheckSelectedContentAdapter? = null
    var mContext: Context = context

    var clickListener: ItemClickListener? = null

    var screenWidth: Int = 0// 屏幕宽
    var screenheight: Int = 0 // 屏幕高

    init {
        mBeans.addAll(beans)

        //获得窗口宽、高
        val dm = mContext.resources.displayMetrics
        screenheight = dm.heightPixels
        screenWidth = dm.widthPixels
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(View.inflate(context, R.layout.view_select_local_album, null))
        // The title starts with a "待移动" prefix. After a clear or delete it switches to an "已选"
        // prefix with the new count.
        tv_title.text = "待移动：" + mBeans.size
        btn_right.visibility = View.VISIBLE
        btn_right.text = "清空"

        mBeans.forEach { Log.e("xxx", it.url) }

        checkSelectedContentAdapter = CheckSelectedContentAdapter(mContext, mBeans)
        lv_selectLocalAlbum.adapter = checkSelectedContentAdapter
        lv_selectLocalAlbum.setOnItemClickListener { _, _, position, _ ->
            clickListener?.let {
                it.onitemClick(position)
            }

        }

        // Must run after the adapter is created. Otherwise the safe call that sets
        // mOnDeleteListener finds no adapter, and deletes are never reported.
        initClick()

    }


    fun initClick() {
        btn_close.onClick {
            dismiss()
        }

        btn_right.onClick {
            // Only after the user confirms is the list emptied and the adapter refreshed. The
            // listener is then told, and the title is updated only if a listener is set.
            mContext.showTwoActionDialog("是否清空已选内容？", positiveText = "清空", onConfirmListener = {
                mBeans.clear()
                checkSelectedContentAdapter?.notifyDataSetChanged()
                clickListener?.let {
                    it.onClearAll()
                    tv_title.text = "已选：" + mBeans.size
                }
            })
        }

        checkSelectedContentAdapter?.mOnDeleteListener = object : CheckSelectedContentAdapter.OnDeleteListener {
            override fun onDeleteListener(bean: AssetBean) {
                clickListener?.let {
                    it.onItemDeleteClick(bean)
                    // The bean is removed and the count is updated only when a listener is set.
                    // Without one, the delete tap changes nothing here.
                    mBeans.remove(bean)
                    tv_title.text = "已选：" + mBeans.size
                }
            }

        }
    }

    /**
     * Callbacks the host implements: a row tap by its position, a confirmed clear-all, and the
     * deletion of a single bean.
     */
    interface ItemClickListener {

        fun onitemClick(position: Int)

        fun onClearAll()

        fun onItemDeleteClick(assetBean: AssetBean)
    }

}
