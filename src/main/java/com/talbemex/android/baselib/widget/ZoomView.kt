package com.talbemex.android.baselib.widget

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.FrameLayout

/**
 * A frame whose content is pinched (1 to 4 times) and dragged. The visible part is reported as fractions of the
 * content: left rx, top ry, width rw, height rh (all 0..1).
 */
class ZoomView : FrameLayout {

    interface OnCallback {
        fun onViewChanged(rx: Float, ry: Float, rw: Float, rh: Float)
    }

    private var mListener: OnCallback? = null
    private var mScale = 1f
    private var mTransX = 0f
    private var mTransY = 0f

    private val mScaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val scale = (mScale * detector.scaleFactor).coerceIn(1f, 4f)
            // keeps the focus point still while scaling
            mTransX = detector.focusX - (detector.focusX - mTransX) * scale / mScale
            mTransY = detector.focusY - (detector.focusY - mTransY) * scale / mScale
            mScale = scale
            apply(true)
            return true
        }
    })

    private val mGestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            mTransX -= distanceX
            mTransY -= distanceY
            apply(true)
            return true
        }
    })

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun setListener(listener: OnCallback) {
        mListener = listener
    }

    /** Back to the whole content, unscaled. */
    fun setInitScale() {
        mScale = 1f
        mTransX = 0f
        mTransY = 0f
        apply(false)
    }

    /** Shows the part given as fractions, as [OnCallback.onViewChanged] reports it. */
    fun setScaleAndTranslation(rx: Float, ry: Float, rw: Float, rh: Float) {
        mScale = (1f / maxOf(rw, rh, 0.25f)).coerceIn(1f, 4f)
        mTransX = -rx * width * mScale
        mTransY = -ry * height * mScale
        apply(false)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = ev.pointerCount > 1 || super.onInterceptTouchEvent(ev)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        mScaleDetector.onTouchEvent(event)
        if (!mScaleDetector.isInProgress) mGestureDetector.onTouchEvent(event)
        return true
    }

    private fun apply(report: Boolean) {
        // the content may not leave the frame
        mTransX = mTransX.coerceIn(width * (1 - mScale), 0f)
        mTransY = mTransY.coerceIn(height * (1 - mScale), 0f)
        for (i in 0 until childCount) getChildAt(i).apply {
            pivotX = 0f
            pivotY = 0f
            scaleX = mScale
            scaleY = mScale
            translationX = mTransX
            translationY = mTransY
        }
        if (report && width > 0 && height > 0) {
            mListener?.onViewChanged(-mTransX / (width * mScale), -mTransY / (height * mScale), 1 / mScale, 1 / mScale)
        }
    }
}
