/*
 * Supplies a new, empty, mutable room list each time it is invoked.
 */
package com.talbemex.android.ui.fragment.room

import com.talbemex.android.bean.RoomBean

internal object RoomListFragmentItemsFactory : () -> ArrayList<RoomBean> {
    override fun invoke(): ArrayList<RoomBean> {
        return arrayListOf()
    }
}
