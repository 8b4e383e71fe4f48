/*
 * Builds the image preview binder for the room screen, passing this initializer, not the activity
 * itself, to both action objects.
 */
package com.talbemex.android.ui.activity.room

import com.talbemex.android.ui.multitype.album.AlbumPreviewBinder

/**
 * 初始化 mImgPreviewBinder 函数
 */
class RoomActivityImgPreviewBinderInit(val roomActivity: RoomActivity) :
    Function0<AlbumPreviewBinder> {
    override fun invoke(): AlbumPreviewBinder {
        return AlbumPreviewBinder(
            ImgPreviewBackAction(this),
            ImgPreviewMoveAction(this)
        )
    }
}
