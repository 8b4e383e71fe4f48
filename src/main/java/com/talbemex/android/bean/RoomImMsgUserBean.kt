/*
 * Immutable user data; equality and hashing compare UserID, nick and avatar.
 */
package com.talbemex.android.bean

data class RoomImMsgUserBean constructor(
    val UserID: String,
    val nick: String,
    val avatar: String
)
