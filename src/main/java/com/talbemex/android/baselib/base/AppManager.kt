package com.talbemex.android.baselib.base

import android.app.Activity
import android.content.Context
import java.util.Stack

/**
 * Activity栈管理：BaseActivity创建时入栈，销毁时出栈
 */
class AppManager private constructor() {

    val activityStack: Stack<Activity> = Stack()

    companion object {
        private val sInstance by lazy { AppManager() }

        fun getInstance(): AppManager = sInstance
    }

    fun addActivity(activity: Activity) {
        activityStack.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activityStack.remove(activity)
    }

    /**
     * 栈顶的Activity
     */
    fun currentActivity(): Activity = activityStack.lastElement()

    /**
     * 关闭栈顶的n个Activity
     */
    fun finishActivity(n: Int) {
        repeat(minOf(n, activityStack.size)) {
            activityStack.pop().finish()
        }
    }

    fun finishAllActivity() {
        while (activityStack.isNotEmpty()) {
            activityStack.pop().finish()
        }
    }

    /**
     * 退出应用
     */
    fun exitApp(context: Context) {
        finishAllActivity()
    }
}
