package com.talbemex.android.enums

/**
 * 房间指令
 */
enum class EnumRoomCmd {
    CMD_STUDENT_HANDBOOK_CANCEL_AUTHORIZE
}
