package com.talbemex.android.ui.activity.room

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import com.talbemex.android.R
import com.tencent.imsdk.v2.V2TIMManager
import kotlinx.android.synthetic.main.activity_room.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RoomActivityTest : LiveRoomFixture() {

    @Test
    fun j23_goingLiveSignsIntoImOpensTheGroupAndAudioRoomAndSetsTheRoomLive() {
        val guest = newGuest("guest-1", "小李")
        val activity = startRoom(enablePlayback = true)

        val liveId = "${room.liveId}"
        assertEquals(liveId, V2TIMManager.getInstance().loginUser)
        assertEquals(listOf(liveId), V2TIMManager.getInstance().getGroupMemberIDs(liveId))
        assertEquals(1, serverRoom().status)
        // the mic turns on once the audio room is entered; a guest in the audio room sees the host there, talking
        assertTrue(activity.mic_check.isChecked)
        guest.join()
        assertTrue(guest.inAudioRoom.contains(liveId))
        assertEquals(true, guest.audioOn[liveId])
        assertEquals(View.VISIBLE, activity.rec_layout.visibility)
    }

    @Test
    fun j23_aDeniedMicrophoneShowsTheQuitDialog() {
        val activity = startRoom(micAllowed = false)
        activity.onRequestPermissionsResult(1, arrayOf(Manifest.permission.RECORD_AUDIO), intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        assertEquals(activity.getString(R.string.room_permission_error_text), latestDialog().title())
        latestDialog().confirm()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun j23_theTimerPromptsAt50_57And59MinutesAndEndsTheRoomAt60() {
        val activity = startRoom()
        val task = RoomActivityTimerTask(activity)
        for ((minute, left) in listOf(50 to 10, 57 to 3, 59 to 1)) {
            activity.mTime = minute * 60 - 1
            task.run()
            assertEquals(activity.getString(R.string.room_time_prompt, left), activity.prompt_text.text.toString())
            assertEquals(View.VISIBLE, activity.prompt_text.visibility)
        }
        activity.mTime = 3599
        task.run()
        assertEquals(activity.getString(R.string.room_dialog_expired_title), latestDialog().title())
        latestDialog().confirm()
        waitUntil("the room to end") { serverRoom().status == 2 }
        assertTrue(activity.isFinishing)
    }
}
