package com.talbemex.android.ui.fragment.room

import android.Manifest
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.gson.Gson
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.hasPermissions
import com.talbemex.android.baselib.ext.requestPermission
import com.talbemex.android.baselib.ui.fragment.BaseMvpFragment
import com.talbemex.android.bean.ImgMatrixBean
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.enums.EnumPanoHotspotType
import com.talbemex.android.ext.sendLoadProductMsg
import com.talbemex.android.ext.sendPanoBigMapMoveMsg
import com.talbemex.android.ext.sendPanoBigMapStatusMsg
import com.talbemex.android.ext.sendPanoHotspotImgMoveMsg
import com.talbemex.android.ext.sendPanoHotspotImgSwitchMsg
import com.talbemex.android.ext.sendPanoHotspotStatusMsg
import com.talbemex.android.ext.sendPanoKrpanoActionMsg
import com.talbemex.android.ext.sendPanoMapStatusMsg
import com.talbemex.android.ext.sendPanoSwitchImgGroupMsg
import com.talbemex.android.ext.sendPanoToggleEmbedVideoMsg
import com.talbemex.android.ext.sendShowTextLinkMsg
import com.talbemex.android.presenter.room.LivePresenter
import com.talbemex.android.presenter.room.view.ILiveView
import com.talbemex.android.widget.PanoPreviewView
import com.talbemex.android.widget.listener.PanoListener
import com.tencent.imsdk.v2.V2TIMManager

class LiveFragment : BaseMvpFragment<LivePresenter>() , ILiveView {

  private var mProduct: ProductBean? = null

  /**
   * Empty means no one holds control, and every broadcast guard treats a blank id as not
   * authorized.
   */
  private var mAuthorizeUserId: String = ""
  private var mLastKrLookToMsg: String = ""

  private var isFreeMode = false

  // 离线模式
  private var isOfflineMode = false
  private var mSendPanoMapMsgCount = 0
  private var mSendPanoHotspotMsgCount = 0
  private var mSceneId = 0

  private var isPanoInteractive = false

