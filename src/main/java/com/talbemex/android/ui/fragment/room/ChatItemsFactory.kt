/*
 * Supplies a new, empty chat message list on each call.
 */
package com.talbemex.android.ui.fragment.room

import com.talbemex.android.bean.LiveChatMsgBean

class ChatItemsFactory : (() -> ArrayList<LiveChatMsgBean>) {
    override fun invoke(): ArrayList<LiveChatMsgBean> {
        return ArrayList()
    }

}
