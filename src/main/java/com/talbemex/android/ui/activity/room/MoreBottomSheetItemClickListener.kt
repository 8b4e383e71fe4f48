/*
 * Dispatches taps in the room's More grid sheet by the tapped item's integer tag. Share opens a
 * share sheet built from the room's details. Content management starts the product content screen
 * for a result and posts a prompt message. Member management shows the members sheet, and host
 * setting shows the host settings sheet. The sheet is dismissed after every tap.
 */
package com.talbemex.android.ui.activity.room

import android.view.View
import com.talbemex.android.R
import com.talbemex.android.baselib.common.Constants
import com.talbemex.android.baselib.widget.GridBottomSheet
import com.talbemex.android.ext.getSpaceText
import com.talbemex.android.ext.initRoomShareUmWeb
import com.talbemex.android.ext.sendPromptMsg
import com.talbemex.android.ext.shareRoomDialog
import com.talbemex.android.ui.activity.product.ProductContentActivity
import com.talbemex.android.widget.share.ShareGridBottomSheet
import org.jetbrains.anko.internals.AnkoInternals

class MoreBottomSheetItemClickListener(private val roomActivity: RoomActivity) :
    GridBottomSheet.OnItemClickListener {
    override fun onClick(dialog: GridBottomSheet, itemView: View) {
        // The tag must be a non-null Int, or the cast throws. A tag that matches no branch does
        // nothing except the dismissal below.
        when (itemView.tag as Int) {
            // share
            RoomActivity.TAG_SHARE -> {
                // The share payload uses the room URL derived from liveId, plus the presenter,
                // name, default product thumbnail (null when there is no default product), liveId,
                // and the custom shared title and description.
                roomActivity.shareRoomDialog(
                    roomActivity.initRoomShareUmWeb(
                        Constants.URL_ROOM(roomActivity.mRoom.liveId),
                        roomActivity.mRoom.presenter,
                        roomActivity.mRoom.name,
                        roomActivity.mRoom.defaultProduct?.thumbUrl,
                        roomActivity.mRoom.liveId,
                        roomActivity.mRoom.sharedTitle,
                        roomActivity.mRoom.sharedDescription
                    ),
                    roomActivity.mRoom.presenter,
                    roomActivity.mRoom.name,
                    roomActivity.mRoom.liveId,
                    roomActivity.mRoom
                ).setOnShareClickListener(object :
                    ShareGridBottomSheet.OnShareClickListener {
                    // Whichever share target is tapped, the room's shared title and description
                    // are saved through the presenter, with fallbacks filled in when they are
                    // blank.
                    override fun onClick(dialog: ShareGridBottomSheet, itemView: View) {
                        // A null or blank sharedTitle falls back to the share_room_message string
                        // formatted with the presenter.
                        val sharedTitle = if (roomActivity.mRoom.sharedTitle.isNullOrBlank()) {
                            roomActivity.getString(
                                R.string.share_room_message,
                                roomActivity.mRoom.presenter
                            )
                        } else {
                            roomActivity.mRoom.sharedTitle
                        }
                        val sharedDescription =
                            if (roomActivity.mRoom.sharedDescription.isNullOrBlank()) {
                                // The fallback description is the room name, a newline, then the
                                // room_number string with liveId passed through getSpaceText.
                                roomActivity.mRoom.name +
                                    "\n" +
                                    roomActivity.getString(
                                        R.string.room_number,
                                        roomActivity.mRoom.liveId.toString()
                                            .getSpaceText()
                                    )
                            } else {
                                roomActivity.mRoom.sharedDescription
                            }
                        // orEmpty turns the nullable room fields into strings, so the presenter
                        // never receives null.
                        roomActivity.mPresenter.shareEditRoom(
                            sharedTitle.orEmpty(),
                            sharedDescription.orEmpty(),
                            roomActivity.mRoom
                        )
                    }
                })
            }
            // products
            RoomActivity.TAG_CONTENT_MANAGEMENT -> {
                // Passes the room and marks the launch as coming from the
                // live room.
                AnkoInternals.internalStartActivityForResult(
                    roomActivity,
                    ProductContentActivity::class.java,
                    RoomActivity.REQUEST_CODE_PRODUCT_CONTENT,
                    arrayOf(
                        "key_room_info" to roomActivity.mRoom,
                        "key_is_from_live_open" to true
                    )
                )
                // The prompt is sent right after the product screen is started, without waiting
                // for its result.
                roomActivity.sendPromptMsg(
                    prompt = roomActivity.getString(R.string.room_host_setting_content_please_be_patient)
                )
            }
            // members
            RoomActivity.TAG_MEMBER_MANAGEMENT -> {
                // Both the members sheet and the host settings sheet are activity fields, shown on
                // the support fragment manager under fixed tags.
                roomActivity.mMembersBottomSheet.show(roomActivity.supportFragmentManager, "tag_room_members_dialog", null)
            }
            // host settings
            RoomActivity.TAG_HOST_SETTING -> {
                roomActivity.mHostSettingsBottomSheet.show(roomActivity.supportFragmentManager, "tag_room_host_settings_dialog")
                roomActivity.showNewControl(false)
            }
        }
        // Dismissal happens for every tag, after the chosen action has been started.
        dialog.dismiss()
    }
}
