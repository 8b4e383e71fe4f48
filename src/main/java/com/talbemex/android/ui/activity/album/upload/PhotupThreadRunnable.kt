/*
 * Base Runnable for upload work that lowers its thread to background priority before running the
 * subclass's runImpl().
 */
package com.talbemex.android.ui.activity.album.upload

import android.os.Process

/**
 * @description 上传图片
 */
abstract class PhotupThreadRunnable : Runnable {
    override fun run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
        runImpl()
    }

    /**
     * The check reads the thread executing this call.
     */
    fun isInterrupted(): Boolean {
        return Thread.currentThread().isInterrupted
    }

    abstract fun runImpl()
}
