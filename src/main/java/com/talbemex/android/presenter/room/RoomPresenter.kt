/*
 * Runs the network requests behind a live room screen: each public method calls a repository
 * singleton with a listener, and the listener turns the outcome into IRoomView callbacks. Saving a
 * playback is a chain. uploadPlaybackData builds a JSON snapshot of the room and its IM messages
 * on a worker thread and gzips it. getPlaybackUptoken then fetches an upload token, and
 * uploadQiniuPlaybackData sends the bytes. getPlaybackComplete separately polls whether
 * transcoding is done, retrying through completeFailed and sharing the mPlaybackCompleteCount
 * counter across every poll this presenter makes. Product and share-edit requests pass only
 * success and loginFailure to the view.
 */
package com.talbemex.android.presenter.room

import android.os.Handler
import android.os.Looper

import com.google.gson.Gson
import com.talbemex.android.baselib.data.listener.IBaseApiResultListener
import com.talbemex.android.baselib.data.listener.IBaseUserApiResultListener
import com.talbemex.android.baselib.presenter.BasePresenter
import com.talbemex.android.bean.LiveBean
import com.talbemex.android.bean.PlaybackDataBean
import com.talbemex.android.bean.PlaybackUptokenBean
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.bean.RoomImMsgBean
import com.talbemex.android.bean.RoomPlaybackBean
import com.talbemex.android.bean.UserSigBean
import com.talbemex.android.data.repository.LiveRepository
import com.talbemex.android.data.repository.PlaybackRepository
import com.talbemex.android.data.repository.ProductRepository
import com.talbemex.android.data.repository.RoomRepository
import com.talbemex.android.ext.ImMsgExt
import com.talbemex.android.presenter.room.view.IRoomView
import com.talbemex.android.util.GZipUtil
import com.talbemex.android.util.UserUtil

class RoomPresenter : BasePresenter<IRoomView>() {

