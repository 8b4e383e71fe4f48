/*
 * Shows a full-screen dialog that lists image folders and reports which row the user tapped. The
 * constructor copies the given folders and reads the screen size. onCreate inflates the layout and
 * wires the adapter and the click handlers. show then sizes the window to the stored pixel width
 * and height. A row tap passes the row position to the optional listener and then closes the
 * dialog; the close button only closes it.
 */
package com.talbemex.android.ui.activity.album.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListView

import com.talbemex.android.R
import com.talbemex.android.ui.activity.album.adapter.SelectLocalAlbumAdapter
import com.talbemex.android.ui.activity.album.bean.ImgFolderBean
import com.qmuiteam.qmui.kotlin.onClick

class SelectLocalAlbumDialog(context: Context,
                             list: List<ImgFolderBean>) : Dialog(context, R.style.Dialog_Fullscreen) {
    /**
     * A new list filled from the constructor argument, so adding to or removing from the caller's
     * list later does not change what this dialog holds.
     */
    var mImgFolderBeans = mutableListOf<ImgFolderBean>()
    var mContext: Context
    var screenheight: Int = 0//屏幕高度
    var screenWidth: Int = 0//屏幕宽度
    /**
     * Optional and set by the caller; when it is null, a row tap only dismisses the dialog.
     */
    var clickListener: ItemClickListener? = null



    init {
        this.mContext = context
        mImgFolderBeans.addAll(list)
        val displayMetrics = mContext.resources.displayMetrics
        screenheight = displayMetrics.heightPixels
        screenWidth = displayMetrics.widthPixels
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(View.inflate(context, R.layout.view_select_local_album, null))


        val mSelectLocalAlbumAdapter = SelectLocalAlbumAdapter(mContext, mImgFolderBeans)
        findViewById<ListView>(R.id.lv_selectLocalAlbum).adapter = mSelectLocalAlbumAdapter
        findViewById<ListView>(R.id.lv_selectLocalAlbum).onItemClickListener =
                object : AdapterView.OnItemClickListener {
                    override fun onItemClick(parent: AdapterView<*>?, view: View?,
                                             position: Int, id: Long) {
                        // The listener runs before dismiss, so it sees the dialog still open when
                        // it handles the position.
                        if (clickListener != null) {
                            clickListener!!.onitemClick(position)
                        }
                        dismiss()
                    }
                }
        findViewById<Button>(R.id.btn_close).onClick {
            dismiss()
        }
    }

    /**
     * The size is applied after the base show, overriding the window size with the full pixel
     * dimensions read in init.
     */
    override fun show() {
        super.show()
        val dialogWindow = window
        val lp = dialogWindow!!.attributes
        lp.width = screenWidth   //宽度
        lp.height =screenheight   //高度
        dialogWindow.attributes = lp
    }

    interface ItemClickListener {
        fun onitemClick(position: Int)
    }
}
