/*
 * Immutable record of one hotspot and its optional payloads (target scene, link, images, video,
 * text, audio, image-text pairs, HTML); the outer and nested classes are all Serializable.
 */
package com.talbemex.android.bean

import java.io.Serializable
import java.util.ArrayList

/**
 * Lists are typed as ArrayList, which is itself Serializable, rather than List.
 */
data class HotspotBean(
    val id: String,
    val title: String,
    val type: Int,//热点类型
    val targetSceneId: String?,//跳转场景热点跳转目标场景
    val url: String?,//网页链接
    val images: ArrayList<String>?,//图片链接
    val videoData: VideoBean?,//视频数据
    val videoUrl: String?,//视频链接
    val text: String?,//文本
    val audioUrl: String?,//音频链接
    val data: ArrayList<ImgTextBean>?,
    val html: String?,
) : Serializable {
    data class ImgTextBean(
        val image: String,//图片链接
        val text: String,//文本
    ) : Serializable

    data class VideoBean(//视频用
        val coverUrl: String,
        val videoUrl: String,
        val videoName: String
    ) : Serializable
}
