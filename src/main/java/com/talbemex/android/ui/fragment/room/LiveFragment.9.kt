package com.talbemex.android.ui.fragment.room

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.orhanobut.hawk.Hawk
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.loadAvatar
import com.talbemex.android.baselib.ext.showOneActionDialog
import com.talbemex.android.baselib.ext.showTwoActionDialog
import com.talbemex.android.baselib.ui.fragment.BaseMvpFragment
import com.talbemex.android.baselib.widget.ScrollCloseLayout
import com.talbemex.android.bean.ImgMatrixBean
import com.talbemex.android.bean.LiveBean
import com.talbemex.android.bean.LiveChatMsgBean
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.bean.RoomImMsgBean
import com.talbemex.android.bean.RoomImMsgUserBean
import com.talbemex.android.bean.RoomUserBean
import com.talbemex.android.bean.kickOutRecordBean
import com.talbemex.android.enums.EnumProductType
import com.talbemex.android.ext.getHotspotData
import com.talbemex.android.ext.getUserName
import com.talbemex.android.presenter.room.LivePresenter
import com.talbemex.android.presenter.room.view.ILiveView
import com.talbemex.android.widget.PanoPreviewView
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import java.util.ArrayList
import okhttp3.internal.toLongOrDefault
import org.json.JSONObject

class LiveFragment : BaseMvpFragment<LivePresenter>(), ILiveView {

    lateinit var mLive: LiveBean
    private var mProduct: ProductBean? = null
    private var mRoomPassword = ""
    private var mUsersList = ArrayList<RoomUserBean>()
    private var mSceneId = -1
    var mImgId = -1

    // control
    var mAuthorizeUserId = ""
    var mLastHSpeed = 0f
    var mLastVSpeed = 0f
    var isPanoInteractive = false
    var mLastKrLookToMsg = ""
    var isFreeMode = false


