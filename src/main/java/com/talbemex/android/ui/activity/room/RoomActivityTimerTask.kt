/*
 * Counts the time spent in the room, one step per run, and copies the count into ImMsgExt.time. It
 * then refreshes the on-screen timer, sends that text as a status message, and warns as the limit
 * nears. The count is shown as seconds: 125 displays as 2 and 5 through /60 and %60. At 3600 the
 * activity shows the expired quit dialog.
 */
package com.talbemex.android.ui.activity.room

import android.widget.TextView

import androidx.core.content.ContextCompat

import com.talbemex.android.R
import com.talbemex.android.ext.ImMsgExt
import com.talbemex.android.ext.sendShowStatusMsg

import java.util.TimerTask

class RoomActivityTimerTask(private val roomActivity: RoomActivity) : TimerTask() {

    /**
     * The counter is changed on the timer's thread, before any UI work is posted.
     */
    override fun run() {
        //房间进入到现在的时长
        roomActivity.mTime++

        ImMsgExt.time = roomActivity.mTime

        // All view and dialog work goes through runOnUiThread, because views must be touched on
        // the main thread.
        roomActivity.runOnUiThread {
            if (roomActivity.mTime == 3600) {
                roomActivity.showQuitError(
                    roomActivity.getString(R.string.room_dialog_expired_title),
                    roomActivity.getString(R.string.room_dialog_expired_message)
                )
            }
            roomActivity.findViewById<TextView>(R.id.time_text)
                ?.text = roomActivity.getString(
                R.string.time,
                roomActivity.mTime / 60,
                roomActivity.mTime % 60
            )

            // the first parameter keeps its default, only the status text is passed
            roomActivity.sendShowStatusMsg(status = roomActivity.findViewById<TextView>(R.id.time_text).text.toString())

            // The warnings give the minutes left before 3600: 3000 leaves 600 seconds (10
            // minutes), 3420 leaves 3, and 3540 leaves 1.
            when (roomActivity.mTime) {
                3000 -> roomActivity.showPrompt(
                    roomActivity.getString(
                        R.string.room_time_prompt,
                        10
                    )
                )
                3420 -> roomActivity.showPrompt(roomActivity.getString(R.string.room_time_prompt, 3))
                // At the last warning the timer text also turns red and stays red.
                3540 -> {
                    roomActivity.showPrompt(
                        roomActivity.getString(
                            R.string.room_time_prompt,
                            1
                        )
                    )
                    roomActivity.findViewById<TextView>(R.id.time_text)
                        ?.setTextColor(ContextCompat.getColor(roomActivity, R.color.common_text_color_red))
                }
            }
        }
    }
}
