/*
 * Runs when the call it is passed to succeeds, then joins the group named by the live id. On
 * joining, or when the user is already a member, it sets the group's receive option and enters the
 * room. Any other failure shows the quit dialog with the code and text.
 */
package com.talbemex.android.ui.fragment.room

import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager

class JoinGroupCallback(private val fragment: LiveFragment) : V2TIMCallback {
    override fun onSuccess() {
        V2TIMManager.getInstance()
            .joinGroup(
                fragment.mLive.id.toString(), fragment.mUserId,
                object : V2TIMCallback {
                    override fun onSuccess() {
                        // No callback is given, so enterRoom runs without waiting for the option
                        // to be applied.
                        V2TIMManager.getGroupManager().setReceiveMessageOpt(
                            fragment.mLive.id.toString(), 2, null
                        )
                        fragment.enterRoom()
                    }

                    override fun onError(code: Int, desc: String?) {
                        // 10013: already a member of the group
                        if (code == 10013) {
                            V2TIMManager.getGroupManager().setReceiveMessageOpt(
                                fragment.mLive.id.toString(), 2, null
                            )
                            // These are the same steps as the success path, so entering a room the
                            // user already belongs to still works.
                            fragment.enterRoom()
                        } else {
                            fragment.showQuitDialog("error $code $desc")
                        }
                    }
                })
    }

    /**
     * If the first step fails, no join is tried.
     */
    override fun onError(code: Int, desc: String?) {
        fragment.showQuitDialog("error $code $desc")
    }
}
