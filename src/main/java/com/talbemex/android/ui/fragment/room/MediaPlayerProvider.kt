/*
 * Singleton factory that creates a new MediaPlayer, in its Idle state, on every invocation.
 */
package com.talbemex.android.ui.fragment.room

import android.media.MediaPlayer

internal object MediaPlayerProvider : Function0<MediaPlayer> {
        override fun invoke(): MediaPlayer {
                return MediaPlayer()
        }
}
