/*
 * Loads one page of articles for the message screen. The page number and category id are read from
 * the IMsgView when getArticles runs, so the view must hold the right values before calling it.
 * The result is cast to ArticlesBean and handed back to the same view, and each callback hides
 * loading before reporting its outcome.
 */
package com.talbemex.android.presenter.msg

import com.talbemex.android.baselib.data.listener.IBaseApiResultListener
import com.talbemex.android.baselib.presenter.BasePresenter
import com.talbemex.android.bean.ArticlesBean
import com.talbemex.android.data.repository.OmsRepository
import com.talbemex.android.presenter.msg.view.IMsgView

/**
 * Description 消息
 */
class MsgPresenter : BasePresenter<IMsgView>() {

    /**
     * 获取消息
     */
    fun getArticles() {
        if (!checkNetWork()) return

        mView.showLoading()
        // the second parameter keeps the repository's default value
        OmsRepository.INSTANCE.getArticles(mView.getPage(), categoryId = mView.getCategoryId(), listener = object : IBaseApiResultListener {

            override fun successful(result: Any) {
                mView.hideLoading()
                mView.getArticlesSuccess(result as ArticlesBean)
            }

            override fun failed(failedMsg: String) {
                mView.hideLoading()
                mView.showFailedMsg(failedMsg)
            }

            override fun error() {
                mView.hideLoading()
                mView.errorHandling()
            }

            override fun noNet() {
                mView.hideLoading()
                mView.noNetHandling()
            }
        })
    }

}
