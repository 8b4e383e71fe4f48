/*
 * Creates the prompt runnable, giving it this initializer to reach the activity.
 */
package com.talbemex.android.ui.activity.room

/**
 * 初始化 mPromptRunnable 函数
 */
class RoomActivityPromptRunnableInit(val activity: RoomActivity) : Function0<Runnable> {
    override fun invoke(): Runnable {
        return RoomActivityPromptRunnable(this)
    }
}
