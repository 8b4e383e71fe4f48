/*
 * Holds no fields, so only its type distinguishes it from other objects.
 */
package com.talbemex.android.event

class RefreshRoomHostManageEvent
