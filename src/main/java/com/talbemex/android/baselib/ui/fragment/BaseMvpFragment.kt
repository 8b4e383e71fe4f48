package com.talbemex.android.baselib.ui.fragment

import android.os.Bundle
import com.talbemex.android.baselib.presenter.BasePresenter
import com.talbemex.android.baselib.presenter.view.IBaseView

abstract class BaseMvpFragment<T : BasePresenter<*>>(isPageStatistics: Boolean = true) : BaseFragment(isPageStatistics), IBaseView {

    lateinit var mPresenter: T

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initPresenter()
    }

    abstract fun initPresenter()
}
