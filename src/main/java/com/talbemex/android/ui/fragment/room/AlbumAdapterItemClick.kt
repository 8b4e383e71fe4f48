/*
 * Singleton callback that receives a clicked asset and its list position; invoking it has no
 * effect.
 */
package com.talbemex.android.ui.fragment.room

import com.talbemex.android.bean.AssetBean

internal object AlbumAdapterItemClick : (AssetBean, Int)->Unit {
        override fun invoke(bean: AssetBean, position: Int) {
                }
}
