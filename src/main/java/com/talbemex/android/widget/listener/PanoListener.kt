/*
 * Implements every IPanoListener method with an empty body, so a subclass overrides only the
 * callbacks it needs. Any callback left alone does nothing when called. Because the class is open
 * and has no state, one instance can be passed wherever an IPanoListener is expected.
 */
package com.talbemex.android.widget.listener

import com.talbemex.android.bean.ProductBean

/**
 * [IPanoListener] 的空实现，按需重写。
 */
open class PanoListener : IPanoListener {

    /**
     * Like every method here, this has an empty body, so it is safe to leave un-overridden.
     */
    override fun hotspotImgSwitchCallback(index: Int) {
    }

    override fun onHotspotBlankClickListener() {
    }

    override fun onHotspotImgMaskClickListener() {
    }

    override fun krpEmbedVideoToggleCallback(hotspotId: String, status: Boolean) {
    }

    override fun krpReadyCallback() {
    }

    override fun krpUserInteractiveCallback() {
    }

    override fun krpViewChangeCallback(hlookat: Float, vlookat: Float, fov: Float) {
    }

    override fun sceneListStatusCallback(isShow: Boolean) {
    }

    override fun hotspotImgChangedCallback(jsonStr: String) {
    }

    /**
     * sceneBean is non-null by its declared type, so an override can use it without a null check.
     */
    override fun sceneChangedCallback(sceneBean: ProductBean.PanoBean.ScenesBean.GroupsBean.SceneBean, isLoadMsg: Boolean) {
    }

    override fun bigMapStatusCallback(isShow: Boolean, isLoadMsg: Boolean) {
    }

    override fun mapStatusCallback(isShow: Boolean) {
    }

    override fun bigMapChangedCallback(rx: Float, ry: Float, rw: Float, rh: Float) {
    }

    override fun textLinkStatusCallback(isShow: Boolean, link: String) {
    }

    /**
     * type and id are nullable, so an override must handle null before using them.
     */
    override fun hotspotStatusCallback(isShow: Boolean, type: Int?, id: String?, isLoadMsg: Boolean) {
    }

    override fun hotspotAudioStatusCallback(isPlay: Boolean) {
    }

    override fun mixOperationPromptCallback(msg: String) {
    }

    override fun switchTextGroup(groupID: String) {
    }

    override fun textGroupListStatusCallback(isShow: Boolean) {
    }

    override fun krpUserDeactiveCallback() {
    }

    override fun krpImageGroupChangeCallback(hotspotId: String, index: Int) {
    }

    override fun krpHotspotClickCallback() {
    }

    /**
     * The default drops the command, so nothing runs unless a subclass overrides this.
     */
    override fun krpSendCommandCallback(command: String) {
    }

    override fun krpSetMoveForceCallback(hSpeed: Float, vSpeed: Float) {
    }

    /**
     * An override that needs the previous control state must track it itself, because no state is
     * stored here.
     */
    override fun krpSetUserControlCallback(isUserControl: Boolean) {
    }
}
