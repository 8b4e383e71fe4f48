/*
 * Creates a new, unconfigured MediaPlayer each time it is invoked.
 */
package com.talbemex.android.widget

import android.media.MediaPlayer

object PanoPreviewViewMediaPlayer2 : () -> MediaPlayer {
    override fun invoke(): MediaPlayer {
        return MediaPlayer()
    }

}
