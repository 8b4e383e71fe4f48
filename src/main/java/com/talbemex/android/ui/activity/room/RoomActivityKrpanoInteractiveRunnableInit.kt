/*
 * Creates the Krpano runnable, giving it this initializer so it can reach the activity.
 */
package com.talbemex.android.ui.activity.room

/**
 * 初始化 mKrpanoInteractiveRunnable 函数
 */
class RoomActivityKrpanoInteractiveRunnableInit(val activity: RoomActivity):Function0<Runnable> {
    override fun invoke(): Runnable {
        return RoomActivityKrpanoInteractiveRunnable(this)
    }
}
