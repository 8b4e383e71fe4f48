/*
 * Factory returning a fresh PromptRunnable on every call, bound to this provider's fragment.
 */
package com.talbemex.android.ui.fragment.room

class PromptRunnableProvider(val fragment : PlaybackFragment) : Function0<Runnable> {
        override fun invoke(): Runnable {
                return PromptRunnable(
                        this )
        }
}
