/*
 * Creates a Handler bound to the Looper of the invoking thread.
 */
package com.talbemex.android.ui.activity.room

import android.os.Handler

object HandlerInitializer : Function0<Handler> {
    override fun invoke(): Handler {
        return Handler()
    }
}
