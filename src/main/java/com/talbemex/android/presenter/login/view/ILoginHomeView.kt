/*
 * Callbacks a login view receives: an Int flag, or the logged-in UserBean.
 */
package com.talbemex.android.presenter.login.view

import com.talbemex.android.baselib.presenter.view.IBaseView
import com.talbemex.android.bean.UserBean

interface ILoginHomeView : IBaseView {

    fun wxLoginSuccess(isNew: Int)

    fun loginSuccess(userBean: UserBean)

}
