/*
 * Dispatches taps in a room's "more" bottom sheet by the tapped item's integer tag: 0 shares, 1
 * copies after confirmation, 2 deletes after confirmation, 3 opens RoomMoreSetActivity. The copy
 * and delete confirm callbacks receive this listener and read fragment, room and roomPosition from
 * it when confirmed. The sheet is dismissed after every tap.
 */
package com.talbemex.android.ui.fragment.room

import android.view.View

import com.talbemex.android.R
import com.talbemex.android.baselib.common.Constants
import com.talbemex.android.baselib.ext.showTwoActionDialog
import com.talbemex.android.baselib.widget.GridBottomSheet
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.ext.shareRoomDialog
import com.talbemex.android.ui.activity.room.RoomMoreSetActivity

import org.jetbrains.anko.startActivityForResult

/**
 * @param room 被点击的房间
 */
internal class ShowItemMoreBottomSheetClickListener(
    val fragment: RoomListFragment,
    val room: RoomBean,
    val roomPosition: Int
) : GridBottomSheet.OnItemClickListener {
    override fun onClick(dialog: GridBottomSheet, itemView: View) {
        // The tag is cast to Int, so a tag of another type throws ClassCastException. Values
        // outside 0 to 3 match no branch but still dismiss the sheet.
        when (itemView.tag as Int) {
            // Unlike the center share action, no share-click listener is attached here, so this
            // path never calls shareEditRoom.
            0 -> {
                //分享
                fragment.activity?.shareRoomDialog(
                    umWeb = fragment.shareUm(
                        Constants.URL_ROOM(room.liveId),
                        room.presenter, room.name, room.defaultProduct?.thumbUrl, room.liveId, room
                    ),
                    presenter = room.presenter,
                    name = room.name,
                    liveId = room.liveId,
                    roomBean = room
                )
            }
            1 -> {
                //复制直播间
                fragment.activity?.showTwoActionDialog(
                    title = fragment.getString(R.string.room_list_dialog_copy_room_title),
                    message = fragment.getString(R.string.room_list_dialog_copy_room_message),
                    negativeText = fragment.getString(R.string.text_copy),
                    onConfirmListener = ShowItemMoreCopyConfirmAction(
                        this
                    )
                )
            }
            2 -> {
                //删除直播间
                fragment.activity?.showTwoActionDialog(
                    title = fragment.getString(R.string.room_list_dialog_delete_room_title),
                    message = fragment.getString(R.string.room_list_dialog_delete_room_message),
                    negativeText = fragment.getString(R.string.text_delete),
                    onConfirmListener = ShowItemMoreDeleteConfirmAction(
                        this
                    )
                )
            }
            // The launch goes through the activity, so its result with request code 3 is delivered
            // to the activity's onActivityResult.
            3 -> {
                //直播间更多设置页面
                fragment.activity?.startActivityForResult<RoomMoreSetActivity>(
                    3,
                    "key_room_id" to room.id,
                    "key_room_info" to room
                )
            }
        }
        // Runs after whichever branch ran, including when the activity was null and nothing was
        // opened.
        dialog.dismiss()
    }
}
