/*
 * Uploads photos to Qiniu storage along two paths that share the same steps. Each path asks the
 * server's assets/uptoken endpoint for a token and key, stores both on the PhotoUpload's
 * ImageTimeItemBean, then passes the file to a Qiniu UploadManager that keeps resume records in
 * the temp directory. The album path (getTokenUploadData, postToken, uploadImage) reports progress
 * through mUploadProgressListener and, once the upload succeeds, registers the file with the
 * server through uploadAsset. The avatar path (getTokenUploadImagePath, postTokenImagePath,
 * uploadImagePath) reports only success or error through mUploadImageListener. Callers get one
 * shared instance from getInstance and set the listeners on it.
 */
package com.talbemex.android.ui.activity.album.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.util.Log

import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.JsonHttpResponseHandler
import com.loopj.android.http.RequestParams
import com.loopj.android.http.SyncHttpClient
import com.orhanobut.hawk.Hawk
import com.talbemex.android.baselib.common.Constants
import com.talbemex.android.ui.activity.album.bean.ImageTimeItemBean
import com.talbemex.android.ui.activity.album.upload.PhotoUpload
import com.talbemex.android.util.UserUtil
import com.qiniu.android.common.FixedZone
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.KeyGenerator
import com.qiniu.android.storage.Recorder
import com.qiniu.android.storage.UpCancellationSignal
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UpProgressHandler
import com.qiniu.android.storage.UploadManager
import com.qiniu.android.storage.UploadOptions
import com.qiniu.android.storage.persistent.FileRecorder
import com.qiniu.android.utils.UrlSafeBase64

import cz.msebera.android.httpclient.Header

import java.io.BufferedReader
import java.io.File
import java.io.FileNotFoundException
import java.io.FileReader
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.HashMap
import java.util.Locale

import org.json.JSONObject

/**
 * The constructor's context is not kept as a property; the companion's mContext is the only
 * context the methods use.
 */
class QiNiuUploadManager(context: Context) {

    var imageTimeItemBeans = ArrayList<ImageTimeItemBean>()

    companion object {
        // Holds an application context, which lives as long as the process.
        var mContext: Context? = null
        var mInstance: QiNiuUploadManager? = null

        // Every call replaces mContext with the given context's application context, even after
        // the instance exists. The instance is built once, checked again under a lock on
        // FileManager::class.
        // postTokenImagePath opens its uri through mContext, so this must have been called first.
        fun getInstance(context: Context): QiNiuUploadManager {
            this.mContext = context.applicationContext
            if (mInstance == null) {
                synchronized(FileManager::class) {
                    if (mInstance == null) {
                        mInstance = QiNiuUploadManager(context)
                    }
                }
            }
            return mInstance!!
        }
    }

    /**
     * 获取资源名文件的token
     */
    fun getTokenUploadData(photoUpload: PhotoUpload) {
        // postToken uses a SyncHttpClient, so this call blocks the calling thread until the token
        // reply is handled and the upload has been handed to Qiniu.
        postToken(photoUpload)
    }

    /**
     * 获取资源名文件的token
     */
    fun getTokenUploadImagePath(imagePath: String, uri: Uri) {
        // Builds a new PhotoUpload that holds only the path, and nothing outside this method holds
        // a reference to it, so the outcome reaches callers only through mUploadImageListener.
        val photoUpload = PhotoUpload()
        photoUpload.imageTimeItemBean = ImageTimeItemBean()
        photoUpload.imageTimeItemBean?.thumbnailPath = imagePath
        postTokenImagePath(photoUpload, uri)
    }

