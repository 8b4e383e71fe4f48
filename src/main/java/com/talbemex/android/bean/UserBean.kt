/*
 * Holds a user profile and its token; only nickname and avatar can be changed.
 */
package com.talbemex.android.bean

data class UserBean(
    val createdAt: Long,
    var nickname: String,
    val mobile: String,
    val updateAt: Long,
    val id: Int,
    var avatar: String?,
    val token: String,
    val needCaptcha: Int = 0,
    val isNew:Int?=null
)
