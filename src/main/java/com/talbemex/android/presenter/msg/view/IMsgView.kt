/*
 * The view supplies the page and category id for article loading and receives the resulting
 * ArticlesBean.
 */
package com.talbemex.android.presenter.msg.view

import com.talbemex.android.baselib.presenter.view.IBaseView
import com.talbemex.android.bean.ArticlesBean

interface IMsgView : IBaseView {

    fun getPage(): Int

    fun getCategoryId(): Int

    /**
     * 获取消息成功
     */
    fun getArticlesSuccess(articlesBean: ArticlesBean)

}
