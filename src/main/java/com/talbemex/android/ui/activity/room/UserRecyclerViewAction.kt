/*
 * Callback taking a RoomUserBean; its body performs no action.
 */
package com.talbemex.android.ui.activity.room

import com.talbemex.android.bean.RoomUserBean

object UserRecyclerViewAction : Function1<RoomUserBean, Unit> {
    override fun invoke(p1: RoomUserBean) {

    }
}
