/*
 * Turns raw HTTP outcomes into callbacks on the listener interfaces. A parsed result goes to
 * successful(data) or failed(message), depending on its success code. A transport failure goes to
 * noNet() when the device is offline and to error() otherwise, and the user variant also sends 401
 * to loginFailure(). These are companion extensions, so callers bring them into scope from
 * BaseRepository's companion.
 */
package com.talbemex.android.baselib.data.repository

import com.talbemex.android.baselib.base.BaseApplication
import com.talbemex.android.baselib.data.listener.IBaseApiResultListener
import com.talbemex.android.baselib.data.listener.IBaseUserApiResultListener
import com.talbemex.android.baselib.data.protocol.BaseResult
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import java.nio.charset.Charset

/**
 * 处理请求返回result的json，包括http的请求成功与失败，以及请求返回来的数据
 */
open class BaseRepository {

    companion object {
        private const val SUCCESS_CODE = 1

        private const val UNAUTHORIZED_CODE = 401

        /**
         * 处理服务器返回的数据
         *
         * @param result : 服务器返回的数据
         */
        fun IBaseApiResultListener.onHttpSuccess(result: BaseResult<Any>) {
            // Only a success value of exactly 1 counts as success; any other value, such as 0 or
            // 2, goes to failed.
            if (result.success == SUCCESS_CODE) {
                successful(result.data)
            } else {
                // An empty or null message is replaced by a fixed text, so failed never receives
                // an empty string.
                if (result.message.isNullOrEmpty()) {
                    failed("失败")
                } else {
                    failed(result.message)
                }
            }
        }

        /**
         * 处理Http请求失败
         */
        fun IBaseApiResultListener.onHttpFailure() {
            if (!QMUIDisplayHelper.hasInternet(BaseApplication.mInstance)) {
                noNet()
            } else {
                error()
            }
        }

        // 处理http需要登录的请求失败
        fun IBaseUserApiResultListener.onHttpFailure(statusCode: Int) {
            // Connectivity is checked before the status code, so a 401 received while offline
            // reports noNet rather than loginFailure.
            if (!QMUIDisplayHelper.hasInternet(BaseApplication.mInstance)) {
                noNet()
            } else if (statusCode == UNAUTHORIZED_CODE) {  // 401 登录失败
                loginFailure()
            } else {
                error()
            }
        }


        /**
         * 处理 bytearray
         *
         * @return : 字符串json
         */
        fun ByteArray.body(): String {
            // The bytes are always decoded as UTF-8, whatever charset the response declares.
            val charset = Charset.forName("UTF-8")
            return String(this, charset)
        }
    }
}
