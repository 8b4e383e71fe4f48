/*
 * Event object that only carries one product pid string.
 */
package com.talbemex.android.event

class RoomGoodSwitchEvent(val mProductPid:String) {
}
