/*
 * Factory returning a fresh KrpanoInteractiveRunnable on every call, sharing this provider's
 * fragment reference.
 */
package com.talbemex.android.ui.fragment.room

class KrpanoInteractiveRunnableProvider(val fragment : PlaybackFragment) : Function0<Runnable> {
        override fun invoke(): Runnable {
                return KrpanoInteractiveRunnable(
                        this )
        }
}
