/*
 * Models the playback payload: live data plus a nested holder whose commands list carries room
 * message beans, each level overriding toString to print its own fields.
 */
package com.talbemex.android.bean

import java.util.ArrayList

/** {"liveData"："xxxx，"playbackData":{"commands":[xxx,xxx]}} */
data class PlaybackDataBean(var liveData: LiveBean, val playbackData: PlaybackDataBean) {
    data class PlaybackDataBean(val commands: ArrayList<RoomImMsgBean>) {
        override fun toString(): String {
            return "PlaybackDataBean(commands=$commands)"
        }
    }
    override fun toString(): String {
        return "PlaybackDataBean(liveData=$liveData, playbackData=$playbackData)"
    }
}
