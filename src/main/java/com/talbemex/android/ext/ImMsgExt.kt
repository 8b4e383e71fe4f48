package com.talbemex.android.ext

import android.app.Activity
import android.util.Log
import com.google.gson.Gson
import com.talbemex.android.bean.LiveChatMsgBean
import com.talbemex.android.bean.RoomImMsgBean
import com.talbemex.android.bean.RoomImMsgUserBean
import com.talbemex.android.bean.RoomUserBean
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback

/**
 * Singleton holding one shared group id, time and list; every reader sees the same list.
 */
object ImMsgExt {

    var time: Int = 0

    var groupId: String = ""

    var imMsgList: ArrayList<RoomImMsgBean> = arrayListOf()

}

/**
 * 消息发送提示时间
 */
const val PROMPT_TIME = 2000L

/**
 * 群组IM消息发送
 * @param imMsgBean RoomImMsgBean 消息内容
 * @param isShowLog Boolean 是否打印日志
 * @param isAddList Boolean 是否加入消息列表
 * @param onSuccess Function0<Unit> 发送成功回调
 */
fun Activity.sendImMsg(
    imMsgBean: RoomImMsgBean,
    isShowLog: Boolean = true,
    isAddList: Boolean = false,
    onSuccess: () -> Unit = {}
) {
    // Every guard returns silently. No message is sent, nothing is added to the list, and
    // onSuccess is never called, so callers get no signal that the message was dropped.
    if (ImMsgExt.groupId.isBlank()) return
    if (V2TIMManager.getInstance().loginStatus != V2TIMManager.V2TIM_STATUS_LOGINED) return
    if (isFinishing) return
    // The message is recorded before the send result is known, and it stays in the list even if
    // the send later fails. Because this follows the guards above, dropped messages are never
    // recorded.
    if (isAddList) ImMsgExt.imMsgList.add(imMsgBean)
    // The whole bean goes out as one JSON text body. The third argument is the SDK's message
    // priority.
    V2TIMManager.getInstance()
        .sendGroupTextMessage(
            Gson().toJson(imMsgBean),
            ImMsgExt.groupId,
            1,
            object : V2TIMValueCallback<V2TIMMessage> {
                override fun onSuccess(v2TIMMessage: V2TIMMessage?) {
                    onSuccess()
                    if (isShowLog) Log.i("ImMsg", "消息发送成功：$imMsgBean")
                }

                // Failures are only logged. The caller's onSuccess is skipped, and no error
                // callback exists for the caller.
                override fun onError(code: Int, desc: String?) {
                    if (isShowLog) Log.i("ImMsg", "消息发送失败$desc：$imMsgBean")
                }
            })
}

/**
 * 直播结束消息推送
 */
fun Activity.sendEndMsg() {
    // The message uses the defaults, so it is logged, not added to the list, and has no success
    // action.
    sendImMsg(RoomImMsgBean(action = -1))
}

/**
 * 主播加载商品消息推送
 * @param userId String
 * @param productId Int 商品ID
 * @param sceneId String 商品场景ID
 */
fun Activity.sendLoadProductMsg(userId: String = "", productId: Int, sceneId: String = "") {
    sendImMsg(
        RoomImMsgBean(
            action = 0,
            to = userId,
            payload = arrayListOf(
                productId,
                if (sceneId.isBlank()) "" else sceneId.toInt()
            )
        ), isAddList = userId.isBlank()
    )
}

/**
 * 主播踢用户下麦消息推送
 * @param userId String
 */
fun Activity.sendKickOutUserMsg(userId: String = "") {
    sendImMsg(RoomImMsgBean(action = 1, to = userId))
}

/**
 * 用户上麦消息推送
 * @param userId String
 */
fun Activity.sendUserReadyMsg(userId: String = "") {
    sendImMsg(RoomImMsgBean(action = 2, to = userId))
}

/**
 * 主播开麦消息推送
 * @param userId String
 */
fun Activity.sendOpenMicMsg(userId: String = "") {
    sendImMsg(RoomImMsgBean(action = 3, to = userId))
}

/**
 * 主播关麦消息推送
 * @param userId String
 */
fun Activity.sendCloseMicMsg(userId: String = "", onSuccess: () -> Unit = {}) {
    // This is the only sender here that passes the caller's onSuccess through.
    sendImMsg(RoomImMsgBean(action = 4, to = userId), onSuccess = onSuccess)
}

