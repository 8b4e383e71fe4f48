/*
 * Returns a new empty chat message list on every call, never a shared one.
 */
package com.talbemex.android.ui.activity.room

import com.talbemex.android.bean.LiveChatMsgBean

internal object DefaultChatItemsFactory : () -> ArrayList<LiveChatMsgBean> {
    override fun invoke(): ArrayList<LiveChatMsgBean> = arrayListOf()
}