    /**
     * 请求userSig
     */
    fun getUserSig(user: String) {
        // When checkNetWork returns false the method returns before showLoading, so no request is
        // made and no indicator is left showing.
        if (!checkNetWork())
            return
        mView.showLoading()
        LiveRepository.INSTANCE.getUserSig(user, object : IBaseApiResultListener {
            override fun successful(result: Any) {
                mView.hideLoading()
                // The result is cast to UserSigBean; any other type reaching here throws
                // ClassCastException.
                mView.getUserSigSuccess(result as UserSigBean)
            }

            // Every non-success path hides the loading indicator first, then hands the message or
            // error kind to the view.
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

    /**
     * 编辑房间
     * @param roomId 房间id
     * @param status 直播状态
     * @param playbackId 回看id
     * @param playbackDataKey 数据id
     */
    fun editRoomStatus(
        roomId: Int,
        status: Int? = null,
        memberCount: Int? = null,
        enablePlayback: Boolean? = null,
        playbackId: String? = null,
        playbackDataKey: String? = null
    ) {
        if (!checkNetWork())
            return
        // Loading is shown only when status is exactly 1, yet every listener path still calls
        // hideLoading, even when showLoading was skipped.
        if (status != null && status == 1)
            mView.showLoading()

        RoomRepository.INSTANCE.updateLiveStatus(
            roomId,
            status,
            memberCount,
            enablePlayback,
            playbackId,
            playbackDataKey,
            object : IBaseUserApiResultListener {
                override fun successful(result: Any) {
                    // The view gets the requested status, which may be null, together with the
                    // returned RoomPlaybackBean.
                    mView.editRoomStatusSuccess(status, result as RoomPlaybackBean)
                    mView.hideLoading()
                }

                override fun failed(failedMsg: String) {
                    mView.hideLoading()
                    // Failures reach the view only when a status was sent; for an update without
                    // status, such as memberCount alone, failed, error and noNet just hide
                    // loading.
                    status?.let {
                        mView.editRoomStatusFailed(it, failedMsg)
                    }
                }

                override fun error() {
                    mView.hideLoading()
                    status?.let {
                        mView.editRoomStatusFailed(it, "数据加载失败")
                    }
                }

                override fun noNet() {
                    mView.hideLoading()
                    status?.let {
                        mView.editRoomStatusFailed(it, "网络连接失败")
                    }
                }

                // Login failure is reported whether or not a status was given.
                override fun loginFailure() {
                    mView.hideLoading()
                    mView.loginFailure()
                }
            })
    }

    /**
     * 获取商品信息数据
     * @param productId 商品id
     */
    fun getProductInfo(productId: Int) {
        // There is no network check or loading indicator here; failed, error and noNet are
        // ignored.
        ProductRepository.INSTANCE.getProduct(productId, object : IBaseUserApiResultListener {
            override fun successful(result: Any) {
                mView.getProductSuccess(result as ProductBean)
            }

            override fun failed(failedMsg: String) {
            }

            override fun error() {
            }

            override fun noNet() {
            }

            override fun loginFailure() {
                mView.loginFailure()
            }
        })
    }

    /**
     * 获取商品列表
     */
    fun getProducts(roomId: Int) {
        ProductRepository.INSTANCE.getProducts(roomId, object : IBaseUserApiResultListener {
            override fun successful(result: Any) {
                // The list cast is unchecked, so element types are only checked when the view
                // reads them.
                mView.getProductsSuccess(result as ArrayList<ProductBean>)
            }

            override fun failed(failedMsg: String) {
            }

            override fun error() {
            }

            override fun noNet() {
            }

            override fun loginFailure() {
                mView.loginFailure()
            }
        })
    }

    /**
     * 上传录制数据
     * @param playbackId 回看id
     */
    fun uploadPlaybackData(playbackId: String, roomBean: RoomBean, products: ArrayList<ProductBean>?) {
        // With null products no thread is started and the view gets playbackFailed at once.
        products?.let {
            mView.showPlaybackLoading()
            // Serialising and compressing run on a new background thread, and the token request
            // that follows is started from that thread.
            Thread(Runnable {
                // The thumbnail falls back to an empty string when the room has no defaultProduct;
                // the other arguments come from roomBean, the stored avatar, or fixed values.
                val liveBean = LiveBean(
                    roomBean.presenter,
                    UserUtil.getAvatar(),
                    10,
                    0,
                    roomBean.name,
                    roomBean.liveId,
                    2,
                    products,
                    roomBean.appointmentEnabled,
                    true,
                    roomBean.defaultProduct?.thumbUrl ?: "",
                    sharedTitle = roomBean.sharedTitle,
                    sharedDescription = roomBean.sharedDescription
                )
                // The messages come from the list held by ImMsgExt at the moment this runs.
                val msgList: ArrayList<RoomImMsgBean> = ImMsgExt.imMsgList
                val playbackDataBean = PlaybackDataBean(liveBean, PlaybackDataBean.PlaybackDataBean(msgList))
                //将直播间变成字符串
                val jsonStr = Gson().toJson(playbackDataBean)
                val byteJsonStr = GZipUtil.compress(jsonStr)
                // For playbackId "abc123" the key is "abc123.gz"; the same key is used for the
                // token request and the upload.
                val uptokenKey =  "$playbackId.gz"
                getPlaybackUptoken(byteJsonStr, uptokenKey)
            }).start()
        } ?: run { mView.playbackFailed("数据获取失败") }
    }

    /**
     * 获取上传数据token
     * @param data 需要上传的数据
     * @param uptokenKey 上传数据的key
     */
    private fun getPlaybackUptoken(data: ByteArray, uptokenKey: String) {
        // A successful result is expected to be a list: an empty list is reported as failure,
        // otherwise only the first element's token is used.
        PlaybackRepository.INSTANCE.getPlaybackUptoken(uptokenKey, object : IBaseApiResultListener {
            override fun successful(result: Any) {
                (result as ArrayList<*>).let { resultList ->
                    if (resultList.isEmpty()) {
                        mView.hideLoading()
                        mView.playbackFailed("数据获取失败")
                    } else
                        uploadQiniuPlaybackData(data, uptokenKey, (resultList[0] as PlaybackUptokenBean).token)
                }
            }

            override fun failed(failedMsg: String) {
                mView.hideLoading()
                mView.playbackFailed(failedMsg)
            }

            override fun error() {
                mView.hideLoading()
                mView.playbackFailed("服务器连接失败")
            }

            override fun noNet() {
                mView.hideLoading()
                mView.playbackFailed("网络连接失败")
            }
        })
    }

    /**
     * 上传数据到七牛
     * @param data 上传的数据
     * @param uptokenKey 上传数据的key
     * @param uptoken 上传数据的token
     */
    private fun uploadQiniuPlaybackData(data: ByteArray, uptokenKey: String, uptoken: String) {
        PlaybackRepository.INSTANCE.uploadPlaybackData(
            data,
            uptokenKey,
            uptoken,
            object : IBaseApiResultListener {
                override fun successful(result: Any) {
                    // On success the view receives the result cast to String; the failure paths
                    // hide loading and report through playbackFailed.
                    mView.uploadPlaybackSuccess(result as String)
                }

                override fun failed(failedMsg: String) {
                    mView.hideLoading()
                    mView.playbackFailed(failedMsg)
                }

                override fun error() {
                    mView.hideLoading()
                    mView.playbackFailed("服务器连接失败")
                }

                override fun noNet() {
                    mView.hideLoading()
                    mView.playbackFailed("网络连接失败")
                }
            })
    }

    /**
     * Counts failed completion checks across all polls; completeFailed compares it with 30 to
     * decide between retrying and giving up.
     */
    var mPlaybackCompleteCount = 0

    /**
     * 获取后台转码是否完成
     * @param playbackId 回看id
     */
    fun getPlaybackComplete(playbackId: String) {
        // showPlaybackLoading is posted to the main looper because this method is also called from
        // the retry thread started in completeFailed.
        Handler(Looper.getMainLooper()).post {
            mView.showPlaybackLoading()
        }

        PlaybackRepository.INSTANCE.getPlaybackComplete(playbackId, object : IBaseApiResultListener {
            override fun successful(result: Any) {
                mView.hideLoading()
                mView.getPlaybackCompleteSuccess()
            }

            override fun failed(failedMsg: String) {
                completeFailed(playbackId, "后台转码失败")
            }

            override fun error() {
                completeFailed(playbackId, "服务器连接失败")
            }

            override fun noNet() {
                completeFailed(playbackId, "网络连接失败")
            }

        })
    }

    /**
     * Tracing from 0: failures 1 through 30 each schedule a retry, and the 31st failure makes the
     * count 31, which exceeds 30, so loading is hidden and the last error message is shown. That
     * gives at most 30 retries, about 60 seconds of waiting.
     */
    private fun completeFailed(playbackId: String, errorMsg: String) {
        mPlaybackCompleteCount++
        if (mPlaybackCompleteCount > 30) {
            mView.hideLoading()
            mView.playbackFailed(errorMsg)
        } else {
            // The 2-second wait runs on its own new thread so the calling thread is not blocked;
            // each retry creates another thread.
            Thread(Runnable {
                Thread.sleep(2000)
                getPlaybackComplete(playbackId)
            }).start()
        }
    }

    /**
     * 分享，编辑直播间
     * @param shareTitle 标题
     * @param shareDes 内容
     */
    fun shareEditRoom(shareTitle: String, shareDes: String, roomBean: RoomBean) {
        // Only the share title and description are sent, keyed by roomBean.id; failures other than
        // loginFailure are ignored.
        RoomRepository.INSTANCE.editRoom(
            sharedTitle = shareTitle,
            sharedDescription = shareDes,
            roomId = roomBean.id,
            listener = object : IBaseUserApiResultListener {
                override fun successful(result: Any) {
                    mView.shareRoomInfoSuccess(result as RoomBean)
                }

                override fun failed(failedMsg: String) {
                }

                override fun error() {
                }

                override fun noNet() {
                }

                override fun loginFailure() {
                    mView.loginFailure()
                }
            })
    }

}
