/*
 * Lets the parent intercept touches at the image edge only while a single finger is down. The
 * check runs again on each event, so gestures with two or more pointers, such as pinch zoom, stay
 * with this view.
 */
package com.talbemex.android.baselib.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.github.chrisbanes.photoview.PhotoView

class TouchPhotoView : PhotoView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        val count = event!!.pointerCount
        if (count > 1) {
            setAllowParentInterceptOnEdge(false)
        } else {
            setAllowParentInterceptOnEdge(true)
        }
        return super.dispatchTouchEvent(event)
    }
}
