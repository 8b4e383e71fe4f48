/*
 * Presenter bound to IArticleView that adds no behaviour beyond what BasePresenter provides.
 */
package com.talbemex.android.presenter.article

import com.talbemex.android.baselib.presenter.BasePresenter
import com.talbemex.android.presenter.article.view.IArticleView

class ArticlePresenter : BasePresenter<IArticleView>() {



}