/**
 * 主播操作提示消息推送
 * @param userId String
 * @param prompt String 提示内容
 * @param promptTime Long 提示显示时间
 */
fun Activity.sendPromptMsg(userId: String = "", prompt: String, promptTime: Long = PROMPT_TIME) {
    // dataList carries the prompt text and then the display time, in that order. promptTime
    // defaults to PROMPT_TIME (2000).
    sendImMsg(
        RoomImMsgBean(
            action = 7,
            to = userId,
            payload = arrayListOf(
                prompt,
                promptTime
            )
        )
    )
}

/**
 * 使用状态显示消息推送
 * @param userId String
 * @param status String 状态
 */
fun Activity.sendShowStatusMsg(userId: String = "", status: String) {
    // Status updates are sent with logging off. The same holds for the move, scroll and talk
    // messages below.
    sendImMsg(
        RoomImMsgBean(action = 8, to = userId, payload = arrayListOf(status)),
        isShowLog = false
    )
}

/**
 * 用户列表消息推送
 * @param userId String
 * @param list ArrayList<RoomUserBean>
 */
fun Activity.sendUsersMsg(userId: String = "", list: ArrayList<RoomUserBean>) {
    // Each user is serialized to its own JSON string first. dataList therefore carries strings
    // that hold nested JSON, which get escaped again when the whole bean is serialized. An empty
    // list sends an empty dataList.
    val newList = arrayListOf<Any>()
    list.onEach {
        val bean = RoomImMsgUserBean(it.userId, it.nickname, it.faceUrl)
        newList.add(Gson().toJson(bean))
    }
    sendImMsg(RoomImMsgBean(action = 9, to = userId, payload = newList))
}

/**
 * 自由浏览模式消息推送
 * @param userId String
 * @param isFreeMode Boolean true 自由浏览 false 上下浏览
 */
fun Activity.sendFreeModeMsg(userId: String = "", isFreeMode: Boolean = false) {
    sendImMsg(
        RoomImMsgBean(
            action = 10,
            to = userId,
            payload = arrayListOf(isFreeMode)
        ), isAddList = userId.isBlank()
    )
}

/**
 * 重新加载直播间消息推送
 * @param userId String
 */
fun Activity.sendRefreshDataMsg(userId: String = "") {
    sendImMsg(RoomImMsgBean(action = 11, to = userId))
}

/**
 * 用户进入直播间消息推送
 * @param userId String
 * @param nickname String 用户昵称
 */
fun Activity.sendUserEnterMsg(userId: String = "", nickname: String) {
    sendImMsg(
        RoomImMsgBean(action = 12, to = userId, payload = arrayListOf(nickname))
    )
}

/**
 * 用户离开直播间消息推送
 * @param userId String
 * @param nickname String 昵称
 */
fun Activity.sendUserLeaveMsg(userId: String = "", nickname: String) {
    sendImMsg(
        RoomImMsgBean(action = 13, to = userId, payload = arrayListOf(nickname))
    )
}

/**
 * 初始化聊天消息推送
 * @param userId String
 * @param list List<LiveChatMsgBean>
 */
fun Activity.sendInitChatMsg(userId: String = "", list: List<LiveChatMsgBean>) {
    // Like sendUsersMsg, each chat entry becomes a separate JSON string inside dataList, not a
    // nested object.
    val newList = arrayListOf<Any>()
    list.onEach {
        newList.add(Gson().toJson(it))
    }
    sendImMsg(RoomImMsgBean(action = 14, to = userId, payload = newList))
}

/**
 * 大屏聊天消息推送
 * @param userId String
 * @param msg LiveChatMsgBean
 */
fun Activity.sendChatMsg(userId: String = "", msg: LiveChatMsgBean) {
    sendImMsg(
        RoomImMsgBean(action = 15, to = userId, payload = arrayListOf(Gson().toJson(msg)))
    )
}

/**
 * 向上滑动消息推送
 * @param userId String
 * @param list ArrayList<RoomUserBean>
 */
fun Activity.sendUserTalkMsg(userId: String = "", list: ArrayList<RoomUserBean>) {

    val newList = arrayListOf<Any>()
    list.onEach {
        val bean = RoomImMsgUserBean(it.userId, it.nickname, it.faceUrl)
        newList.add(Gson().toJson(bean))
    }
    sendImMsg(RoomImMsgBean(action = 16, to = userId, payload = newList), isShowLog = false)
}

