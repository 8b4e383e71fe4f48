package com.talbemex.android.baselib.util

/**
 * Changing a value here loses data already saved under the old key.
 */
object HawkUtil {
    const val KEY_LOCAL_USER = "key_talbemex_local_user" //用户数据
    const val KEY_PRIVACY_POLICY = "key_privacy_policy"   //隐私政策
    const val KEY_ROOM_MARK = "key_room_mark" //标记房间
}
