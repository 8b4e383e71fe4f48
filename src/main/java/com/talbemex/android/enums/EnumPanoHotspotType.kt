package com.talbemex.android.enums

/**
 * 全景热点类型(HotspotBean.type)
 */
enum class EnumPanoHotspotType(val type: Int) {
    TYPE_SCENE_SWITCH(1),//场景切换
    TYPE_LINK(2),//链接
    TYPE_TEXT(3),//文字
    TYPE_VIDEO(4),//视频
    TYPE_IMG(5),//图片
    TYPE_IMG_TEXT(6),//图文
    TYPE_ARTICLE(7),//文章
    TYPE_AUDIO(8)//音频
}
