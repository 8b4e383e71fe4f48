/*
 * Names the tag strings used to identify dialogs, one per dialog. Each value is distinct, so no
 * two dialogs share a tag.
 */
package com.talbemex.android.util

object TagUtil {
    const val TAG_NEW_VERSION_DIALOG = "tag_new_version_dialog"
    const val TAG_ROOM_GOODS_DIALOG = "tag_room_goods_dialog"  //产品列表
    const val TAG_ROOM_HOST_SETTINGS_DIALOG = "tag_room_host_settings_dialog"
    const val TAG_ROOM_MEMBERS_DIALOG = "tag_room_members_dialog"
    const val TAG_ADD_PRODUCT_FROM_ROOM_DIALOG = "tag_add_product_from_room_dialog"
    const val TAG_ADD_EXAMPLE_PANO_SELECTED_DIALOG = "tag_add_example_pano_selected_dialog"
    const val TAG_ADD_PRODUCT_FROM_ROOM_SELECTED_DIALOG =
        "tag_add_product_from_room_selected_dialog"
    const val TAG_DOWNLOAD_APP_DIALOG = "tag_download_app_dialog"
}
