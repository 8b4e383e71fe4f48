/*
 * Background step that reads embedded image, video and text ids out of a command list. It then
 * posts an EmbedUpdateRunnable to the activity's UI thread to apply them.
 */
package com.talbemex.android.ui.fragment.room

import com.talbemex.android.bean.RoomImMsgBean
import com.talbemex.android.ext.getEmbedImgId
import com.talbemex.android.ext.getEmbedTextId
import com.talbemex.android.ext.getEmbedVideoId

class ProductCommandsRunnable( val fragment : PlaybackFragment, private val productCommands : ArrayList<RoomImMsgBean>) : Runnable {
    override fun run() {
                // Blocks the running thread for 500 ms, so this must not run on the UI thread.
                Thread.sleep(500)

                val embedImg = productCommands.getEmbedImgId()
                val embedVideo = productCommands.getEmbedVideoId()
                val embedTextId = productCommands.getEmbedTextId()

                // If the fragment is detached, activity is null and no update is posted.
                fragment.activity?.runOnUiThread(
                        EmbedUpdateRunnable(
                                this , embedImg, embedVideo, embedTextId))
            }
}
