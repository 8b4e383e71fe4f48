/*
 * Declares the callbacks a main screen view receives: a loaded ArticlesBean and an update-check
 * result, on top of IBaseUserView's handling.
 */
package com.talbemex.android.presenter.main.view

import com.talbemex.android.baselib.presenter.view.IBaseUserView
import com.talbemex.android.bean.ArticlesBean
import com.talbemex.android.bean.CheckForUpdateResult

interface IMainView : IBaseUserView {

    /**
     * 获取消息成功
     */
    fun getArticlesSuccess(articlesBean: ArticlesBean)

    /**
     * 检测升级成功
     */
    fun checkForUpdateAppSuccess(checkForUpdateResult: CheckForUpdateResult)

}
