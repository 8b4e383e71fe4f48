package com.talbemex.android.baselib.ui.activity

import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.talbemex.android.baselib.base.AppManager
import me.yokeyword.fragmentation.SupportActivity

/**
 * 基础Activity：布局来自getUi()，创建后依次调用initData、initView、initListener、loadData
 */
abstract class BaseActivity : SupportActivity() {

    abstract fun getUi(): Int

    abstract fun getPageName(): String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppManager.getInstance().addActivity(this)
        setContentView(getUi())
    }

    // Runs after onCreate has returned, so BaseMvpActivity's presenter exists by then.
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        initData()
        initView()
        initListener()
        loadData()
    }

    override fun onDestroy() {
        AppManager.getInstance().removeActivity(this)
        super.onDestroy()
    }

    open fun initData() {}

    open fun initView() {}

    open fun initListener() {}

    open fun loadData() {}

    /**
     * 点击输入框以外的区域时隐藏软键盘
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val view = currentFocus
            if (isShouldHideInput(view, ev)) {
                (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .hideSoftInputFromWindow(view?.windowToken, 0)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 触摸点不在当前输入框内时返回true
     */
    open fun isShouldHideInput(view: View?, ev: MotionEvent): Boolean {
        if (view is EditText) {
            val location = intArrayOf(0, 0)
            view.getLocationInWindow(location)
            val left = location[0]
            val top = location[1]
            return !(ev.x > left && ev.x < left + view.width && ev.y > top && ev.y < top + view.height)
        }
        return false
    }
}
