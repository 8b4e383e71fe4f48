/*
 * Pushes embedded media state into the fragment's panorama view on the UI thread: it switches the
 * image group, toggles an embedded video and shows a text group. While playback is paused, a video
 * being switched on is not shown; its id is only stored in mPauseEmbedVideoId. Every other path
 * resets that field to empty.
 */
package com.talbemex.android.ui.fragment.room

import com.talbemex.android.R
import com.talbemex.android.widget.PanoPreviewView

class EmbedUpdateRunnable(private val provider: ProductCommandsRunnable, private val embedImg : ArrayList<String>?, private val embedVideo : ArrayList<String>?, private val embedTextId : String) : Runnable {

    override fun run() {
        val fragment = provider.fragment
        if (!embedImg.isNullOrEmpty()) {
            val preview = fragment.requireView().findViewById<PanoPreviewView>(R.id.pano_view)
            // Index 1 must exist; toIntOrNull turns a non-numeric value into 0, so "x" gives 0 and
            // "3" gives 3.
            preview?.toNextImageGroup(embedImg[0], embedImg[1].toIntOrNull() ?: 0)
        }
        if (!embedVideo.isNullOrEmpty()) {
            if (fragment.isPlay) {
                fragment.mPauseEmbedVideoId = ""
                val preview = fragment.requireView().findViewById<PanoPreviewView>(R.id.pano_view)
                // The second entry is read as a flag; only "true", in any letter case, counts as
                // true.
                preview?.toggleEmbedVideo(embedVideo[0],embedVideo[1].toBoolean())
            } else {
                if (embedVideo[1].toBoolean()) {
                    fragment.mPauseEmbedVideoId = embedVideo[0]
                } else {
                    fragment.mPauseEmbedVideoId = ""
                    val preview = fragment.requireView().findViewById<PanoPreviewView>(R.id.pano_view)
                    preview?.toggleEmbedVideo(embedVideo[0], embedVideo[1].toBoolean())
                }
            }
        } else {
            fragment.mPauseEmbedVideoId = ""
        }
        if (embedTextId.isNotBlank()) {
            val preview = fragment.requireView().findViewById<PanoPreviewView>(R.id.pano_view)
            preview?.showTextGroup(embedTextId)
        }
    }
}
