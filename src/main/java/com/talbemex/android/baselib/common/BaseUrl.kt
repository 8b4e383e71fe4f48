package com.talbemex.android.baselib.common

/**
 * 旧版地址，均取自Constants
 */
object BaseUrl {

    /**
     * 以"/"结尾
     */
    val URL_TALBEMEX_HOST = "${Constants.SERVER}pages/"

    val YUN_ORIGIN = Constants.TALBEMEX_ORIGIN

    val URL_ROOM = Constants.URL_ROOM

    const val TX_APP_ID = Constants.TX_APP_ID
}
