/*
 * When run, ends the fragment's panorama interaction state and replays the last stored look-to
 * message into the panorama view through callKrpano.
 */
package com.talbemex.android.ui.fragment.room

import com.talbemex.android.R
import com.talbemex.android.widget.PanoPreviewView

class KrpanoInteractiveRunnable(val provider : KrpanoInteractiveRunnableProvider) : Runnable {
    override fun run() {
                                // The flag is cleared first, so it is already false when the
                                // replayed message reaches the view.
                                provider.fragment.isPanoInteractive = false
                                val preview = provider.fragment.requireView().findViewById<PanoPreviewView>(R.id.pano_view)
                                preview?.callKrpano(provider.fragment.mLastKrLookToMsg)
                            }
        }
