/*
 * Defines the integer codes carried in IM messages: a TYPE_ value naming the view (page, pano or
 * album) and ACTION_ values grouped by that view. Codes repeat across groups. For example, 0 is
 * ACTION_LOAD_PRODUCT, ACTION_PANO_KRPANO_READY and ACTION_ALBUM_SHOW_IMG, so an action number
 * alone does not say which action is meant.
 */
package com.talbemex.android.util

object ImMsg {

    /**
     * -1 lies below every other action code here, all of which are 0 or above.
     */
    const val ACTION_END = -1

    const val TYPE_PAGE = 0
    const val TYPE_PANO = 1
    const val TYPE_ALBUM = 2

    /**
     * Codes in this general group are unique from 0 to 20, except that 5 and 6 are not defined; a
     * new code must not reuse one already taken in the group.
     */
    const val ACTION_LOAD_PRODUCT = 0           //加载产品

    //专属
    const val ACTION_KICK_OUT = 1           //被踢出
    const val ACTION_MEMBER_READY = 2          //成员进入(准备好加载作品,系统信息就绪)
    const val ACTION_OPEN_VOICE = 3
    const val ACTION_CLOSE_VOICE = 4
    const val ACTION_SHOW_PROMPT = 7           //提示消息
    const val ACTION_SHOW_STATUS = 8            //显示状态
    const val ACTION_SHOW_USERS = 9            //显示用户列表
    const val ACTION_IS_FREE_MODE = 10            //自由模式
    const val ACTION_REFRESH_ROOM = 11     //刷新作品
    const val ACTION_USER_ENTER = 12            //用户进入
    const val ACTION_USER_LEAVE = 13            //用户退出
    const val ACTION_INIT_CHAT_MSG = 14            //初始化聊天信息
    const val ACTION_CHAT_MSG = 15  //广播
    const val ACTION_USER_TALK = 16  //通话
    const val ACTION_SHOW_TEXT_LINK = 17       //显示文字列表
    const val ACTION_APPLY_CONTROL = 18
    const val ACTION_ALLOW_CONTROL = 19
    const val ACTION_CANCEL_CONTROL = 20


    //VR 专属
    //VR 基础
    const val ACTION_PANO_KRPANO_READY = 0           //全景MSG_ACTION_KRPANO_READY
    const val ACTION_PANO_KRPANO_ACTION = 1           //全景MSG_ACTION_KRPANO_ACTION
    const val ACTION_PANO_SWITCH_SCENE = 2          //MSG_ACTION_SWITCH_SCENE
    const val ACTION_PANO_OPEN_MAP = 3           //MSG_ACTION_OPEN_MAP
    const val ACTION_PANO_CLOSE_MAP = 4           //MSG_ACTION_CLOSE_MAP
    const val ACTION_PANO_OPEN_BIG_MAP = 5            //MSG_ACTION_OPEN_BIG_MAP
    const val ACTION_PANO_CLOSER_BIG_MAP = 6            //MSG_ACTION_COLSE_BIG_MAP
    const val ACTION_PANO_SHOW_MAP_STATUS = 7            //MSG_ACTION_SHOW_MAP_STATUS
    const val ACTION_PANO_OPEN_HOTSPOT = 8            //MSG_ACTION_OPEN_HOTSPOT
    const val ACTION_PANO_CLOSE_HOTSPOT = 9            //MSG_ACTION_CLOSE_HOTSPOT

    //VR 不移动
    const val ACTION_PANO_MOVE_FORCE = 20         // 强制移动  用于脚本控制全景移动


    //VR 其他
    const val ACTION_PANO_TOGGLE_EMBED_VIDEO = 17     // 切换嵌入视频播放 (场景内部切换场景,头控强拉同步)

    const val ACTION_PANO_SWITCH_HOTSPOT_IMG = 10  //切换热点图片
    const val ACTION_PANO_HOTSPOT_PLAY_VIDEO = 12  //热点播放wangluo视频
    const val ACTION_PANO_HOTSPOT_STOP_VIDEO = 13  //停止播放网络视频

    const val ACTION_PANO_HOTSPOT_PLAY_AUDIO = 14  //热点播放网络声音
    const val ACTION_PANO_HOTSPOT_STOP_AUDIO = 15  //停止播放网络声音
    const val ACTION_PANO_SWITCH_IMAGE_GROUP = 16   //替换图片热点
    const val ACTION_PANO_SWITCH_TEXT_GROUP = 18   //显示热点组

    const val ACTION_PANO_HOTSPOT_IMG_MATRIX = 11  //控制全景图片热点的动画

    /**
     * 专集 专属
     */
    const val ACTION_ALBUM_SHOW_IMG = 0    // 显示专集图片
    const val ACTION_ALBUM_HIDE_IMG = 1     // 隐藏专集图片
    const val ACTION_ALBUM_MOVE = 2    // 移动专集图片
    const val ACTION_ALBUM_SCROLL = 3    // 滚动专集图片
}
