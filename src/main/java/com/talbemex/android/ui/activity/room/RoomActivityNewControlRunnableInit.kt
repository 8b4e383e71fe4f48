/*
 * Creates the new-control runnable, giving it this initializer to reach the activity.
 */
package com.talbemex.android.ui.activity.room

/**
 * 初始化 mNewControlRunnable 函数
 */
class RoomActivityNewControlRunnableInit(val activity: RoomActivity) :
    Function0<Runnable> {
    override fun invoke(): Runnable {
        return RoomActivityNewControlRunnable(this)
    }
}
