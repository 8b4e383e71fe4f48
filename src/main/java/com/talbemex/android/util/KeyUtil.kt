/*
 * Collects string keys used to pass or store values by name. Every value is distinct, so no two
 * constants address the same entry.
 */
package com.talbemex.android.util

object KeyUtil {
    const val KEY_UMSHARE_DATA = "key_umshare_data"
    const val KEY_JPUSH_DATA = "key_jpush_data" //极光推送参数
    const val KEY_ROOM_ID = "key_room_id"
    const val KEY_ROOM_INFO = "key_room_info"
    const val KEY_COPY_ROOM_ID = "key_copy_room_id"
    const val KEY_ROOM_NAME = "key_room_name"
    const val KEY_ROOM_NICKNAME = "key_room_nickname"
    const val KEY_IS_FROM_LIVE_OPEN = "key_is_from_live_open"
    const val KEY_IS_FROM_JPUSH = "key_is_from_jpush"

    const val KEY_PANO_DATA = "key_pano_data" //全景数据
    const val KEY_UPDATE_RESULT = "key_update_result"

    /**
     * The value spells product in the singular while the name says PRODUCTS; code on both sides
     * must use this constant, not a retyped string.
     */
    const val KEY_COPY_ROOM_PRODUCTS_REQ = "key_copy_room_product_req"
    const val KEY_COPY_ROOM_ASSET_REQ = "key_copy_room_asset_req"

    const val KEY_ROOM_PASSWORD = "key_room_password"
    const val KEY_USER_NICKNAME = "key_user_nickname"

    const val KEY_ROOM_DEFAULT_PRODUCT = "key_room_default_product"  //人房间的默认

    const val KEY_LIVE_INFO = "key_live_info"

    const val KEY_ALBUM_ID = "key_album_id"
    const val KEY_ALBUM_ASSETS = "key_album_assets"
    const val KEY_ALBUM_NAME = "key_album_name"
    const val KEY_ALBUM_PREVIEW_IMG_POSITION = "key_album_preview_img_position"

    const val KEY_PRODUCT_DATA = "key_product_data"

    const val KEY_DEMO_ID = "key_demo_id"
    const val KEY_PRODUCT_ID = "key_product_id"

    const val KEY_PLAYBACK_DATA = "key_playback_data"
    const val KEY_IS_ENABLE_PLAYBACK = "key_is_enable_playback"

    const val KEY_IS_CHECKED = "key_is_checked"
    const val KEY_IS_SHOW_CHECK_BOX = "key_is_show_check_box"


    //根据提供的id添加作品  多个id间使用逗号分隔
    const val KEY_ADD_PANO_PIDS = "add_pano_pids"


    //将相关的示例作品添加到自己的房间 多个id间使用逗号分隔
    const val KEY_ADD_DEMO_PANOS_IDS = "add_demo_panos_ids"


    /**
     * Unlike most keys here, the values of this key and the two keys above start with add_ rather
     * than key_; lookups match the exact string.
     */
    const val KEY_IS_FROM_DEMO_PANOS = "add_is_from_demo_panos"

    const val KEY_FIND_TIMELINE_ID = "key_find_timeline_id"
    const val KEY_IS_OPEN_MIC = "key_is_open_mic"

    /**
     * UserUtil.deleteUser removes this key from Hawk together with the stored user, so the unread
     * count resets on logout.
     */
    const val KEY_UNREAD_MSG_COUNT = "key_unread_msg_count"

    const val KEY_LIVE_PLAYBACK_FROM_PAGE_TYPE = "key_live_playback_from_page_type"

    const val KEY_LIVE_ID = "key_live_id"
}
