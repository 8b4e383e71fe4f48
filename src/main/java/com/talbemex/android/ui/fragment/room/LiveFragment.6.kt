package com.talbemex.android.ui.fragment.room

import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.drakeet.multitype.MultiTypeAdapter
import com.talbemex.android.R
import com.talbemex.android.baselib.ui.fragment.BaseMvpFragment
import com.talbemex.android.baselib.widget.ScrollCloseLayout
import com.talbemex.android.bean.AssetBean
import com.talbemex.android.bean.LiveBean
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.bean.RoomUserBean
import com.talbemex.android.enums.EnumProductType
import com.talbemex.android.enums.PanoViewMode
import com.talbemex.android.presenter.room.LivePresenter
import com.talbemex.android.presenter.room.view.ILiveView
import com.talbemex.android.ui.activity.room.LivePlaybackActivity
import com.talbemex.android.widget.PanoPreviewView
import com.qmuiteam.qmui.kotlin.dip
import com.tencent.imsdk.v2.V2TIMManager

class LiveFragment : BaseMvpFragment<LivePresenter>(), ILiveView {
    internal lateinit var mLive: LiveBean
    private lateinit var mAlbumItems: ArrayList<AssetBean>
    private lateinit var mAlbumAdapter: MultiTypeAdapter
    internal var mImgId = 0
    private var mProduct: ProductBean? = null
    private lateinit var mUserItems: ArrayList<RoomUserBean>
    internal var isPanoInteractive = false
    internal var isOfflineMode = false
    internal var isFreeMode = false

