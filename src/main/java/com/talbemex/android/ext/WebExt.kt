/*
 * Rewrites the share bean's image url, then opens ArticleActivity when the url contains the
 * article base constant, otherwise WebActivity, passing the bean under the same extra key.
 */
package com.talbemex.android.ext

import android.content.Context
import com.talbemex.android.baselib.common.Constants
import com.talbemex.android.bean.UmShareBean
import com.talbemex.android.ui.activity.article.ArticleActivity
import com.talbemex.android.ui.activity.web.WebActivity
import org.jetbrains.anko.startActivity

fun Context.startWebAct(umShareBean: UmShareBean) {
    umShareBean.imageUrl=umShareBean.imageUrl.getImgUrl()
    if (umShareBean.url.contains(Constants.URL_OMS_ARTICLE_BASE))
        startActivity<ArticleActivity>("key_umshare_data" to umShareBean)
    else startActivity<WebActivity>("key_umshare_data" to umShareBean)
}
