package com.talbemex.android.bean

import java.io.Serializable

/**
 * When omitted, nextLiveAt defaults to 0 and appointmentEnabled and needPassword to false.
 */
data class LiveStatusBean constructor(
    val status: Int,
    val appointmentEnabled: Boolean = false,
    val maxMember: Int,
    val memberCount: Int,
    val needPassword: Boolean = false,
    val nextLiveAt: Long = 0L,//The next live broadcast time
    val presenter: String,//Anchor
    val name: String,//Title
    val thumbUrl: String,//Cover
    val sharedTitle: String?,// Share the title
    val sharedDescription: String?,// Share the content
) : Serializable
