package com.talbemex.android.baselib.util

/**
 * Key names shared between writer and reader. Renaming one makes the reader find nothing under the
 * old name.
 */
object KeyUtil {
    const val KEY_ROOM_ID = "key_room_id"
    const val KEY_ROOM_LONG_ID = "key_room_long_id"
    const val KEY_ROOM_NAME = "key_room_name"
    const val KEY_ROOM_NICKNAME = "key_room_nickname"
    const val KEY_ROOM_PRODUCT_PID = "key_room_product_pid"
    const val KEY_ROOM_GOODS_NAME = "key_room_goods_name"
    const val KEY_ROOM_INFORMATION_ID = "key_room_information_id" //资讯ID
    const val KEY_ROOM_INFORMATION_TYPE = "key_room_information_type" //资讯的数据来源

    const val KEY_UPDATE_RESULT = "key_update_result" //标记应用更新的结果
    const val KEY_CHOOSE_TALBEMEX_CONTENT = "key_talbemex_content_choose" //选择PPT还是相册的标志
    const val KEY_TALBEMEX_CONTENT_TYPE = "key_talbemex_content_type" //内容类型
    const val KEY_WEB_URL = "key_web_url" //网页Url

}
