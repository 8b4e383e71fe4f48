/*
 * Inflates a new panorama-preview layout on every call.
 */
package com.talbemex.android.widget

import android.view.View
import com.talbemex.android.R

internal class ViewProvider(private val panoView: PanoPreviewView) : () -> View {
    /**
     * With a null root, the view comes back unattached to any parent.
     */
    override fun invoke(): View = View.inflate(panoView.context, R.layout.widget_pano_preview, null)
}
