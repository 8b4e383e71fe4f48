/*
 * When a share target is tapped, sends the share title and description for the room to the
 * presenter's shareEditRoom. The room's own values are used when present; otherwise defaults are
 * built from string resources.
 */
package com.talbemex.android.ui.fragment.room

import android.view.View

import com.talbemex.android.R
import com.talbemex.android.ext.getSpaceText
import com.talbemex.android.widget.share.ShareGridBottomSheet

/**
 * 分享窗口点击事件
 */
internal class ShowItemCenterShareClickListener(private val action: ShowItemCenterShareAction) :
    ShareGridBottomSheet.OnShareClickListener {
    override fun onClick(dialog: ShareGridBottomSheet, itemView: View) {
        // A null or blank sharedTitle falls back to the share message formatted with the room's
        // presenter.
        val title = if (action.room.sharedTitle.isNullOrBlank()) {
            action.fragment.getString(
                R.string.share_room_message, action.room.presenter
            )
        } else action.room.sharedTitle
        // A null or blank sharedDescription becomes the room name, a newline, then the room number
        // text with liveId passed through getSpaceText.
        val description = if (action.room.sharedDescription.isNullOrBlank()) {
            action.room.name + "\n" + action.fragment.getString(
                R.string.room_number, action.room.liveId.toString().getSpaceText()
            )
        } else action.room.sharedDescription
        action.fragment.mPresenter.shareEditRoom(
            shareTitle = title!!,
            shareDes = description!!,
            roomBean = action.room
        )
    }
}
