/*
 * Holds the string keys under which values are kept in Hawk storage; UserUtil reads and writes
 * KEY_LOCAL_USER and KEY_LAST_USER_MOBILE.
 */
package com.talbemex.android.util

object HawkUtil {
    const val KEY_PRIVACY_POLICY = "key_privacy_policy"  //隐私政策
    const val KEY_ROOM_MARK = "key_room_mark" //输入的房间标识号
    const val KEY_PRODUCT_CONTENT_FIRST_OPEN = "key_product_content_first_open" //产品详情第一次使用的提示
    const val KEY_JOIN_ROOM_RECODE = "key_join_room_recode"  //加入房间记录
    const val KEY_KICK_OUT_RECODE = "key_kick_out_recode" //被踢出房间记录
    const val KEY_LOCAL_USER = "key_local_user"  //本地用户
    const val KEY_LAST_USER_MOBILE = "key_last_user_mobile"  //最近一次登陆的用户手机号
    const val KEY_NEW_ARTICLE_TIME = "key_new_article_time" //文章列表时间
    const val KEY_CLIPBOARD = "key_clipboard" //剪切板
    const val KEY_PANO_OPERATION_MODE = "KEY_PANO_OPERATION_MODE" //全景操作视图界面模式-重力模式(陀螺仪)/非重力模式
    const val KEY_FIRST_PLAYBACK = "KEY_FIRST_PLAYBACK" //第一次进入回放界面的prompt
    /**
     * Hawk looks entries up by the string value, not the constant name, so changing a value here
     * leaves data saved under the old string unreachable.
     */
    const val KEY_FIARST_CREAT_ROOM = "key_first_add_room" //第一次创建家
}
