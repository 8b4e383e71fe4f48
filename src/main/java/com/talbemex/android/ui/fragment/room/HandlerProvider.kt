/*
 * Singleton factory returning a new Handler on every call, bound to the calling thread's Looper.
 */
package com.talbemex.android.ui.fragment.room

import android.os.Handler

internal object HandlerProvider : Function0<Handler> {
            override fun invoke(): Handler {
                return Handler()
            }
}