    // Applies a custom group message of the live room to the panorama, the products, the users and the chat
    private fun checkRecvGroupMsg(userId: String, message: String) {
        try {
            val obj = JSONObject(message)
            //逐个解析每一条自定义消息
            val payload = ArrayList<Any>()
            val jArr = obj.optJSONArray("payload")
            val length = jArr.length()
            for (i in 0 until length) {
                payload.add(jArr.get(i))
            }
            val imMessage = RoomImMsgBean(
                obj.optInt("type"),
                obj.optInt("action"),
                obj.optString("to"),
                payload
            )
            if (imMessage.to.isNotBlank() && imMessage.to != mUserId) return
            if (userId != mLive.id.toString() && userId != mAuthorizeUserId) {
                if (imMessage.action != 1 && imMessage.action != 15)
                    return
            }
            when (imMessage.type) {
                0 -> {
                    when (imMessage.action) {
                        -1 -> {
                            if (!mEndDialog.isShowing) {
                                mEndDialog.show()
                            }
                            enterOfflineMode()
                        }
                        0 -> {
                            //业务消息通知
                            val beginProductId = imMessage.payload[0].toString().toInt()
                            val beginSceneId =
                                if (imMessage.payload.size > 1) imMessage.payload[1].toString()
                                    .toIntOrNull() else -1
                            //当前已经在对应的商品或者专辑
                            if (mProduct?.id == beginProductId) {
                                if (mProduct?.type == EnumProductType.TYPE_ALBUM.type) {
                                    mImgId = beginSceneId ?: -1
                                    updateProductView(true)
                                } else {
                                    if (mSceneId != beginSceneId) {
                                        mSceneId = beginSceneId ?: -1
                                        updateProductView(true)
                                    }
                                }
                                return
                            }
                            //点击选择了其他的商品或者专辑
                            mLive.products.forEach {
                                if (it.id == beginProductId) {
                                    mProduct = it
                                    if (mProduct?.type == EnumProductType.TYPE_ALBUM.type) {
                                        mImgId = beginSceneId ?: -1
                                    } else {
                                        mSceneId = beginSceneId ?: -1
                                    }
                                    updateProductView(true)
                                    return
                                }
                            }
                        }
                        1 -> {
                            //踢出房间通知
                            exitTx()
                            val kickOutList =
                                Hawk.get("key_kick_out_recode", ArrayList<kickOutRecordBean>())
                            kickOutList.add(
                                kickOutRecordBean(
                                    mLive.id,
                                    System.currentTimeMillis()
                                )
                            )
                            Hawk.put("key_kick_out_recode", kickOutList)
                            showQuitDialog(getString(R.string.live_dialog_kick_out_message))
                        }
                        3 -> {
                            //开启讲话通知
                            val mic = requireView().findViewById<AppCompatCheckBox>(R.id.mic_check)
                            if (mic.isChecked) return
                            mContext.showTwoActionDialog(
                                message = getString(R.string.live_dialog_open_mic),
                                left = getString(R.string.open),
                                rightAction = {
                                    requireView().findViewById<AppCompatCheckBox>(R.id.mic_check)
                                        ?.isChecked = true
                                }
                            )
                        }
                        4 -> {
                            //禁止讲话通知
                            val mic = requireView().findViewById<AppCompatCheckBox>(R.id.mic_check)
                            if (!mic.isChecked) return
                            requireView().findViewById<AppCompatCheckBox>(R.id.mic_check)
                                ?.isChecked =
                                false
                        }
                        7 -> {
                            val duration = if (imMessage.payload.size > 1) {
                                imMessage.payload[1].toString().toLongOrDefault(2000L)
                            } else {
                                2000L
                            }
                            showPrompt(imMessage.payload[0].toString(), duration)
                        }
                        8 -> {
                            if (mAuthorizeUserId.isNullOrBlank())
                                requireView().findViewById<TextView>(R.id.status_text)?.text =
                                    imMessage.payload[0].toString()
                        }
                        9 -> {
                            mUsersList.clear()
                            var index = 0L
                            payload.forEach {
                                val bean =
                                    Gson().fromJson(it.toString(), RoomImMsgUserBean::class.java)
                                mUsersList.add(
                                    RoomUserBean(
                                        bean.userID, bean.nick, bean.avatar, false, false,
                                        (payload.size - index), false, false
                                    )
                                )
                                index++
                            }
                            updateUsersView()
                        }
                        10 -> {
                            val switchValue = payload[0].toString().toBoolean()
                            isFreeMode = switchValue
                            requireView().findViewById<PanoPreviewView>(R.id.pano_view)
                                ?.setMapClickable(switchValue, switchValue)
                            requireView().findViewById<PanoPreviewView>(R.id.pano_view)
                                ?.setHotSpotClickable(switchValue, switchValue)
                            requireView().findViewById<PanoPreviewView>(R.id.pano_view)
                                ?.krpSetFreeControlMode(switchValue)
                            requireView().findViewById<PanoPreviewView>(R.id.pano_view)
                                ?.setControlSwitchBtn(switchValue)
                            requireView().findViewById<PanoPreviewView>(R.id.pano_view)
                                ?.setUpdateVideoByHotspot(switchValue)
                            updateSceneBtnStatus()
                            switchMaskView()
                            isPanoInteractive = false
                            mHandler.removeCallbacks(mKrpanoInteractiveRunnable)
                            //主持人自由控制模式
                            if (switchValue) {
                                if (mAuthorizeUserId.isNullOrBlank() || mAuthorizeUserId == mUserId)
                                    requireView().findViewById<TextView>(R.id.host_text)?.text =
                                        getString(R.string.room_free)
                                requireView().findViewById<ConstraintLayout>(R.id.product_layout)
                                    ?.isVisible = true
                                if (requireView().findViewById<ScrollCloseLayout>(R.id.album_img_scl)
                                        .isShown
                                )
                                    requireView().findViewById<ConstraintLayout>(R.id.return_album_layout)
                                        ?.isVisible = true
                                if (requireView().findViewById<AppCompatCheckBox>(R.id.mark_check).isChecked) {
                                    requireView().findViewById<AppCompatCheckBox>(R.id.mark_check)
                                        .isChecked = false
                                    requireView().findViewById<PanoPreviewView>(R.id.pano_view)
                                        ?.exitMarkMode()
                                }
                                mAlbumPreviewBinder.setMatrix(
                                    ImgMatrixBean(),
                                    mContext
                                )
                                requireView().findViewById<PanoPreviewView>(R.id.pano_view)
                                    ?.setHotspotImgMatrix((ImgMatrixBean()))
                                requireView().findViewById<PanoPreviewView>(R.id.pano_view)
                                    ?.krpSetMoveForce(0f, 0f)
                                if (mImgId != -1) {
                                    mImgId = -1
                                    updateProductView(true)
                                }
                            } else {
                                //关闭主持人自由控制模式
                                if (mAuthorizeUserId.isNullOrBlank() || mAuthorizeUserId == mUserId)
                                    requireView().findViewById<TextView>(R.id.host_text)?.text =
                                        getString(R.string.room_host)
                                requireView().findViewById<ConstraintLayout>(R.id.product_layout)
                                    ?.isVisible = false
                                requireView().findViewById<PanoPreviewView>(R.id.pano_view)
                                    ?.showSceneListView(false)
                                requireView().findViewById<PanoPreviewView>(R.id.pano_view)
                                    ?.showTextGroupView(false)
                                requireView().findViewById<PanoPreviewView>(R.id.pano_view)
                                    ?.closeAllEmbedVideo()
                                if (mProductsBottomSheet.isVisible) mProductsBottomSheet.dismiss()
                            }
                        }
                        11 -> {
                            mPresenter.getLiveInfo(mLive.id, password = mRoomPassword)
                        }
                        12 -> {
                            //有人进入房间
                            addUserEnterView(payload[0].toString())
                        }
                        14 -> {
                            //获取聊天列表
                            mChatItems.clear()
                            payload.asReversed().forEach {
                                val bean =
                                    Gson().fromJson(it.toString(), LiveChatMsgBean::class.java)
                                mChatItems.add(bean)
                            }
                            updateChatList()
                        }
                        15 -> {
                            val bean = Gson().fromJson(payload[0].toString(), LiveChatMsgBean::class.java)
                            mChatItems.add(bean)
                            updateChatList()
                        }
                        17-> {
                            //展示热点
                            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.showHotSpot(
                                null,
                                payload[0].toString(),
                                isShowAnimation = false,
                                isShowMap = true
                            )
                        }
                        //授权控制权
                        19 -> {
                            mAuthorizeUserId = payload[0].toString()
                            if (payload[0].toString() == getMUserId()) {
                                mContext.showOneActionDialog(
                                    title = getString(R.string.live_dialog_control_title),
                                    message = getString(R.string.live_dialog_control_message)
                                )
                                cancelControlView(false)
                                updateControl(false)
                                isPanoInteractive = false
                                mHandler.removeCallbacks(mKrpanoInteractiveRunnable)
                            } else {
                                requireView().findViewById<TextView>(R.id.host_text)?.text =
                                    getString(R.string.live_authorize)
                                requireView().findViewById<TextView>(R.id.status_text)?.text =
                                    getString(R.string.live_authorize_show)
                                getSameUserBean(mAuthorizeUserId)?.let {
                                    requireView().findViewById<TextView>(R.id.host_nickname_text)?.text =
                                        it.nickname
                                    requireView().findViewById<TextView>(R.id.avatar_text)
                                        ?.run {
                                            if (it.faceUrl.isBlank()) {
                                                requireView().findViewById<TextView>(R.id.avatar_text)
                                                    ?.text = it.nickname.getUserName()
                                                requireView().findViewById<QMUIRadiusImageView>(R.id.host_avatar_img)
                                                    ?.loadAvatar("")
                                                visibility = View.VISIBLE
                                            } else {
                                                requireView().findViewById<QMUIRadiusImageView>(R.id.host_avatar_img)
                                                    ?.loadAvatar(it.faceUrl)
                                                visibility = View.GONE
                                            }
                                        }
                                }
                            }
                            if (requireView().findViewById<ScrollCloseLayout>(R.id.album_img_scl)
                                    ?.isShown == true
                            ) {
                                mAlbumPreviewBinder.setMatrix(
                                    ImgMatrixBean(),
                                    mContext
                                )
                            }
                        }
                        20 -> {
                            if (mAuthorizeUserId == getMUserId()) {
                                mAuthorizeUserId = ""
                                mContext.showOneActionDialog(
                                    title = getString(R.string.live_dialog_cancel_control_title)
                                )
                                cancelControlView(true)
                                updateControl(true)
                            } else {
                                cancelAuthorUserControl()
                            }
                            mAuthorizeUserId = ""
                            if (requireView().findViewById<ScrollCloseLayout>(R.id.album_img_scl)
                                    ?.isShown == true
                            ) {
                                mAlbumPreviewBinder.setMatrix(
                                    ImgMatrixBean(),
                                    mContext
                                )
                            }
                        }
                    }
                }
                1 -> {
                    when (imMessage.action) {
                        //插件功能
                        //show地图
                        3 -> {
                            requireView().findViewById<PanoPreviewView>(R.id.pano_view)
                                ?.showMap()
                        }
                        //hide地图
                        4 -> {
                            requireView().findViewById<PanoPreviewView>(R.id.pano_view)
                                ?.hideMap()
                        }
                        //显示全景图
                        5 -> {
                            requireView().findViewById<PanoPreviewView>(R.id.pano_view)
                                ?.showBigMap(true)
                        }
                        //隐藏全景图
                        6 -> {
                            requireView().findViewById<PanoPreviewView>(R.id.pano_view)
                                ?.hideBigMap(true)
                        }
                        //map坐标
                        7 -> {
                            val position = payload[0].toString()
                            val rJson = JSONObject(position)
                            val rX = rJson.optDouble("rX", 0.0).toFloat()
                            val rY = rJson.optDouble("rY", 0.0).toFloat()
                            val rW = rJson.optDouble("rW", 1.0).toFloat()
                            val rH = rJson.optDouble("rH", 1.0).toFloat()
                            requireView().findViewById<PanoPreviewView>(R.id.pano_view)
                                ?.setMapScale(rX, rY, rW, rH)
                        }
                        //展示热点
                        8->{
                            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.showHotSpot(
                                getHotspotData(mLive, payload[0].toString()),
                                isShowAnimation = false,
                                isAnimation = false,
                                isShowMap = true
                            )
                        }
                        //隐藏热点
                        9->{
                            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.hideHotSpot(true)
                        }
                        //切换热点图片
                        10->{
                            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.switchHotspotImg(
                                payload[0].toString().toIntOrNull() ?: -1)
                        }
                        //更新热点位置
                        11->{
                            val position = payload[0].toString()
                            val rJson = JSONObject(position)
                            val rX = rJson.optDouble("rX", 0.0).toFloat()
                            val rY = rJson.optDouble("rY", 0.0).toFloat()
                            val rW = rJson.optDouble("rW", 1.0).toFloat()
                            val rH = rJson.optDouble("rH", 1.0).toFloat()
                            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.setHotspotImgMatrix(ImgMatrixBean(rX, rY, rW, rH))
                        }
                        //切换场景
                        16->{
                            requireView().findViewById<PanoPreviewView>(R.id.pano_view)
                                ?.toNextImageGroup(
                                    payload[0].toString(),
                                    payload[1].toString().toInt()
                                )
                        }
                        //播放视频
                        17->{
                            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.toggleEmbedVideo(
                                payload[0].toString(),
                                payload[1].toString().toBoolean()
                            )
                        }
                        18 -> {
                            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.showTextGroup(
                                payload[0].toString()
                            )
                        }
                        20 -> {
                            mLastHSpeed = payload[0].toString().toFloatOrNull() ?: 0f
                            mLastVSpeed = payload[1].toString().toFloatOrNull() ?: 0f
                            if (isPanoInteractive) return
                            requireView().findViewById<PanoPreviewView>(R.id.pano_view)
                                ?.krpSetMoveForce(mLastHSpeed, mLastVSpeed)
                        }
                        //计算全景lookTo视角
                        1 -> {
                            mLastKrLookToMsg = payload[0].toString()
                            if (isPanoInteractive) return
                            requireView().findViewById<PanoPreviewView>(R.id.pano_view)
                                ?.callKrpano(mLastKrLookToMsg)
                        }
                    }
                }
                2 -> {
                    when (imMessage.action) {
                        //跳转到单张图片
                        0 -> {
                            mImgPreviewItems.forEach {
                                if (payload[0].toString().contains(it.url)) {
                                    if (mImgId == it.id) {
                                        return
                                    } else {
                                        mImgId = it.id
                                        updateProductView(true)
                                        return
                                    }
                                }
                            }
                        }
                        //返回图片列表
                        1 -> {
                            mImgId = -1
                            updateProductView(true)
                        }
                        //图片视角 limit
                        2 -> {
                            val bundle = payload[0].toString()
                            val rJson = JSONObject(bundle)
                            val rX = rJson.optDouble("rX", 0.0).toFloat()
                            val rY = rJson.optDouble("rY", 0.0).toFloat()
                            val rW = rJson.optDouble("rW", 1.0).toFloat()
                            val rH = rJson.optDouble("rH", 1.0).toFloat()
                            mAlbumPreviewBinder.setMatrix(ImgMatrixBean(rX, rY, rW, rH), mContext)
                        }
                        //滚动
                        3 -> {
                            val percent = (payload[0].toString().toDoubleOrNull() ?: 0.0)
                            val offset =
                                (percent.times(requireView().findViewById<RecyclerView>(R.id.album_recycler_view)!!
                                    .computeVerticalScrollRange()) -
                                        requireView().findViewById<RecyclerView>(R.id.album_recycler_view)!!
                                            .computeVerticalScrollOffset()).toInt()
                            requireView().findViewById<RecyclerView>(R.id.album_recycler_view)
                                ?.smoothScrollBy(0, offset)
                        }
                    }
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
