/*
 * Draws one bitmap centred on the point (currentX, currentY), which starts at the screen centre.
 * setImageResource must run before the first draw, because mBitmap has no value until then.
 * Changing currentX or currentY does not redraw the view by itself. onDestroy recycles the bitmap.
 */
package com.talbemex.android.baselib.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.qmuiteam.qmui.util.QMUIDisplayHelper

class DragImageView : View {

    private lateinit var mBitmap: Bitmap
    /**
     * On a 1080px-wide screen this starts at 540f.
     */
    var currentX = QMUIDisplayHelper.getScreenWidth(context) / 2.0f
    var currentY = QMUIDisplayHelper.getScreenHeight(context) / 2.0f

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    fun setImageResource(resId: Int) {
        mBitmap = BitmapFactory.decodeResource(resources, resId)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val paint = Paint()
        // Subtracting half the bitmap size puts the bitmap's centre on the current point; for
        // example, a 100px-wide bitmap at x 540 is drawn from x 490.
        canvas?.drawBitmap(
            mBitmap,
            currentX - mBitmap.width / 2,
            currentY - mBitmap.height / 2,
            paint
        )
        if (mBitmap.isRecycled) {
            mBitmap.recycle()
        }
    }

    fun onDestroy() {
        mBitmap.recycle()
    }

}
