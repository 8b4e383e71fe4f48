/*
 * Factory that builds a new AlbumPreviewBinder on every call, wiring in the two shared callback
 * singletons in that order.
 */
package com.talbemex.android.ui.fragment.room

import com.talbemex.android.ui.multitype.album.AlbumPreviewBinder

internal object AlbumPreviewBinderProvider : Function0<AlbumPreviewBinder> {
        override fun invoke(): AlbumPreviewBinder {
                return AlbumPreviewBinder(
                        AlbumPreviewBinderAction0,
                        AlbumPreviewBinderAction1)
        }
}
