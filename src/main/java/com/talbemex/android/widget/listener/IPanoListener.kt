/*
 * Declares 25 callbacks that a host implements to receive panorama events. Every method returns
 * Unit, so nothing flows back to the caller. PanoListener gives all of them empty bodies.
 */
package com.talbemex.android.widget.listener

import com.talbemex.android.bean.ProductBean

/**
 * Pano 全景场景对外回调。
 */
interface IPanoListener {

    /**
     * Only an Int index is given; the interface checks no range, so the implementer must bound it.
     */
    fun hotspotImgSwitchCallback(index: Int)

    fun onHotspotBlankClickListener()

    fun onHotspotImgMaskClickListener()

    /**
     * 热点内嵌视频开关回调。
     * @param hotspotId 热点 ID
     * @param status 视频开关状态
     */
    fun krpEmbedVideoToggleCallback(hotspotId: String, status: Boolean)

    /** Krpano 就绪回调 */
    fun krpReadyCallback()

    fun krpUserInteractiveCallback()

    /** Krpano 视野变化回调 */
    fun krpViewChangeCallback(hlookat: Float, vlookat: Float, fov: Float)

    /** 场景列表展开/收起回调 */
    fun sceneListStatusCallback(isShow: Boolean)

    /**
     * The payload arrives as a raw JSON string; parsing and error handling are left to the
     * implementer.
     */
    fun hotspotImgChangedCallback(jsonStr: String)

    /**
     * 场景切换回调。
     */
    fun sceneChangedCallback(sceneBean: ProductBean.PanoBean.ScenesBean.GroupsBean.SceneBean, isLoadMsg: Boolean)

    /** 大地图展开/收起回调 */
    fun bigMapStatusCallback(isShow: Boolean, isLoadMsg: Boolean)

    /**
     * Unlike bigMapStatusCallback, this carries no isLoadMsg flag.
     */
    fun mapStatusCallback(isShow: Boolean)

    /**
     * The four Float values arrive in one call, so an implementer can apply them together.
     */
    fun bigMapChangedCallback(rx: Float, ry: Float, rw: Float, rh: Float)

    fun textLinkStatusCallback(isShow: Boolean, link: String)

    /**
     * 热点弹出/关闭状态回调。
     */
    fun hotspotStatusCallback(isShow: Boolean, type: Int?, id: String?, isLoadMsg: Boolean)

    /** 热点音频播放状态回调 */
    fun hotspotAudioStatusCallback(isPlay: Boolean)

    fun mixOperationPromptCallback(msg: String)

    /**
     * The group arrives only as a String ID.
     */
    fun switchTextGroup(groupID: String)

    /** 文字组列表展开/收起回调 */
    fun textGroupListStatusCallback(isShow: Boolean)

    fun krpUserDeactiveCallback()

    /**
     * Pairs a hotspot ID with an Int index; neither value is checked here.
     */
    fun krpImageGroupChangeCallback(hotspotId: String, index: Int)

    fun krpHotspotClickCallback()

    /**
     * The command arrives as an unparsed String.
     */
    fun krpSendCommandCallback(command: String)

    /** 水平/垂直移动速度回调 */
    fun krpSetMoveForceCallback(hSpeed: Float, vSpeed: Float)

    /**
     * A single Boolean carries both the on and off states.
     */
    fun krpSetUserControlCallback(isUserControl: Boolean)
}
