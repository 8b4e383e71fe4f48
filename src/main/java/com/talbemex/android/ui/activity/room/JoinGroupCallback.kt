/*
 * Handles the result of a preceding IM SDK call. On success it creates a Meeting group whose id is
 * the room's liveId and whose name is the app name, then enters the room. Error 10025 from group
 * creation also leads into the room. Any other error, from either step, shows a quit error built
 * from the code and description.
 */
package com.talbemex.android.ui.activity.room

import com.talbemex.android.R
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback

class JoinGroupCallback(private val roomActivity: RoomActivity) : V2TIMCallback {
    override fun onSuccess() {
        V2TIMManager.getInstance().createGroup(
            "Meeting",
            roomActivity.mRoom.liveId.toString(),
            roomActivity.getString(R.string.app_name),
            object : V2TIMValueCallback<String?> {
                override fun onSuccess(groupId: String?) {
                    roomActivity.enterRoom()
                }

                override fun onError(
                    code: Int,
                    desc: String?
                ) {
                    if (code == 10025) { // group already exists, enter anyway
                        roomActivity.enterRoom()
                    } else {
                        roomActivity.showQuitError("error $code $desc")
                    }
                }
            }
        )
    }

    override fun onError(
        code: Int,
        desc: String?
    ) {
        roomActivity.showQuitError("error $code $desc")
    }
}
