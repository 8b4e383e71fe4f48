/*
 * Request body that carries one read flag for each appointment, each flag keyed by its appointment
 * ID.
 */
package com.talbemex.android.data.protocol

data class EditAppointmentReq(val appointments: ArrayList<Req>) {
    data class Req(val id: Int, val isRead: Boolean)
}
