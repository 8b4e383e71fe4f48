/*
 * Builds album preview binders whose two callbacks read and change shared LiveFragment state. A
 * tap on an image returns to the album list. A zoom or pan of the image may be sent to the room as
 * a move message. Each invoke call makes a new binder tied to the same fragment.
 */
package com.talbemex.android.ui.fragment.room

import android.graphics.RectF
import androidx.viewpager2.widget.ViewPager2
import com.talbemex.android.R
import com.talbemex.android.bean.AssetBean
import com.talbemex.android.ext.getMatrixData
import com.talbemex.android.ext.sendAlbumMoveMsg
import com.talbemex.android.ui.multitype.album.AlbumPreviewBinder

class AlbumPreviewBinderFactory(private val fragment: LiveFragment) :
    (() -> AlbumPreviewBinder) {
    override fun invoke(): AlbumPreviewBinder {
        // A tap goes back to the list only in free mode or when this user holds control.
        return AlbumPreviewBinder(onItemClickListener = {
            if (fragment.isFreeMode || fragment.mAuthorizeUserId == fragment.mUserId) {
                fragment.backAlbumList()
            }
        }, onMatrixChangeListener = { rect: RectF, assetBean: AssetBean ->
            if (!fragment.isFreeMode && (fragment.requireView()
                    .findViewById<ViewPager2>(R.id.img_view_pager)?.isShown != false)
            ) {
                // This point is reached only outside free mode, and only when the pager is shown
                // or not found, since a null isShown passes the != false test. Only the image
                // currently selected in the room is synced, and never in offline mode.
                if (fragment.mImgId == assetBean.id && !fragment.isOfflineMode) {
                    // The isNotBlank check keeps a blank mUserId from matching a cleared
                    // authorization.
                    if (fragment.mAuthorizeUserId.isNotBlank() && fragment.mAuthorizeUserId == fragment.mUserId) {
                        if (!rect.isEmpty) {
                            // only every sixth move is sent
                            if (fragment.mSendImgMsgCount / 5 == 0) fragment.mSendImgMsgCount++
                            else {
                                // Trace: five calls raise the counter from 0 to 5, and the sixth
                                // sees 5 / 5 = 1, resets it and sends. The counter is kept on the
                                // fragment, so it is shared by every binder.
                                fragment.mSendImgMsgCount = 0
                                (fragment.activity)?.apply {
                                    sendAlbumMoveMsg(
                                        jsonStr = rect.getMatrixData(fragment.mContext)
                                    )
                                }
                            }
                        }
                    }
                }
            }
        })
    }

}
