package com.talbemex.android.baselib.ui.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

/**
 * 基础DialogFragment：布局来自getUi()，视图创建后依次调用initData、initView、initListener、loadData
 */
abstract class BaseDialogFragment : DialogFragment() {

    lateinit var mContext: Context

    lateinit var mActivity: Activity

    abstract fun getUi(): Int

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        mActivity = context as Activity
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setOnKeyListener { _, keyCode, event ->
            keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && onBackPressedSupport()
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getUi(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initView()
        initListener()
        loadData()
    }

    open fun initData() {}

    open fun initView() {}

    open fun initListener() {}

    open fun loadData() {}

    /**
     * 返回键：返回true表示已处理
     */
    open fun onBackPressedSupport(): Boolean = false
}
