// Placeholder until the real QiNiuUploadManager (excluded in pom.xml) comes into the build: that file then replaces this one (README).
package com.talbemex.android.ui.activity.album.utils

import android.content.Context
import android.net.Uri

class QiNiuUploadManager(context: Context) {

    var mUploadImageListener: UploadImageListener? = null

    companion object {
        fun getInstance(context: Context) = QiNiuUploadManager(context)
    }

    fun getTokenUploadImagePath(imagePath: String, uri: Uri) {}

    interface UploadImageListener {
        fun uploadSuccess(key: String)
        fun uploadError(error: String)
    }
}