    private fun setOfflineView(isOffline: Boolean) {
        hideLoading()
        // A repeated offline report while already offline only restarts the activity's load-data
        // timer and returns, so the offline views are not rebuilt each time.
        if (isOfflineMode && isOffline) {
            (activity as LivePlaybackActivity).startLoadDataTimer(true)
            return
        }
        isOfflineMode = isOffline
        (activity as LivePlaybackActivity).setOfflineMode(isOfflineMode)
        switchMaskView()
        updateProductLayout()
        isPanoInteractive = false
        // 同时移除定时任务
        getMHandler().removeCallbacks(getMKrpanoInteractiveRunnable())
        if (isOfflineMode) {
            exitTx()

            //回放模式，无论是否视频，均以自由控制模式播放
            isFreeMode = true

            (activity as LivePlaybackActivity).showOfflineView(true)
            (activity as LivePlaybackActivity).showShareBtn(true)
            (activity as LivePlaybackActivity).setShowStartLivePrompt(true)
            if (mLive.appointmentEnabled)
                (activity as LivePlaybackActivity).showAppointmentBtn(true)
            requireView().findViewById<ImageView>(R.id.close_img)?.visibility = GONE
            requireView().findViewById<ImageView>(R.id.more_img)?.visibility = GONE

            requireView().findViewById<AppCompatCheckBox>(R.id.mic_check)?.visibility = GONE
            requireView().findViewById<AppCompatCheckBox>(R.id.mic_check)?.isChecked = false

            requireView().findViewById<AppCompatCheckBox>(R.id.mark_check)?.visibility = GONE
            requireView().findViewById<AppCompatCheckBox>(R.id.mark_check)?.isChecked = false

            requireView().findViewById<ConstraintLayout>(R.id.host_layout)?.visibility = GONE

            requireView().findViewById<TextView>(R.id.user_count_text)?.visibility = GONE
            requireView().findViewById<TextView>(R.id.no_talk_text)?.visibility = GONE

            requireView().findViewById<RecyclerView>(R.id.user_recycler_view)?.visibility = GONE

            requireView().findViewById<TextView>(R.id.prompt_text)?.visibility = GONE

            requireView().findViewById<TextView>(R.id.chat_text)?.visibility = GONE
            requireView().findViewById<ConstraintLayout>(R.id.chat_layout)?.visibility = GONE

            updateChatShowStatus(true)

            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.krpSetFreeControlMode(true)
            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.setMapClickable(true)
            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.setHotSpotClickable(true)

            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.exitMarkMode()
            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.setControlSwitchBtn(true)
            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.setUpdateVideoByHotspot(true)
            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.krpSetMoveForce(0f, 0f)

            cancelControlView(true)
            cancelAuthorUserControl()

            val albumImgSCL = requireView().findViewById<ScrollCloseLayout>(R.id.album_img_scl)
            // The return-to-album entry is shown only when the album image viewer is on screen at
            // the moment offline mode starts.
            if (albumImgSCL.isShown) {
                requireView().findViewById<ConstraintLayout>(R.id.return_album_layout)?.visibility =
                    VISIBLE
            }

            // Each of the product list and the appointment button reserves 40dp when enabled. With
            // both on, the pano view gets dip(40) for each; with both off, it gets 0 and 0.
            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.setSceneAndTextBtnMode(
                PanoViewMode.MODE_OFFLINE,
                if (mLive.showProductsList) this.dip(40) else 0,
                if (mLive.appointmentEnabled) this.dip(40) else 0
            )

            updateOfflineModSwitchProductView()
            getMHandler().removeCallbacks(getMPromptRunnable())
            (activity as LivePlaybackActivity).startLoadDataTimer(true)
        } else {
            // A user signature is requested only when the IM SDK reports a logged-out state; an
            // existing login is reused.
            if (V2TIMManager.getInstance().loginStatus == V2TIMManager.V2TIM_STATUS_LOGOUT) {
                mPresenter.getUserSig(mUserId)
            }
            (activity as LivePlaybackActivity).showOfflineView(false)
            (activity as LivePlaybackActivity).showShareBtn(false)
            (activity as LivePlaybackActivity).showAppointmentBtn(false)
            (activity as LivePlaybackActivity).setShowStartLivePrompt(false)
            requireView().findViewById<TextView>(R.id.text_offline_pano_name)?.visibility = GONE

            requireView().findViewById<ImageView>(R.id.close_img)?.visibility = VISIBLE
            requireView().findViewById<ImageView>(R.id.more_img)?.visibility = VISIBLE

            requireView().findViewById<AppCompatCheckBox>(R.id.mic_check)?.visibility = VISIBLE
            requireView().findViewById<AppCompatCheckBox>(R.id.mark_check)?.visibility = VISIBLE

            requireView().findViewById<ConstraintLayout>(R.id.host_layout)?.visibility = VISIBLE

            requireView().findViewById<TextView>(R.id.user_count_text)?.visibility = VISIBLE
            requireView().findViewById<TextView>(R.id.no_talk_text)?.visibility = VISIBLE

            requireView().findViewById<RecyclerView>(R.id.user_recycler_view)?.visibility = VISIBLE

            requireView().findViewById<TextView>(R.id.chat_text)?.visibility = VISIBLE
            requireView().findViewById<View>(R.id.bottom_diver)?.visibility = VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.chat_layout)?.visibility = VISIBLE

            requireView().findViewById<Button>(R.id.scene_choose_btn)?.visibility = GONE
            requireView().findViewById<Button>(R.id.mark_group_btn)?.visibility = GONE

            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.setSceneAndTextBtnMode(PanoViewMode.MODE_LIVE)
            requireView().findViewById<PanoPreviewView>(R.id.pano_view)
                ?.setMapClickable(isFreeMode, isFreeMode)
            requireView().findViewById<PanoPreviewView>(R.id.pano_view)
                ?.setHotSpotClickable(isFreeMode, isFreeMode)

            requireView().findViewById<PanoPreviewView>(R.id.pano_view)
                ?.krpSetFreeControlMode(isFreeMode)
            requireView().findViewById<PanoPreviewView>(R.id.pano_view)
                ?.setControlSwitchBtn(isFreeMode)
            requireView().findViewById<PanoPreviewView>(R.id.pano_view)
                ?.setUpdateVideoByHotspot(isFreeMode)

            // The live user list is emptied here so that the next room data fills it from scratch.
            mUserItems.clear()
        }
    }

    private fun updateProductView(isLoadMsg: Boolean = false) {
        // With no product loaded there is nothing to show, so the current views stay as they are.
        if (mProduct == null) return
        //标题
        requireView().findViewById<TextView>(R.id.product_name_text)?.text = mProduct!!.name
        requireView().findViewById<TextView>(R.id.text_offline_pano_name)?.text = mProduct!!.name
        switchMaskView()
        if (mProduct!!.type == EnumProductType.TYPE_ALBUM.type) {
            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.visibility = GONE
            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.hideHotSpot(isLoadMsg)

            // Mark mode is left when switching to an album, because the pano view is hidden and
            // cannot take marks.
            if (requireView().findViewById<AppCompatCheckBox>(R.id.mark_check).isChecked) {
                requireView().findViewById<AppCompatCheckBox>(R.id.mark_check)?.isChecked = false
                requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.exitMarkMode()
            }
            mAlbumItems.clear()
            mAlbumItems.addAll(mProduct!!.assets.sortedBy { it.sort })
            mAlbumAdapter.notifyItemRangeChanged(
                0,
                mAlbumItems.size
            )
            requireView().findViewById<ImageView>(R.id.img_album_empty)?.visibility =
                if (mAlbumItems.isEmpty()) VISIBLE else GONE
            getMImgPreviewItems().clear()
            // The preview list is filled with the same sort order as mAlbumItems, so an index in
            // one list points at the same asset in the other.
            getMImgPreviewItems().addAll(mProduct!!.assets.sortedBy { it.sort })
            getMImgPreviewAdapter().notifyDataSetChanged()
            // 定位到指定图片并展示
            if (mImgId != -1) {
                getMImgPreviewItems().forEachIndexed { index, asset ->
                    if (asset.id == mImgId) {
                        requireView().findViewById<ViewPager2>(R.id.img_view_pager)
                            ?.setCurrentItem(index, false)
                        showImgView()
                        // This is a non-local return from the inline forEachIndexed, so it leaves
                        // updateProductView itself and skips showImgView(false) below.
                        return
                    }
                }
            }
            // Reached when mImgId is -1 or no asset has that id, and the image viewer is then
            // shown with false.
            showImgView(false)
        } else {
            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.visibility = VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.album_layout)?.visibility = GONE
            //当前全景
            requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.panoBean = mProduct?.pano
            //加载场景
            loadPanoScene(isLoadMsg)

            updateSceneBtnStatus()
        }
    }
}
