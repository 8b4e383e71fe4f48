/*
 * Sends position changes of the previewed image as album move messages, with the RectF converted
 * to matrix JSON by getMatrixData. A message is considered only outside free mode, while the image
 * pager is visible, for the asset held in mImgData, and while no user holds authorized control.
 * The send counter is a field on the activity, so it carries over between invocations and resets
 * only when a message is sent.
 */
package com.talbemex.android.ui.activity.room

import android.graphics.RectF
import androidx.viewpager2.widget.ViewPager2
import com.talbemex.android.R
import com.talbemex.android.bean.AssetBean
import com.talbemex.android.ext.getMatrixData
import com.talbemex.android.ext.sendAlbumMoveMsg

internal class ImgPreviewMoveAction(private val binder: RoomActivityImgPreviewBinderInit) : (RectF, AssetBean) -> Unit {
    override fun invoke(rectF: RectF, asset: AssetBean) {
        if (binder.roomActivity.isFreeMode) return

        // 判断当前显示的是图片
        val mViewPager: ViewPager2 = binder.roomActivity.findViewById(R.id.img_view_pager)
        if (!mViewPager.isShown) return
        // Moves reported for any other asset are dropped.
        if (binder.roomActivity.mImgData?.id == asset.id) {
            // Ignored while control is authorized to a user
            if (binder.roomActivity.mAuthorizeUserId.isNotBlank()) return

            // An empty rectangle sends nothing and does not advance the counter.
            if (!rectF.isEmpty) {
                // Throttle: only one of every six move updates is sent.
                if (binder.roomActivity.mSendImgMsgCount / 5 != 0) {
                    binder.roomActivity.mSendImgMsgCount = 0
                    binder.roomActivity.sendAlbumMoveMsg(jsonStr = rectF.getMatrixData(binder.roomActivity))
                } else {
                    binder.roomActivity.mSendImgMsgCount += 1
                }
            }
        }
    }
}
