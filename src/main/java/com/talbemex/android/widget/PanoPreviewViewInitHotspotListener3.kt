package com.talbemex.android.widget

import android.view.View

/**
 * A View callback that does nothing with the view it receives.
 */
object PanoPreviewViewInitHotspotListener3 : (View) -> Unit {
    override fun invoke(p1: View) {
    }
}
