/*
 * Holds one playback entry with its audio and data URLs, duration and timestamps. Only isRead,
 * isSelected and isDefauit can change after construction, and since they are constructor
 * properties, changing them also changes equals and hashCode.
 */
package com.talbemex.android.bean

import java.io.Serializable

data class PlaybackBean(
                        val id: Long,
                        val title: String,
                        val status: Int,
                        val audioUrl: String,
                        val dataUrl:String,
                        val duration:Float,
                        var isRead: Boolean,
                        val createdAt: Long,
                        val updatedAt: Long,
                        val liveId: Int,

                        var isSelected: Boolean,

                        var isDefauit: Boolean):Serializable
