/*
 * Supplies a new, empty chat message list each time it is invoked.
 */
package com.talbemex.android.ui.activity.room

import com.talbemex.android.bean.LiveChatMsgBean

object ChatItemsInitializer : Function0<ArrayList<LiveChatMsgBean>> {
    override fun invoke(): ArrayList<LiveChatMsgBean> {
        return ArrayList()
    }
}
