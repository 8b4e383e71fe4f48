package com.talbemex.android.widget

import android.view.View

/**
 * A View callback that does nothing with the view it receives.
 */
object PanoPreviewViewInitMapListener5 : (View) -> Unit {
    override fun invoke(p1: View) {
    }
}
