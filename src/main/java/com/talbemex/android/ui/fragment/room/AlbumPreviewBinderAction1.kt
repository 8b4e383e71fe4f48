/*
 * Singleton callback taking a rectangle and an asset, passed as AlbumPreviewBinder's second
 * action; calling it changes nothing.
 */
package com.talbemex.android.ui.fragment.room

import android.graphics.RectF
import com.talbemex.android.bean.AssetBean

internal object AlbumPreviewBinderAction1 : Function2<RectF, AssetBean, Unit> {
                                override fun invoke( rect: RectF, bean: AssetBean) {
            }
}
