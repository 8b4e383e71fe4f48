package com.talbemex.android.ui.activity.room

/**
 * Returns from the image preview to the album list, unless control is authorized.
 */
internal class ImgPreviewBackAction(private val binder: RoomActivityImgPreviewBinderInit) : () -> Unit {
    override fun invoke() {
        // Does nothing while control is authorized to a user.
        if (binder.roomActivity.mAuthorizeUserId.isNotBlank()) return

        binder.roomActivity.backAlbumList()
    }
}
