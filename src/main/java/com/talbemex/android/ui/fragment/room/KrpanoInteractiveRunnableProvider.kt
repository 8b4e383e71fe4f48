package com.talbemex.android.ui.fragment.room

import com.talbemex.android.R
import com.talbemex.android.widget.PanoPreviewView

internal typealias KrpanoInteractiveRunnableProvider = () -> Runnable

// Ends the interaction and restores the last look-at target and move force.
internal fun LiveFragment.krpanoInteractiveRunnableProvider(): KrpanoInteractiveRunnableProvider = {
    Runnable {
        // Cleared first so the restore calls below run with interaction already off.
        isPanoInteractive = false
        // Requires the fragment view to exist when this runs; a missing pano_view skips both
        // calls.
        view!!.findViewById<PanoPreviewView>(R.id.pano_view)?.callKrpano(mLastKrLookToMsg)
        view!!.findViewById<PanoPreviewView>(R.id.pano_view)?.krpSetMoveForce(mLastHSpeed, mLastVSpeed)
    }
}
