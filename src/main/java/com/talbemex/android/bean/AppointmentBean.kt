/*
 * One appointment; isChecked is mutable selection state.
 */
package com.talbemex.android.bean

data class AppointmentBean (
    val date:Long,
    val name:String,
    val mobile:String,
    val isRead:Boolean,
    val id:Int,
    var isChecked:Boolean = false
):Comparable<AppointmentBean> {

    // Newest date first
    override fun compareTo(other: AppointmentBean): Int {
        // The arguments are swapped, so for dates 100 and 200 the item with 200 sorts first.
        return other.date.compareTo(date)
    }
}
