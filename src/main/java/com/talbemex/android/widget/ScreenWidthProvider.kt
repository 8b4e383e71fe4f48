/*
 * Returns the screen width, read through QMUI's display helper with the panorama view's context.
 */
package com.talbemex.android.widget

import com.qmuiteam.qmui.util.QMUIDisplayHelper

internal class ScreenWidthProvider(private val panoView: PanoPreviewView) : () -> Int {
    override fun invoke(): Int = QMUIDisplayHelper.getScreenWidth(panoView.context)
}
