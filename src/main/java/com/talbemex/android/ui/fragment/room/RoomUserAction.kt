/*
 * A handler that accepts a room user and does nothing with it.
 */
package com.talbemex.android.ui.fragment.room

import com.talbemex.android.bean.RoomUserBean

val roomUserAction = (fun(_: RoomUserBean) = Unit)