/**
 * 全景链接变更消息推送
 * @param userId String
 * @param link String 链接
 */
fun Activity.sendShowTextLinkMsg(userId: String = "", link: String) {
    sendImMsg(
        RoomImMsgBean(action = 17, to = userId, payload = arrayListOf(link)),
        isAddList = userId.isBlank()
    )
}

/**
 * 申请控制权消息推送
 * @param userId String
 * @param applyUserId String 申请用户ID
 */
fun Activity.sendApplyControlMsg(userId: String = "", applyUserId: String) {
    sendImMsg(
        RoomImMsgBean(action = 18, to = userId, payload = arrayListOf(applyUserId))
    )
}

/**
 * 允许控制权消息推送
 * @param userId String
 * @param controlUserId String 新用户
 */
fun Activity.sendAllowControlMsg(userId: String = "", controlUserId: String) {
    sendImMsg(
        RoomImMsgBean(action = 19, to = userId, payload = arrayListOf(controlUserId))
    )
}

/**
 * 取消控制权消息推送
 * @param userId String
 */
fun Activity.sendCancelControlMsg(userId: String = "") {
    sendImMsg(RoomImMsgBean(action = 20, to = userId))
}

/**
 * krpano加载消息推送
 * @param userId String
 */
fun Activity.sendKrpanoReadyMsg(userId: String = "") {
    // This call passes its two leading codes positionally instead of naming cmd. The pair (1, 0)
    // identifies this message, and the pano and album senders below follow the same two-code
    // scheme.
    sendImMsg(
        RoomImMsgBean(1, 0, to = userId)
    )
}

/**
 * 全景Krpano动作消息推送
 * @param userId String
 * @param payload ArrayList<Any>
 */
fun Activity.sendPanoKrpanoActionMsg(userId: String = "", payload: ArrayList<Any>) {
    sendImMsg(
        RoomImMsgBean(1, 1, userId, payload),
        isAddList = userId.isBlank()
    )
}

/**
 * 全景小地图状态消息推送
 * @param userId String
 * @param isShow Boolean
 */
fun Activity.sendPanoMapStatusMsg(userId: String = "", isShow: Boolean = true) {
    // Show and hide use separate codes, 3 and 4. The big map uses 5 and 6, hotspots use 8 and 9,
    // and audio uses 14 and 15.
    if (isShow) {
        sendImMsg(
            RoomImMsgBean(1, 3, userId),
            isAddList = userId.isBlank()
        )
    } else {
        sendImMsg(
            RoomImMsgBean(1, 4, userId),
            isAddList = userId.isBlank()
        )
    }
}

/**
 * 全景大地图状态消息推送
 * @param userId String
 * @param isShow Boolean
 */
fun Activity.sendPanoBigMapStatusMsg(userId: String = "", isShow: Boolean = true) {
    if (isShow) {
        sendImMsg(
            RoomImMsgBean(1, 5, userId),
            isAddList = userId.isBlank()
        )
    } else {
        sendImMsg(
            RoomImMsgBean(1, 6, userId),
            isAddList = userId.isBlank()
        )
    }
}

/**
 * 全景大地图指针移动消息推送
 * @param userId String
 * @param jsonStr String
 */
fun Activity.sendPanoBigMapMoveMsg(userId: String = "", jsonStr: String) {
    sendImMsg(
        RoomImMsgBean(1, 7, userId, arrayListOf(jsonStr)),
        isShowLog = false, isAddList = userId.isBlank()
    )
}

/**
 * 全景热点状态消息推送
 * @param userId String
 * @param hotspotId String 热点ID
 * @param isShow Boolean
 */
fun Activity.sendPanoHotspotStatusMsg(
    userId: String = "",
    hotspotId: String = "",
    isShow: Boolean = true
) {
    // hotspotId is sent only when showing. The hide message (1, 9) carries no id, so a given
    // hotspotId is ignored when isShow is false.
    if (isShow) {
        sendImMsg(
            RoomImMsgBean(
                1,
                8,
                userId,
                arrayListOf(hotspotId)
            ),
            isAddList = userId.isBlank()
        )
    } else {
        sendImMsg(
            RoomImMsgBean(1, 9, userId),
            isAddList = userId.isBlank()
        )
    }
}

/**
 * 全景热点图片切换消息推送
 * @param userId String
 * @param index Int
 */
