/*
 * When run, marks the activity's panorama as no longer interactive, then sends the stored last
 * look-to message back to the panorama view.
 */
package com.talbemex.android.ui.activity.room

import com.talbemex.android.R
import com.talbemex.android.widget.PanoPreviewView

class RoomActivityKrpanoInteractiveRunnable(private val initializer:RoomActivityKrpanoInteractiveRunnableInit):Runnable {
    override fun run() {
        initializer.activity.isPanoInteractive = false
        // The safe call skips sending when pano_view is absent from the current layout.
        initializer.activity.findViewById<PanoPreviewView>(R.id.pano_view)?.callKrpano(initializer.activity.mLastKrLookToMsg)
    }
}
