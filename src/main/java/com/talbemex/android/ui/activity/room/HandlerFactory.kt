/*
 * Each call makes a new Handler bound to the calling thread's Looper.
 */
package com.talbemex.android.ui.activity.room

import android.os.Handler

internal object HandlerFactory : () -> Handler {
    override fun invoke(): Handler = Handler()
}
