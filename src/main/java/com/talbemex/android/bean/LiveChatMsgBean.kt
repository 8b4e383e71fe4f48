/*
 * Pairs a chat message's sender with its text.
 */
package com.talbemex.android.bean

data class LiveChatMsgBean(
    val user: String,
    val msg: String
)
