package com.talbemex.android.ui.activity.room

import android.view.View
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.Gson
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.hideKeyboard
import com.talbemex.android.baselib.ext.showKeyboard
import com.talbemex.android.baselib.ui.activity.BaseMvpActivity
import com.talbemex.android.baselib.widget.ScrollCloseLayout
import com.talbemex.android.bean.AssetBean
import com.talbemex.android.bean.ImgMatrixBean
import com.talbemex.android.bean.LiveChatMsgBean
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.bean.RoomImMsgBean
import com.talbemex.android.enums.EnumProductType
import com.talbemex.android.event.RefreshRoomHostManageEvent
import com.talbemex.android.ext.ImMsgExt
import com.talbemex.android.ext.getHotspotData
import com.talbemex.android.presenter.room.RoomPresenter
import com.talbemex.android.presenter.room.view.IRoomView
import com.talbemex.android.widget.PanoPreviewView
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class RoomActivity : BaseMvpActivity<RoomPresenter>(), IRoomView {

    // when true, received look-to messages are recorded but not applied to the pano view
    var isPanoInteractive = false

    var mTime = 0

    var mImgData: AssetBean? = null

    private lateinit var mProduct: ProductBean
    private var mSceneId: Int = -1
    private var mAuthorizeUserId: String = ""

    private var mLastKrLookToMsg: String? = null

    private fun updateChatShowStatus(
        isShowDefault: Boolean = true,
        isShowEdit: Boolean = false
    ) {
        if (isShowDefault) {
            findViewById<ConstraintLayout>(R.id.chat_default_layout)?.visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.chat_list_layout)?.visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.chat_edit_layout)?.visibility = View.GONE
            findViewById<EditText>(R.id.chat_edit)?.let { hideKeyboard(it) }

            findViewById<PanoPreviewView>(R.id.pano_view)?.isShowSceneBtn(true)
            findViewById<PanoPreviewView>(R.id.pano_view)?.isShowTextGroupBtn(true)
        } else {
            findViewById<ConstraintLayout>(R.id.chat_default_layout)?.visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.chat_list_layout)?.visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.chat_list)?.scrollToPosition(mChatItems.size - 1)

            findViewById<PanoPreviewView>(R.id.pano_view)?.isShowSceneBtn(false)
            findViewById<PanoPreviewView>(R.id.pano_view)?.isShowTextGroupBtn(false)

            if (isShowEdit) {
                findViewById<ConstraintLayout>(R.id.chat_edit_layout)?.visibility = View.VISIBLE
                findViewById<EditText>(R.id.chat_edit)?.let { showKeyboard(it) }
            } else {
                findViewById<ConstraintLayout>(R.id.chat_edit_layout)?.visibility = View.GONE
                findViewById<EditText>(R.id.chat_edit)?.let { hideKeyboard(it) }
            }
        }
    }


    private fun checkRecvGroupMsg(userId: String, imMessage: String) {
        try {
            val jsonObject = JSONObject(imMessage)
            val list = mutableListOf<Any?>()
            val payloadObject = jsonObject.optJSONArray("payload")

            for (i in 0 until payloadObject.length()) {
                list.add(payloadObject[i])
            }

            val roomImMsgBean = RoomImMsgBean(
                jsonObject.optInt("type"),
                jsonObject.optInt("action"),
                jsonObject.optString("to"),
                list
            )

            when (roomImMsgBean.type) {
                0 -> {
                    when (roomImMsgBean.action) {

                        //跳转某个场景
                        0 -> {
                            if (mAuthorizeUserId.isNotBlank() && userId == mAuthorizeUserId) {
                                // payload[0]: product id, payload[1] (optional): scene id
                                val toProductId = roomImMsgBean.payload[0].toString().toInt()
                                val targetSceneId =
                                    if (roomImMsgBean.payload.size > 1) roomImMsgBean.payload[1].toString().toIntOrNull() else -1
                                if (mProduct.id == toProductId
                                    && mProduct.type == EnumProductType.TYPE_PANO.type
                                ) {
                                    if (targetSceneId == null || mSceneId != targetSceneId) {
                                        mSceneId = targetSceneId ?: -1
                                        findViewById<PanoPreviewView>(R.id.pano_view)?.loadScene(
                                            mSceneId,
                                            true
                                        )
                                        ImMsgExt.imMsgList.add(roomImMsgBean)
                                    }
                                }
                            }
                        }

                        //欢迎加入
                        2 -> {
                            sendUserEnterMsg(userId)
                        }

                        15 -> {
                            (Gson().fromJson(
                                roomImMsgBean.payload[0].toString(),
                                LiveChatMsgBean::class.java
                            ) as LiveChatMsgBean).apply {
                                mChatItems.add(this)
                                updateChatList()
                            }
                        }

                        // text hotspot
                        17 -> {
                            if (mAuthorizeUserId.isNotBlank() && userId == mAuthorizeUserId) {
                                findViewById<PanoPreviewView>(R.id.pano_view)?.showHotSpot(
                                    null,
                                    roomImMsgBean.payload[0].toString(),
                                    isSync = true
                                )
                                ImMsgExt.imMsgList.add(roomImMsgBean)
                            }
                        }

                        // a user applies for authorization
                        18 -> {
                            getSameUserBean(userId)?.apply {
                                this.newAuthorizeApply = true
                                this.authorizeApplyTime = System.currentTimeMillis()
                            }
                            showNewControl(true)
                        }

                        //取消授权
                        20 -> {
                            cancelAuthorize(false)
                            if (mHostSettingsBottomSheet.isSupportVisible) {
                                EventBus.getDefault().post(RefreshRoomHostManageEvent())
                            }
                        }

                    }
                }

                // pano view operations
                1 -> {
                    when (roomImMsgBean.action) {

                        //发送列表
                        0 -> {
                            sendLoadMsg(userId)
                        }

                        1 -> {
                            if (mAuthorizeUserId.isNotBlank() && userId == mAuthorizeUserId) {
                                mLastKrLookToMsg = roomImMsgBean.payload[0].toString()
                                roomImMsgBean.offsetTime = mTime
                                ImMsgExt.imMsgList.add(roomImMsgBean)

                                if (isPanoInteractive) return
                                findViewById<PanoPreviewView>(R.id.pano_view)?.callKrpano(mLastKrLookToMsg)
                            }
                        }

                        //操作地图
                        3 -> {
                            if (mAuthorizeUserId.isNotBlank() && userId == mAuthorizeUserId) {
                                findViewById<PanoPreviewView>(R.id.pano_view)?.showMap()
                                ImMsgExt.imMsgList.add(roomImMsgBean)
                            }
                        }

                        4 -> {
                            if (mAuthorizeUserId.isNotBlank() && userId == mAuthorizeUserId) {
                                findViewById<PanoPreviewView>(R.id.pano_view)?.hideMap()
                                ImMsgExt.imMsgList.add(roomImMsgBean)
                            }
                        }

                        5 -> {
                            if (mAuthorizeUserId.isNotBlank() && userId == mAuthorizeUserId) {
                                findViewById<PanoPreviewView>(R.id.pano_view)?.showBigMap(true)
                                ImMsgExt.imMsgList.add(roomImMsgBean)
                            }
                        }

                        6 -> {
                            if (mAuthorizeUserId.isNotBlank() && userId == mAuthorizeUserId) {
                                findViewById<PanoPreviewView>(R.id.pano_view)?.hideBigMap(true)
                                ImMsgExt.imMsgList.add(roomImMsgBean)
                            }
                        }

                        7 -> {
                            if (mAuthorizeUserId.isNotBlank() && userId == mAuthorizeUserId) {
                                val jsonObject = JSONObject(roomImMsgBean.payload[0].toString())
                                val rX = jsonObject.optDouble("rX", 0.0).toFloat()
                                val rY = jsonObject.optDouble("rY", 0.0).toFloat()
                                val rW = jsonObject.optDouble("rW", 1.0).toFloat()
                                val rH = jsonObject.optDouble("rH", 1.0).toFloat()
                                findViewById<PanoPreviewView>(R.id.pano_view)?.setMapScale(rX, rY, rW, rH)
                                ImMsgExt.imMsgList.add(roomImMsgBean)
                            }
                        }

                        //跳转某个热点
                        8 -> {
                            if (mAuthorizeUserId.isNotBlank() && userId == mAuthorizeUserId) {
                                findViewById<PanoPreviewView>(R.id.pano_view)?.showHotSpot(
                                    mProduct.pano?.getHotspotData(roomImMsgBean.payload[0].toString()),
                                    isClick = false,
                                    isSync = true
                                )
                                ImMsgExt.imMsgList.add(roomImMsgBean)
                            }
                        }

                        9 -> {
                            if (mAuthorizeUserId.isNotBlank() && userId == mAuthorizeUserId) {
                                findViewById<PanoPreviewView>(R.id.pano_view)?.hideHotSpot(true)
                                ImMsgExt.imMsgList.add(roomImMsgBean)
                            }
                        }

                        10 -> {
                            if (mAuthorizeUserId.isNotBlank() && userId == mAuthorizeUserId) {
                                findViewById<PanoPreviewView>(R.id.pano_view)?.switchHotspotImg(
                                    roomImMsgBean.payload[0].toString().toIntOrNull() ?: -1
                                )
                                ImMsgExt.imMsgList.add(roomImMsgBean)
                            }
                        }

                        11 -> {
                            if (mAuthorizeUserId.isNotBlank() && userId == mAuthorizeUserId) {
                                val jsonObject =
                                    JSONObject(roomImMsgBean.payload[0].toString())
                                val rX = jsonObject.optDouble("rX", 0.0).toFloat()
                                val rY = jsonObject.optDouble("rY", 0.0).toFloat()
                                val rW = jsonObject.optDouble("rW", 1.0).toFloat()
                                val rH = jsonObject.optDouble("rH", 1.0).toFloat()

                                findViewById<PanoPreviewView>(R.id.pano_view)?.setHotspotImgMatrix(
                                    ImgMatrixBean(rX, rY, rW, rH)
                                )
                                ImMsgExt.imMsgList.add(roomImMsgBean)
                            }
                        }

                        16 -> {
                            if (mAuthorizeUserId.isNotBlank() && userId == mAuthorizeUserId) {
                                findViewById<PanoPreviewView>(R.id.pano_view)?.toNextImageGroup(
                                    roomImMsgBean.payload[0].toString(),
                                    roomImMsgBean.payload[1].toString().toInt()
                                )
                                ImMsgExt.imMsgList.add(roomImMsgBean)
                            }
                        }

                        17 -> {
                            if (mAuthorizeUserId.isNotBlank() && userId == mAuthorizeUserId) {
                                findViewById<PanoPreviewView>(R.id.pano_view)?.toggleEmbedVideo(
                                    roomImMsgBean.payload[0].toString(),
                                    roomImMsgBean.payload[1].toString().toBoolean()
                                )
                                ImMsgExt.imMsgList.add(roomImMsgBean)
                            }
                        }
                    }

                }

                // album and image preview operations
                2 -> {
                    if (mAuthorizeUserId.isNotBlank() && userId == mAuthorizeUserId) {

                        when (roomImMsgBean.action) {

                            //显示图片
                            0 -> {
                                run breaking@{
                                    mImgPreviewItems.forEachIndexed { index, it ->
                                        if (list[0].toString().contains(it.url)) {
                                            if (mImgData?.id == it.id) return@breaking

                                            mImgData = mImgPreviewItems[index]
                                            findViewById<ScrollCloseLayout>(R.id.album_img_scl)?.visibility = View.VISIBLE

                                            findViewById<ViewPager2>(R.id.img_view_pager)?.setCurrentItem(
                                                index, false
                                            )
                                            findViewById<RecyclerView>(R.id.album_recycler_view)?.visibility = View.GONE
                                            return@breaking
                                        }
                                    }
                                    ImMsgExt.imMsgList.add(roomImMsgBean)
                                }
                            }

                            //图片全屏隐藏(销毁大图)
                            1 -> {
                                mImgData = null
                                backAlbumList()
                                ImMsgExt.imMsgList.add(roomImMsgBean)
                            }

                            //图片矩阵移动
                            2 -> {
                                val jsonObject =
                                    JSONObject(list[0].toString())

                                val imgMatrixBean = ImgMatrixBean(
                                    jsonObject.optDouble("rX", 0.0).toFloat(),
                                    jsonObject.optDouble("rY", 0.0).toFloat(),
                                    jsonObject.optDouble("rW", 1.0).toFloat(),
                                    jsonObject.optDouble("rH", 1.0).toFloat()
                                )

                                mImgPreviewBinder.setMatrix(imgMatrixBean, this@RoomActivity)
                                ImMsgExt.imMsgList.add(roomImMsgBean)
                            }

                            // payload[0] is the scroll position as a fraction of the album list's scroll range
                            3 -> {
                                val process =
                                    (list[0].toString().toDoubleOrNull() ?: 0.0) *
                                            findViewById<RecyclerView>(R.id.album_recycler_view).computeVerticalScrollRange() -
                                            findViewById<RecyclerView>(R.id.album_recycler_view).computeVerticalScrollOffset()

                                findViewById<RecyclerView>(R.id.album_recycler_view).smoothScrollBy(0, process.toInt())
                                ImMsgExt.imMsgList.add(roomImMsgBean)
                            }
                        }
                    }
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
