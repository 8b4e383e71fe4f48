/*
 * Builds a new DragImageView on the preview view's context each time it is invoked.
 */
package com.talbemex.android.widget

import com.talbemex.android.baselib.widget.DragImageView

class PanoPreviewViewOperationImg2(private val view: PanoPreviewView) : () -> DragImageView {
    override fun invoke(): DragImageView {
        return DragImageView(view.context)
    }

}
