/*
 * Holds a user id, a user name and an isSendMsg flag, all read-only.
 */
package com.talbemex.android.event

class RoomAuthorizeEvent(val authorizeUserId: String, val authorizeUserName: String, val isSendMsg: Boolean)
