/*
 * View contract with a single callback signalling that an appointment succeeded.
 */
package com.talbemex.android.presenter.room.view

import com.talbemex.android.baselib.presenter.view.IBaseView

interface ILiveAppointmentView : IBaseView {
    fun appointmentSuccess()

}
