/*
 * Callback contract through which a presenter hands a screen appointment list, delete and edit
 * results and room info, plus a tip loading indicator the presenter can show and hide.
 */
package com.talbemex.android.presenter.room.view

import com.talbemex.android.baselib.presenter.view.IBaseUserView
import com.talbemex.android.bean.AppointmentBean

interface IAppointmentView : IBaseUserView {

    fun getAppointmentListSuccess(appointments: ArrayList<AppointmentBean>)

    fun deleteAppointmentsSuccess()

    fun editAppointmentsSuccess()

    fun showTipLoadingView()

    fun hideTipLoadingView()

    fun getRoomInfoSuccess(room: com.talbemex.android.bean.RoomBean)

    fun editRoomAppointmentSuccess(room: com.talbemex.android.bean.RoomBean)

    fun editRoomAppointmentFailure()
}
