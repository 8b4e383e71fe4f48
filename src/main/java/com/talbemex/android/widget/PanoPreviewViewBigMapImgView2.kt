/*
 * Builds a new ImageView on the preview view's context each time it is invoked.
 */
package com.talbemex.android.widget

import android.widget.ImageView

class PanoPreviewViewBigMapImgView2(private val view: PanoPreviewView) : () -> ImageView {
    override fun invoke(): ImageView {
        return ImageView(view.context)
    }
}
