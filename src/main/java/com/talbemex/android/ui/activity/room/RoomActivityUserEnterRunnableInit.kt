/*
 * Creates the user-enter runnable, giving it this initializer to reach the activity.
 */
package com.talbemex.android.ui.activity.room

/**
 * 初始化 mUserEnterRunnable 函数
 */
class RoomActivityUserEnterRunnableInit(val activity: RoomActivity) : Function0<Runnable> {
    override fun invoke(): Runnable {
        return RoomActivityUserEnterRunnable(this)
    }

}
