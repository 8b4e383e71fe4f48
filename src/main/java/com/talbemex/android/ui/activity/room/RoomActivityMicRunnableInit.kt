/*
 * Creates the mic runnable, giving it this initializer to reach the activity.
 */
package com.talbemex.android.ui.activity.room

/**
 * 初始化 mMicRunnable 函数
 */
class RoomActivityMicRunnableInit(val activity: RoomActivity) : Function0<Runnable> {
    override fun invoke(): Runnable {
        return RoomActivityMicRunnable(this)
    }
}
