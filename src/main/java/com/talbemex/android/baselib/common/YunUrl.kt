package com.talbemex.android.baselib.common

/**
 * 旧版地址，均取自Constants
 */
object YunUrl {

    val URL_PANO = Constants.URL_PANO

    val URL_GUIDE_ARTICLE = Constants.URL_GUIDE_ARTICLE

    val URL_AGREEMENT_ARTICLE = Constants.URL_AGREEMENT_ARTICLE
}
