/*
 * Base for presenters that hold a view reference, which must be assigned before any use;
 * checkNetWork lets a request stop early when offline.
 */
package com.talbemex.android.baselib.presenter

import com.talbemex.android.baselib.base.BaseApplication
import com.talbemex.android.baselib.presenter.view.IBaseView
import com.qmuiteam.qmui.util.QMUIDisplayHelper

open class BasePresenter<T : IBaseView> {
    lateinit var mView: T

    fun checkNetWork(): Boolean {
        // Offline, it hides loading and runs the view's no-network handler before returning false.
        return if (!QMUIDisplayHelper.hasInternet(BaseApplication.mInstance)) {
            mView.hideLoading()
            mView.noNetHandling()
            false
        } else {
            true
        }
    }
}
