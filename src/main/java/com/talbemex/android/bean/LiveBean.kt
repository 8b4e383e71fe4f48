/*
 * Holds one live session's presenter, membership, status and product details as a Serializable
 * data class.
 */
package com.talbemex.android.bean

import java.io.Serializable
import java.util.ArrayList

/**
 * Only products is declared var, so that list can be reassigned after construction.
 */
data class LiveBean(
    val presenter: String,
    val presenterAvatar: String?,
    val maxMember: Int,
    val memberCount: Int,
    val name: String,
    val id: Int,
    val status: Int,
    var products: ArrayList<ProductBean>,
    val appointmentEnabled: Boolean = false,
    val hasPlayback: Boolean,
    val thumbUrl: String,
    val nextLiveAt: Long = 0L,
    val showProductsList: Boolean = true,
    val sharedTitle: String?,
    val sharedDescription: String?,
) : Serializable
