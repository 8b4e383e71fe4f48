/*
 * Groups appointments under one date label, with a mutable checked flag for the whole group.
 */
package com.talbemex.android.bean

data class AppointmentDateBean (
    val date:String,
    var isChecked:Boolean = false,
    val list:ArrayList<AppointmentBean>
){

}
