/*
 * Returns a fresh, empty chat message list on every invocation, not a shared one.
 */
package com.talbemex.android.ui.activity.room

import com.talbemex.android.bean.LiveChatMsgBean

object DefaultChatItemsInitializer : Function0<ArrayList<LiveChatMsgBean>> {
    override fun invoke(): ArrayList<LiveChatMsgBean> {
        return ArrayList()
    }
}
