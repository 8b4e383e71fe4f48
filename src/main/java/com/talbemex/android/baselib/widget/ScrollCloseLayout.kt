package com.talbemex.android.baselib.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * A frame that follows a vertical one-finger swipe and reports [OnScrollListener.onLayoutClosed] when it is let go
 * more than a quarter of its height away; otherwise it springs back.
 */
class ScrollCloseLayout : FrameLayout {

    interface OnScrollListener {
        fun onLayoutClosed()
    }

    private var mListener: OnScrollListener? = null
    private val mTouchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var mDownX = 0f
    private var mDownY = 0f
    private var isDragging = false

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun setScrollListener(listener: OnScrollListener) {
        mListener = listener
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                mDownX = ev.rawX
                mDownY = ev.rawY
                isDragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dy = ev.rawY - mDownY
                if (ev.pointerCount == 1 && abs(dy) > mTouchSlop && abs(dy) > abs(ev.rawX - mDownX) * 2) isDragging = true
            }
            MotionEvent.ACTION_POINTER_DOWN -> isDragging = false
        }
        return isDragging
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> onInterceptTouchEvent(event)
            MotionEvent.ACTION_MOVE -> if (isDragging || onInterceptTouchEvent(event)) translationY = event.rawY - mDownY
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val closed = isDragging && abs(event.rawY - mDownY) > height / 4f
                isDragging = false
                if (closed) {
                    translationY = 0f
                    mListener?.onLayoutClosed()
                } else {
                    animate().translationY(0f).setDuration(200).start()
                }
            }
        }
        return true
    }
}
