/*
 * Shows a full-screen dialog that lists rooms fetched from RoomRepository and reports the chosen
 * room with its position. The constructor copies the given rooms and reads the screen size.
 * onCreate replaces that list with the fetched rooms and attaches the adapter only after a
 * successful fetch. Tapping a row or the adapter's right arrow gives the listener the position and
 * the room at that index in mBeans, then dismisses. Unlike SelectLocalAlbumDialog, this dialog
 * does not override show, so the screen size it reads is never applied to the window.
 */
package com.talbemex.android.ui.activity.album.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListView
import android.widget.TextView

import com.talbemex.android.R
import com.talbemex.android.baselib.data.listener.IBaseUserApiResultListener
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.data.repository.RoomRepository
import com.talbemex.android.ui.activity.album.adapter.SelectRoomAdapter
import com.qmuiteam.qmui.kotlin.onClick

class SelectRoomDialog(context: Context,
                             beans: List<RoomBean>) : Dialog(context, R.style.Dialog_Fullscreen) {
    /**
     * The adapter is given this list object and both click paths index into it, so they read
     * whatever the success callback last stored here.
     */
    var mBeans = mutableListOf<RoomBean>()
    var mContext: Context
    var screenheight: Int = 0//屏幕高度
    var screenWidth: Int = 0//屏幕宽度
    var clickListener: ItemClickListener? = null



    init {
        this.mContext = context
        mBeans.addAll(beans)
        val displayMetrics = mContext.resources.displayMetrics
        screenheight = displayMetrics.heightPixels
        screenWidth = displayMetrics.widthPixels
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(View.inflate(context, R.layout.view_select_local_album, null))

        // Both dialogs share one layout, so the title is set here to suit room selection.
        findViewById<TextView>(R.id.tv_title).text="请选择房间"
        val mAdapter = SelectRoomAdapter(mContext, mBeans)
        // Only successful sets the adapter; the four other callbacks do nothing, which leaves the
        // list empty so that only the close button responds.
        RoomRepository.INSTANCE.getRooms(object : IBaseUserApiResultListener {
            override fun successful(result: Any) {
                mBeans.clear()
                // Clears the rooms passed to the constructor first, so the list holds only the
                // fetched rooms and no duplicates.
                mBeans.addAll(result as ArrayList<RoomBean>)
                findViewById<ListView>(R.id.lv_selectLocalAlbum).adapter = mAdapter
            }

            override fun failed(failedMsg: String) {
            }

            override fun loginFailure() {
            }

            override fun noNet() {
            }

            override fun error() {
            }

        })
        findViewById<ListView>(R.id.lv_selectLocalAlbum).onItemClickListener =
                object : AdapterView.OnItemClickListener {
                    override fun onItemClick(parent: AdapterView<*>?, view: View?,
                                             position: Int, id: Long) {
                        if (clickListener != null) {
                            // mBeans[position] assumes the row positions match the order of
                            // mBeans.
                            clickListener!!.onitemClick(position,mBeans[position])
                        }
                        dismiss()
                    }
                }
        // The arrow on a row behaves the same as tapping the row: it reports the room and closes
        // the dialog.
        mAdapter.mOnClickArrowRight = object :SelectRoomAdapter.OnClickArrowRight{
            override fun onClickArrowRight(position: Int) {
                if (clickListener != null) {
                    clickListener!!.onitemClick(position,mBeans[position])
                }
                dismiss()
            }

        }
        findViewById<Button>(R.id.btn_close).onClick {
            dismiss()
        }
    }


    /**
     * Callers get both the index and the RoomBean, so they do not need their own copy of the
     * fetched list.
     */
    interface ItemClickListener {
        fun onitemClick(position: Int,roomBean: RoomBean)
    }
}
