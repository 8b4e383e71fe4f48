/*
 * Singleton no-argument callback handed to AlbumPreviewBinder; calling it changes nothing.
 */
package com.talbemex.android.ui.fragment.room

internal object AlbumPreviewBinderAction0 : Function0<Unit> {
                                override fun invoke() {
            }
}
