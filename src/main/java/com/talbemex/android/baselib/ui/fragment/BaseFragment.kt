package com.talbemex.android.baselib.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import me.yokeyword.fragmentation.SupportFragment

/**
 * 基础Fragment：布局来自getUi()，视图创建后依次调用initData、initView、initListener、loadData
 *
 * @param isPageStatistics : 是否统计页面
 */
abstract class BaseFragment(val isPageStatistics: Boolean = true) : SupportFragment() {

    lateinit var mContext: Context

    abstract fun getUi(): Int

    abstract fun getPageName(): String

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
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
}
