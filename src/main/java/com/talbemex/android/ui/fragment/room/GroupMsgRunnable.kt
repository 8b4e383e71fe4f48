/*
 * Runnable that passes one stored message to the fragment's checkGroupMsg when run; time is only
 * kept as a public value.
 */
package com.talbemex.android.ui.fragment.room

import com.talbemex.android.bean.RoomImMsgBean

class GroupMsgRunnable(private val bean : RoomImMsgBean, private val fragment : PlaybackFragment, val time : Int) : Runnable {
        override fun run() {
                fragment.checkGroupMsg(bean)
            }
}
