/*
 * Supplies the starting talk user list: each call returns a new, empty, mutable ArrayList.
 */
package com.talbemex.android.ui.activity.room

import com.talbemex.android.bean.RoomUserBean

import java.util.ArrayList

object RoomActivityUserTalkListInit : () -> ArrayList<RoomUserBean> {
    override fun invoke(): ArrayList<RoomUserBean> {
        return arrayListOf()
    }

}