    private fun postToken(photoUpload: PhotoUpload) {
        Log.e("获取token", "xxxx")
        // With SyncHttpClient the handler below runs on the calling thread before client.get
        // returns.
        val client = SyncHttpClient()
        client.addHeader("Referer", Constants.TALBEMEX_REFERER)
        client.addHeader("Origin", Constants.TALBEMEX_ORIGIN)
        client.addHeader("Authorization", UserUtil.getToken())
        val params = RequestParams()
        // The requested key is "0/" plus the MD5 hex of the path string plus its lowercased
        // extension, e.g. "/a/b.JPG" gives "0/" + 32 hex chars + ".jpg". A null thumbnailPath
        // throws at the !!.
        params.put("keys", "0/" + encodeMD5(photoUpload.imageTimeItemBean?.thumbnailPath!!) + getPicSuffix(photoUpload.imageTimeItemBean?.thumbnailPath))
        client.get(Constants.URL_TALBEMEX_BASE + "assets/uptoken", params, object : JsonHttpResponseHandler() {
            override fun onSuccess(statusCode: Int, headers: Array<out Header>?, response: JSONObject?) {
                super.onSuccess(statusCode, headers, response)
                Log.e("ressss", "" + response)
                if (response != null) {
                    // Only success == 1 continues; any other value, or a null response, leaves the
                    // upload untouched and no listener is told.
                    val success = response.getInt("success")
                    if (success == 1) {
                        val dataJsonArray = response.getJSONArray("data")
                        // Only the first element of data is used, and the key the server returns
                        // is what the file is uploaded under.
                        val tokenObject = dataJsonArray.get(0) as JSONObject
                        photoUpload.imageTimeItemBean?.upToken = tokenObject.getString("token")
                        photoUpload.imageTimeItemBean?.uploadKey = tokenObject.getString("key")
                        // Runs uploadImage inside the callback, so the upload starts only after
                        // the token and key are set.
                        uploadImage(photoUpload)
                    }
                }
            }

            override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, errorResponse: JSONObject?) {
                super.onFailure(statusCode, headers, throwable, errorResponse)
                // Failure is only logged; uploadState is not changed and no listener is notified.
                Log.e("errssss", "" + errorResponse)
            }
        })
    }

    private fun postTokenImagePath(photoUpload: PhotoUpload, uri: Uri) {
        // AsyncHttpClient returns at once; onSuccess and onFailure run later.
        val client = AsyncHttpClient()
        client.addHeader("Referer", Constants.TALBEMEX_REFERER)
        client.addHeader("Origin", Constants.TALBEMEX_ORIGIN)
        client.addHeader("Authorization", UserUtil.getToken())
        val params = RequestParams()
        // The key is "avatar/" plus FileUtils.getMD5Checksum of the stream opened on uri through
        // mContext, plus FileUtils.getPicSuffix of the uri string.
        params.put("keys", "avatar/" + FileUtils.getMD5Checksum(mContext?.contentResolver?.openInputStream(uri)) + FileUtils.getPicSuffix(uri.toString()))
        client.get(Constants.URL_TALBEMEX_BASE + "assets/uptoken", params, object : JsonHttpResponseHandler() {
            override fun onSuccess(statusCode: Int, headers: Array<out Header>?, response: JSONObject?) {
                super.onSuccess(statusCode, headers, response)
                Log.e("ressss", "" + response)
                if (response != null) {
                    val success = response.getInt("success")
                    if (success == 1) {
                        val dataJsonArray = response.getJSONArray("data")
                        val tokenObject = dataJsonArray.get(0) as JSONObject
                        photoUpload.imageTimeItemBean?.upToken = tokenObject.getString("token")
                        photoUpload.imageTimeItemBean?.uploadKey = tokenObject.getString("key")
                        // Hands off to uploadImagePath, which reports to mUploadImageListener and
                        // does not call uploadAsset.
                        uploadImagePath(photoUpload)
                    }
                }
            }

            override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, errorResponse: JSONObject?) {
                super.onFailure(statusCode, headers, throwable, errorResponse)
                Log.e("errssss", "" + errorResponse)
            }
        })
    }

    /**
     * 上传图片
     */
    fun uploadImage(photoUpload: PhotoUpload) {
        // Fallback record directory, kept if creating the temp file throws.
        var dirPath = "/storage/emulated/0/Download"
        var recorder: Recorder? = null
        try {
            // The temp file is created only to learn the default temp directory; it is deleted at
            // once, and that directory then holds Qiniu's resume records.
            val tempFile = File.createTempFile("qiniu_xxxx", ".tmp")
            Log.e("qiniuxxx", tempFile.absolutePath)
            dirPath = tempFile.parent
            tempFile.delete()
            try {
                // If FileRecorder throws, recorder stays null and the upload goes ahead without
                // resume records.
                recorder = FileRecorder(dirPath)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Builds the record name from the upload key and file: key + "_._" + reversed absolute
        // path, e.g. key "0/ab.jpg" with "/x/y.jpg" gives "0/ab.jpg_._gpj.y/x/".
        val keyGen = KeyGenerator { newkey, file ->
            var key = newkey
            val sb = StringBuilder().append(key)
            sb.append("_._").append(StringBuffer(file.absolutePath).reverse())
            key = sb.toString()
            Log.d("qiniu", key)
            // Opens any record already saved under the URL-safe Base64 of that name and logs each
            // line; a missing file only prints a stack trace, and the returned key is the same
            // either way.
            val f = File(dirPath, UrlSafeBase64.encodeToString(key))
            try {
                val reader = FileReader(f)
                val br = BufferedReader(reader)
                var line: String?
                var index = 1
                try {
                    while (true) {
                        line = br.readLine() ?: break
                        Log.d("qiniu", "line $index: $line")
                        index++
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                } finally {
                    try {
                        br.close()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }

            key
        }

        // The zone is fixed to the single host QINIU_UPLOAD_HOST, and HTTPS is used only when
        // Constants.SERVER starts with "https".
        val config = Configuration.Builder().zone(FixedZone(arrayOf(Constants.QINIU_UPLOAD_HOST))).useHttps(Constants.SERVER.startsWith("https"))
                .recorder(recorder, keyGen)
                .build()
        val uploadManager = UploadManager(config, 1)
        val params = HashMap<String, String>()
        // Qiniu passes parameters whose names start with "x:" as custom variables along with the
        // upload.
        params.put("x:phone", "Android")

        // Path, key and token come from the bean; key and token are set only after a successful
        // token reply.
        uploadManager.put(photoUpload.imageTimeItemBean?.thumbnailPath, photoUpload.imageTimeItemBean?.uploadKey,
                photoUpload.imageTimeItemBean?.upToken, UpCompletionHandler { key, info, response ->
            if (info!!.isOK) {
                // On success the bean is marked complete at 100, and the returned key is stored as
                // assetUrl, which uploadAsset then sends as "url".
                Log.e("上传成功ResponseInfo", key)
                //上传成功
                photoUpload.uploadState = PhotoUpload.STATE_UPLOAD_COMPLETED
                photoUpload.imageTimeItemBean!!.upLoadProgress = 100.0
                photoUpload.imageTimeItemBean?.assetUrl = key
                uploadAsset(photoUpload)
            } else {
                // On failure only uploadState changes; this path notifies no listener.
                Log.e("上传失败ResponseInfo", info.error)
                //上传失败
                photoUpload.uploadState = PhotoUpload.STATE_UPLOAD_ERROR
            }

        }, UploadOptions(params, null, false, UpProgressHandler { key, percent ->
            val percentage = percent * 100
            // percent is a fraction from 0 to 1. It is scaled to a percentage, rounded to one
            // decimal using US symbols so parseDouble always sees a dot, e.g. 0.4567 → 45.67 →
            // "45.7" → 45.7.
            Log.e("上传进度", "" + percentage)
            val df = DecimalFormat("#####0.0", DecimalFormatSymbols(Locale.US))
            val formattedPercent = df.format(percentage)
            val finalPercent = java.lang.Double.parseDouble(formattedPercent)
            photoUpload.imageTimeItemBean!!.upLoadProgress = finalPercent
            // The listener is called on every progress callback with the rounded value and the
            // same bean and upload.
            if (mUploadProgressListener != null) {
                mUploadProgressListener!!.getUploadProgress(finalPercent, photoUpload.imageTimeItemBean!!, photoUpload)
            }
        }, UpCancellationSignal { false }))

    }

    /**
     * 上传图片imagePath
     */
    fun uploadImagePath(photoUpload: PhotoUpload) {
        // Sets up the recorder and key generator exactly as uploadImage does; only how the outcome
        // is reported differs.
        var dirPath = "/storage/emulated/0/Download"
        var recorder: Recorder? = null
        try {
            val tempFile = File.createTempFile("qiniu_xxxx", ".tmp")
            Log.e("qiniuxxx", tempFile.absolutePath)
            dirPath = tempFile.parent
            tempFile.delete()
            try {
                recorder = FileRecorder(dirPath)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        val keyGen = KeyGenerator { newkey, file ->
            var key = newkey
            val sb = StringBuilder().append(key)
            sb.append("_._").append(StringBuffer(file.absolutePath).reverse())
            key = sb.toString()
            Log.d("qiniu", key)
            val f = File(dirPath, UrlSafeBase64.encodeToString(key))
            try {
                val reader = FileReader(f)
                val br = BufferedReader(reader)
                var line: String?
                var index = 1
                try {
                    while (true) {
                        line = br.readLine() ?: break
                        Log.d("qiniu", "line $index: $line")
                        index++
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                } finally {
                    try {
                        br.close()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }

            key
        }

        val config = Configuration.Builder().zone(FixedZone(arrayOf(Constants.QINIU_UPLOAD_HOST))).useHttps(Constants.SERVER.startsWith("https"))
                .recorder(recorder, keyGen)
                .build()
        val uploadManager = UploadManager(config, 1)
        val params = HashMap<String, String>()
        params.put("x:phone", "Android")

        uploadManager.put(photoUpload.imageTimeItemBean?.thumbnailPath, photoUpload.imageTimeItemBean?.uploadKey,
                photoUpload.imageTimeItemBean?.upToken, UpCompletionHandler { key, info, response ->
            if (info!!.isOK) {
                Log.e("上传成功ResponseInfo", key)
                //上传成功
                photoUpload.uploadState = PhotoUpload.STATE_UPLOAD_COMPLETED
                photoUpload.imageTimeItemBean!!.upLoadProgress = 100.0
                photoUpload.imageTimeItemBean?.assetUrl = key
                if (mUploadImageListener != null) {
                    // The listener gets the key Qiniu reports, which is also stored in assetUrl.
                    mUploadImageListener?.uploadSuccess(key!!)
                }
            } else {
                // Logs the error together with the HTTP status code before marking the upload as
                // failed.
                Log.e("上传失败ResponseInfo", info.error + "==" + info.statusCode)
                //上传失败
                photoUpload.uploadState = PhotoUpload.STATE_UPLOAD_ERROR
                if (mUploadImageListener != null) {
                    // Only the error text reaches the listener, not the status code.
                    mUploadImageListener?.uploadError(info.error)
                }
            }
        }, UploadOptions(params, null, false, UpProgressHandler { key, percent ->
        }, UpCancellationSignal { false }))
    }

    /**
     * Registers an uploaded file with the server by POSTing to assets; call it only after assetUrl
     * has been set by a successful upload.
     */
    fun uploadAsset(photoUpload: PhotoUpload) {
        val client = AsyncHttpClient()
        client.addHeader("Referer", Constants.TALBEMEX_REFERER)
        client.addHeader("Origin", Constants.TALBEMEX_ORIGIN)
        client.addHeader("Authorization", UserUtil.getToken())
        val params = RequestParams()
        params.put("name", photoUpload.imageTimeItemBean?.name)
        params.put("type", 0)
        // The album id is read from Hawk under "key_album_id" and logged again in onSuccess.
        params.put("productId", Hawk.get<Int>("key_album_id"))
        params.put("url", photoUpload.imageTimeItemBean?.assetUrl)
        // ExifInterface reads the orientation tag; with no tag it returns ORIENTATION_UNDEFINED,
        // which rotateBitmap treats as no change.
        val orientation = ExifInterface(photoUpload.imageTimeItemBean?.thumbnailPath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
        // Decodes the whole file at full size; the result is null if it cannot be decoded, and
        // then size, width and height are sent as null.
        val bitmap = BitmapFactory.decodeFile(photoUpload.imageTimeItemBean?.thumbnailPath)
        val rotatedBitmap = if (bitmap != null) rotateBitmap(bitmap, orientation) else null
        // size is the in-memory byte count of the decoded bitmap, not the file length, e.g.
        // 4000×3000 at 4 bytes per pixel is 48,000,000. For 90° and 270° rotations, width and
        // height come out swapped.
        params.put("size", rotatedBitmap?.byteCount)
        params.put("width", rotatedBitmap?.width)
        params.put("height", rotatedBitmap?.height)
        client.post(Constants.URL_TALBEMEX_BASE + "assets", params, object : JsonHttpResponseHandler() {
            override fun onSuccess(statusCode: Int, headers: Array<out Header>?, response: JSONObject?) {
                super.onSuccess(statusCode, headers, response)
                Log.e("上传到素材库", Hawk.get<Int>("key_album_id").toString() + response)
                if (response != null) {
                    response.getInt("success")
                }
            }

            // Failure is only logged with the status code and body; the upload's state is not
            // changed.
            override fun onFailure(statusCode: Int, headers: Array<out Header>?, responseString: String?, throwable: Throwable?) {
                super.onFailure(statusCode, headers, responseString, throwable)
                Log.e("上传到素材库err", statusCode.toString() + responseString)
            }
        })
    }

    /**
     * Returns the lowercase hex MD5 of the text's UTF-8 bytes, always 32 characters.
     */
    fun encodeMD5(text: String): String {
        try {
            // 生成一个MD5计算摘要
            val md = MessageDigest.getInstance("MD5")
            md.update(text.toByteArray())
            // 获得摘要数据
            val b = md.digest()
            // 将摘要数据转换为16进制数字
            val md5code = StringBuffer()
            // 将整型 十六进制
            var i: Int
            for (offset in b.indices) {
                // Kotlin bytes are signed, so negatives are moved into 0..255, e.g. -1 becomes 255
                // and prints "ff".
                i = b[offset].toInt()
                if (i < 0)
                    i += 256
                // Pads values below 16 to two digits, e.g. 10 becomes "0a", so each byte gives
                // exactly two characters.
                if (i < 16)
                    md5code.append("0")
                md5code.append(Integer.toHexString(i))
            }
            return md5code.toString()

        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            return ""
        }

    }

    /**
     * Returns everything from the last dot on, trimmed and lowercased, e.g. "c.JPG " gives ".jpg";
     * it returns "" when there is no dot. The last dot may sit in a directory name, e.g.
     * "/x.y/photo" gives ".y/photo".
     */
    fun getPicSuffix(img_path: String?): String {
        if (img_path != null && img_path.indexOf(".") != -1) {
            val index = img_path.lastIndexOf(".")

            return img_path.substring(index).trim { it <= ' ' }.toLowerCase()
        } else {
            return ""
        }
    }

    /**
     * Turns an EXIF orientation into a matrix and returns an upright copy. For NORMAL or any other
     * value not listed, it returns the same bitmap.
     */
    fun rotateBitmap(bitmap: Bitmap, orientation: Int): Bitmap? {

        val matrix = Matrix()
        when (orientation) {
            ExifInterface.ORIENTATION_NORMAL -> return bitmap
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.setScale(-1F, 1F)
            ExifInterface.ORIENTATION_ROTATE_180 -> matrix.setRotate(180F)
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> {
                matrix.setRotate(180F)
                // postScale applies the horizontal mirror after the rotation, so 180° plus a
                // mirror gives the vertical flip.
                matrix.postScale(-1F, 1F)
            }
            ExifInterface.ORIENTATION_TRANSPOSE -> {
                matrix.setRotate(90F)
                matrix.postScale(-1F, 1F)
            }
            ExifInterface.ORIENTATION_ROTATE_90 -> matrix.setRotate(90F)
            ExifInterface.ORIENTATION_TRANSVERSE -> {
                matrix.setRotate(-90F)
                matrix.postScale(-1F, 1F)
            }
            ExifInterface.ORIENTATION_ROTATE_270 -> matrix.setRotate(-90F)
            else -> return bitmap
        }
        try {
            // The new bitmap is sized by the transformed bounds, so 90° and -90° swap width and
            // height; true turns on filtering.
            val bmRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            // The input bitmap is recycled once the copy exists, so callers must not use it after
            // a successful call.
            bitmap.recycle()
            return bmRotated
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
            // On OutOfMemoryError it returns null and the input bitmap is not recycled.
            return null
        }
    }

    /**
     * Receives the outcome of uploadImagePath; while it is null, that outcome is not reported.
     */
    var mUploadImageListener: UploadImageListener? = null

    /**
     * Receives per-progress updates from uploadImage; while it is null, progress is only stored on
     * the bean.
     */
    var mUploadProgressListener: UploadProgressListener? = null

    /**
     * Implemented by callers of the avatar path; uploadSuccess gets the stored key and uploadError
     * gets Qiniu's error text.
     */
    interface UploadImageListener {
        fun uploadSuccess(key: String)
        fun uploadError(error: String)
    }

    /**
     * getUploadProgress gets the percentage rounded to one decimal, along with the bean and upload
     * being sent.
     */
    interface UploadProgressListener {
        fun getUploadProgress(progress: Double, imageTimeItemBean: ImageTimeItemBean, upload: PhotoUpload)
        fun uploadAssetSuccess(progress: Double, imageTimeItemBean: ImageTimeItemBean, upload: PhotoUpload)
    }

}
