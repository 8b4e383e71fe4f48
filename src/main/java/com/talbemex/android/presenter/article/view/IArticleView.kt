/*
 * View contract that adds no methods beyond those inherited from IBaseView.
 */
package com.talbemex.android.presenter.article.view

import com.talbemex.android.baselib.presenter.view.IBaseView

interface IArticleView : IBaseView {
}
