/*
 * Creates a new Handler bound to the calling thread's Looper.
 */
package com.talbemex.android.widget

import android.os.Handler

object PanoPreviewViewHandler2 : () -> Handler {
    override fun invoke(): Handler {
        return Handler()
    }
}
