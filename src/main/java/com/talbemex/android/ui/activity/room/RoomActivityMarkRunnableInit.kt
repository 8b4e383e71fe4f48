/*
 * Creates the mark runnable, giving it this initializer to reach the activity.
 */
package com.talbemex.android.ui.activity.room

/**
 * 初始化 mMarkRunnable 函数
 */
class RoomActivityMarkRunnableInit(val activity: RoomActivity) : Function0<Runnable> {
    override fun invoke(): Runnable {
        return RoomActivityMarkRunnable(this)
    }
}
