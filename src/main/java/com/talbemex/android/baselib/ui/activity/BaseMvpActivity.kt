package com.talbemex.android.baselib.ui.activity

import android.os.Bundle
import com.talbemex.android.baselib.presenter.BasePresenter
import com.talbemex.android.baselib.presenter.view.IBaseView

/**
 * Base activity that serves as its presenter's view and calls initPresenter straight after the
 * parent onCreate.
 */
abstract class BaseMvpActivity<T : BasePresenter<*>> : BaseActivity(), IBaseView {

    lateinit var mPresenter: T

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initPresenter()
    }

    /**
     * Implementations must assign mPresenter here; reading it unassigned throws.
     */
    abstract fun initPresenter()
}