  private fun initWebViewListener() {
    requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.setListener(object:PanoListener{

      override fun krpReadyCallback() {
        hideLoading()
        updateProductView()
        // Status 1 needs RECORD_AUDIO first; in every other case live info is applied right away.
        // activity!! throws if the fragment is detached.
        if(!activity!!.hasPermissions(arrayOf(Manifest.permission.RECORD_AUDIO)) &&
          mLive.status == 1){
          requestPermission (arrayOf(Manifest.permission.RECORD_AUDIO), 1)
        }else{
          getLiveInfoSuccess(mLive)
        }
      }

      override fun krpSendCommandCallback(command: String) {
        if(!isOfflineMode && !isFreeMode)
          // The command goes out as a group text message, with the live id as the group id.
          V2TIMManager.getInstance().sendGroupTextMessage(command, mLive.id.toString(), 1,null)
      }

      override fun sceneListStatusCallback(isShow: Boolean) {
        updatePanoListStatusCallback(isShow)
      }


      override fun textGroupListStatusCallback(isShow: Boolean) {
        updatePanoListStatusCallback(isShow)
      }

      override fun onHotspotImgMaskClickListener() {
        if(!isFreeMode && !isOfflineMode){
          // A nickname longer than 10 characters keeps its first 10 and gets "...", so a
          // 12-character name shows as 10 characters plus "...".
          val hostName = if(requireView().findViewById<TextView>(R.id.host_nickname_text).text.length > 10){
            "${requireView().findViewById<TextView>(R.id.host_nickname_text).text.subSequence(0,10)}..."
          }else{
            requireView().findViewById<TextView>(R.id.host_nickname_text).text
          }
          requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.showPrompt(getString(R.string.live_host_mode_cannot_control,hostName))
        }
      }

      override fun sceneChangedCallback(sceneBean: ProductBean.PanoBean.ScenesBean.GroupsBean.SceneBean, isLoadMsg: Boolean) {
        // Recorded before any early return, so the scene id stays current in every mode.
        mSceneId = sceneBean.id
        if(isOfflineMode){
          if(requireView().findViewById<PanoPreviewView>(R.id.pano_view).isEmptyTextGroup()){
            requireView().findViewById<Button>(R.id.mark_group_btn)?.visibility = View.GONE
          }else{
            requireView().findViewById<Button>(R.id.mark_group_btn)?.visibility = View.VISIBLE
          }
        }
        if(!isOfflineMode && !isFreeMode){
          // Only the authorized user broadcasts, and a change flagged isLoadMsg is not sent on
          // again.
          if(mAuthorizeUserId.isBlank() || mAuthorizeUserId != getMUserId() || isLoadMsg){
            return
          }
        }else{
          return
        }
        // mProduct!! throws if no product has been set when this is reached.
        activity?.sendLoadProductMsg(productId = mProduct!!.id, sceneId = mSceneId.toString())
      }

      // 推送镜头状态
      override fun krpViewChangeCallback(hlookat: Float, vlookat: Float, fov: Float) {
        if(!isOfflineMode && !isFreeMode){
          if(mAuthorizeUserId.isBlank() || mAuthorizeUserId != getMUserId()){
            return
          }
        }else{
          return
        }
        // While a viewer is dragging the panorama, camera changes are not broadcast.
        if(isPanoInteractive){
          return
        }
        // For example, hlookat 10.0, vlookat -5.5 and fov 90.0 give "lookto(10.0, -5.5, 90.0)".
        mLastKrLookToMsg = "lookto($hlookat, $vlookat, $fov)"
        activity?.sendPanoKrpanoActionMsg(actions = arrayListOf(mLastKrLookToMsg))
      }

      override fun mapStatusCallback(isShow: Boolean) {
        if(!isOfflineMode && !isFreeMode){
          if(mAuthorizeUserId.isBlank() || mAuthorizeUserId != getMUserId()){
            return
          }
        }else{
          return
        }
        activity?.sendPanoMapStatusMsg(isShow = isShow)
      }

      override fun bigMapStatusCallback(isShow: Boolean, isLoadMsg: Boolean) {
        // The layout switches before the broadcast guard, so it updates in every mode.
        switchContentView()
        if(!isOfflineMode && !isFreeMode){
          if(mAuthorizeUserId.isBlank() || mAuthorizeUserId != getMUserId() || isLoadMsg){
            return
          }
        }else{
          return
        }
        activity?.sendPanoBigMapStatusMsg(isShow = isShow)
      }

      override fun bigMapChangedCallback(rx: Float, ry: Float, rw: Float, rh: Float) {
        if(!isOfflineMode && !isFreeMode) {
          if (mAuthorizeUserId.isBlank() || mAuthorizeUserId != getMUserId()) {
            return
          }
        }else{
          return
        }
        // 每 6 次回调只发送一次
        if(mSendPanoMapMsgCount / 5 == 0){
          mSendPanoMapMsgCount ++
          return
        }
        mSendPanoMapMsgCount = 0
        activity?.sendPanoBigMapMoveMsg(jsonStr = Gson().toJson(ImgMatrixBean(rx, ry, rw, rh)))
      }

      override fun hotspotStatusCallback(
        isShow: Boolean,
        type: Int?,
        id: String?,
        isLoadMsg: Boolean
      ) {
        // The layout switches first, and the prompt below runs before the broadcast guard, so a
        // viewer without control is still told they can browse freely.
        switchContentView()
        if(isShow){
          if(type == EnumPanoHotspotType.TYPE_LINK.type || type == EnumPanoHotspotType.TYPE_VIDEO.type
            ||type == EnumPanoHotspotType.TYPE_TEXT.type ||type == EnumPanoHotspotType.TYPE_ARTICLE.type
            ||type == EnumPanoHotspotType.TYPE_AUDIO.type) {
            if(!isOfflineMode && !isFreeMode){
              if(mAuthorizeUserId.isBlank() || mAuthorizeUserId != getMUserId()){
                requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.showPrompt(getString(R.string.live_can_freely))
              }
            }
          }
        }
        if(!isOfflineMode && !isFreeMode){
          if(mAuthorizeUserId.isBlank() || mAuthorizeUserId != getMUserId() || isLoadMsg){
            return
          }
        }else{
          return
        }
        // A null hotspot id is sent as an empty string.
        activity?.sendPanoHotspotStatusMsg(hotspotId = id?: "", isShow = isShow)
      }

      override fun hotspotImgSwitchCallback(imgIndex: Int) {
        if(!isOfflineMode && !isFreeMode){
          if(mAuthorizeUserId.isBlank() || mAuthorizeUserId != getMUserId()){
            return
          }
        }else{
          return
        }
        activity?.sendPanoHotspotImgSwitchMsg(index = imgIndex)
      }

      override fun hotspotImgChangedCallback(jsonStr: String) {
        if(!isOfflineMode && !isFreeMode) {
          if (mAuthorizeUserId.isBlank() || mAuthorizeUserId != getMUserId()) {
            return
          }
        }else{
          return
        }
        // 每 6 次回调只发送一次
        if(mSendPanoHotspotMsgCount / 5 == 0){
          mSendPanoHotspotMsgCount ++
          return
        }
        mSendPanoHotspotMsgCount = 0

        activity?.sendPanoHotspotImgMoveMsg(jsonStr = jsonStr)
      }

      override fun textLinkStatusCallback(isShow: Boolean,textLink: String) {
        switchContentView()
        if(!isOfflineMode && !isFreeMode){
          if(isShow){
            if(mAuthorizeUserId.isBlank() || mAuthorizeUserId != getMUserId()){
              requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.showPrompt(getString(R.string.live_can_freely))
            }
          }
        }else{
          return
        }
        if(!isOfflineMode && !isFreeMode) {
          if (mAuthorizeUserId.isBlank() || mAuthorizeUserId != getMUserId()) {
            return
          }
        }else{
          return
        }
        if(isShow){
          activity?.sendShowTextLinkMsg(link = textLink)
        }else{
          // Closing a text link is sent as a hotspot status change, not as a text link message.
          activity?.sendPanoHotspotStatusMsg(isShow = false)
        }
      }

      override fun krpImageGroupChangeCallback(groupId: String, imgIndex: Int) {
        if(!isOfflineMode && !isFreeMode){
          if(mAuthorizeUserId.isBlank() || mAuthorizeUserId != getMUserId()){
            return
          }
        }else{
          return
        }
        activity?.sendPanoSwitchImgGroupMsg(hotspotId = groupId, index = imgIndex)
      }

      override fun krpEmbedVideoToggleCallback(videoId: String, isPlay: Boolean) {
        if(!isOfflineMode && !isFreeMode){
          if(mAuthorizeUserId.isBlank() || mAuthorizeUserId != getMUserId()){
            return
          }
        }else{
          return
        }
        activity?.sendPanoToggleEmbedVideoMsg(hotspotId = videoId, status = isPlay)
      }

      override fun krpUserInteractiveCallback() {
        // Only online viewers who do not hold control are tracked; the authorized user and offline
        // or free mode return early.
        if(!isFreeMode && !isOfflineMode){
          if(mAuthorizeUserId == getMUserId()){
            return
          }
        }else{
          return
        }
        isPanoInteractive = true
        // Stops any camera motion and cancels the pending runnable while the user is touching the
        // view.
        requireView().findViewById<PanoPreviewView>(R.id.pano_view)?.krpSetMoveForce(0f,0f)
        getMHandler().removeCallbacks(getMKrpanoInteractiveRunnable())
      }

      override fun krpUserDeactiveCallback() {
        if(!isFreeMode && !isOfflineMode){
          if(mAuthorizeUserId == getMUserId()){
            return
          }
        }else{
          return
        }
        // The pending runnable is removed before reposting, so only one delayed run, 1000 ms after
        // release, is ever queued.
        getMHandler().removeCallbacks(getMKrpanoInteractiveRunnable())
        getMHandler().postDelayed(
          getMKrpanoInteractiveRunnable(), 1000L)
      }
    })
  }


}
