/*
 * Creates the album preview binder. Tapping an item returns to the album list only while the
 * activity is in free mode. Matrix changes are ignored.
 */
package com.talbemex.android.ui.activity.room

import com.talbemex.android.ui.multitype.album.AlbumPreviewBinder

class AlbumPreviewBinderProvider(private val activity: LiveActivity) : Function0<AlbumPreviewBinder> {
    override fun invoke(): AlbumPreviewBinder {
        return AlbumPreviewBinder(
                onItemClickListener = {
                    if (activity.isFreeMode) {
                        activity.backAlbumList()
                    }
                },
                onMatrixChangeListener = { _, _ -> })

    }
}
