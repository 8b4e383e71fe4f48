/*
 * Each call creates a new Handler bound to the calling thread's Looper.
 */
package com.talbemex.android.ui.fragment.room

import android.os.Handler

internal typealias HandlerProvider = () -> Handler

internal val handlerProvider: HandlerProvider = { Handler() }
