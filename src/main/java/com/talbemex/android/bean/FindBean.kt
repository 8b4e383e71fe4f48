/*
 * Holds seven read-only, non-null fields with data-class equality and copy.
 */
package com.talbemex.android.bean

data class FindBean(
    val presenter: String,
    val thumbUrl: String,
    val avatarUrl: String,
    val id: Int,
    val liveId: Int,
    val name: String,
    val pv: Long
)
