/*
 * Returns the screen height, read through QMUI's display helper with the panorama view's context.
 */
package com.talbemex.android.widget

import com.qmuiteam.qmui.util.QMUIDisplayHelper

internal class ScreenHeightProvider(private val panoView: PanoPreviewView) : () -> Int {
    override fun invoke(): Int = QMUIDisplayHelper.getScreenHeight(panoView.context)
}
