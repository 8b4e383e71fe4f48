/*
 * Pairs an SDK app id with a user signature string.
 */
package com.talbemex.android.bean

data class UserSigBean(val sdkAppid: Long, val userSig: String)
