/*
 * Wraps a single read-only isFreeMode flag and nothing else at all.
 */
package com.talbemex.android.event

class RoomHostSettingsEvent(val isFreeMode: Boolean)
