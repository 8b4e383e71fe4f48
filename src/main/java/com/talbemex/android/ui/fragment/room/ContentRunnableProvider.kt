/*
 * Factory returning a fresh ContentRunnable on every call, bound to this provider and its
 * fragment.
 */
package com.talbemex.android.ui.fragment.room

class ContentRunnableProvider(val fragment : PlaybackFragment) : Function0<Runnable> {
        override fun invoke(): Runnable {
                return ContentRunnable(
                        this )
        }
}