fun Activity.sendPanoHotspotImgSwitchMsg(userId: String = "", index: Int) {
    sendImMsg(
        RoomImMsgBean(1, 10, userId, arrayListOf(index)),
        isAddList = userId.isBlank()
    )
}

/**
 * 全景热点图片移动消息推送
 * @param userId String
 * @param jsonStr String
 */
fun Activity.sendPanoHotspotImgMoveMsg(userId: String = "", jsonStr: String) {
    sendImMsg(
        RoomImMsgBean(1, 11, userId, arrayListOf(jsonStr)),
        isShowLog = false, isAddList = userId.isBlank()
    )
}

/**
 * 全景热点音频播放消息推送
 * @param userId String
 * @param isPlay Boolean
 */
fun Activity.sendPanoHotspotAudioMsg(userId: String = "", isPlay: Boolean) {
    sendImMsg(
        RoomImMsgBean(
            1,
            if (isPlay) 14 else 15,
            userId
        ),
        isAddList = userId.isBlank()
    )
}

/**
 * 全景热点切换图片组消息推送
 * @param userId String
 * @param hotspotId String 热点ID
 * @param index Int
 */
fun Activity.sendPanoSwitchImgGroupMsg(userId: String = "", hotspotId: String, index: Int) {
    sendImMsg(
        RoomImMsgBean(
            1,
            16,
            userId,
            arrayListOf(hotspotId, index)
        ),
        isAddList = userId.isBlank()
    )
}

/**
 * 切换热点视频播放状态消息推送
 * @param userId String
 * @param hotspotId String 热点ID
 * @param status Boolean
 */
fun Activity.sendPanoToggleEmbedVideoMsg(userId: String = "", hotspotId: String, status: Boolean) {
    sendImMsg(
        RoomImMsgBean(
            1,
            17,
            userId,
            arrayListOf(hotspotId, status)
        ),
        isAddList = userId.isBlank()
    )
}

/**
 * 显示全景文本消息推送
 * @param userId String
 * @param groupId String 文本组ID
 */
fun Activity.sendShowTextGroupMsg(userId: String = "", groupId: String) {
    sendImMsg(
        RoomImMsgBean(1, 18, userId, arrayListOf(groupId)),
        isAddList = userId.isBlank()
    )
}

/**
 * 视角强制移动消息推送
 * @param userId String
 * @param hSpeed Float
 * @param vSpeed Float
 */
fun Activity.sendPanoMoveForceMsg(userId: String = "", hSpeed: Float, vSpeed: Float) {
    // The two speeds are sent in order as horizontal then vertical, as Floats.
    sendImMsg(
        RoomImMsgBean(
            1,
            20,
            userId,
            arrayListOf(hSpeed, vSpeed)
        ),
        isAddList = userId.isBlank()
    )
}

/**
 * 显示全景图片消息推送
 * @param userId String
 * @param imgUrl String 图片链接
 * @param imgWidth Int 图片宽度
 * @param imgHeight Int 图片高度
 */
fun Activity.sendAlbumShowMsg(
    userId: String = "",
    imgUrl: String,
    imgWidth: Int,
    imgHeight: Int
) {
    // dataList order is url, width, height, and the receiver reads them by position.
    sendImMsg(
        RoomImMsgBean(
            2,
            0,
            userId,
            arrayListOf(imgUrl, imgWidth, imgHeight)
        ),
        isAddList = userId.isBlank()
    )
}

/**
 * 隐藏全景图片消息推送
 * @param userId String
 */
fun Activity.sendAlbumHideMsg(userId: String = "") {
    sendImMsg(
        RoomImMsgBean(2, 1, userId),
        isAddList = userId.isBlank()
    )
}

/**
 * 全景图片位移消息推送
 * @param userId String
 * @param jsonStr String
 */
fun Activity.sendAlbumMoveMsg(userId: String = "", jsonStr: String) {
    sendImMsg(
        RoomImMsgBean(2, 2, userId, arrayListOf(jsonStr)),
        isShowLog = false, isAddList = userId.isBlank()
    )
}

/**
 * 全景图片滚动消息推送
 * @param userId String
 * @param scale Float
 */
fun Activity.sendAlbumScrollMsg(userId: String = "", scale: Float) {
    sendImMsg(
        RoomImMsgBean(2, 3, userId, arrayListOf(scale)),
        isShowLog = false, isAddList = userId.isBlank()
    )
}
