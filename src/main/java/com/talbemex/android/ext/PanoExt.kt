/*
 * Extension helpers for panorama screens. Several walk the nested PanoBean structure of scenes,
 * groups and scene lists to pick the default scene or find a hotspot by id, returning the first
 * match found. addCurrentPoint places a caller-supplied marker on a mini-map FrameLayout and then
 * delegates to addPoint, which draws a dot and an optional name label. Other helpers pull pano ids
 * out of free text, check krpano scene XML for small visible embedded images, and fetch a web
 * resource synchronously with fixed request headers.
 */
package com.talbemex.android.ext

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.talbemex.android.R
import com.talbemex.android.baselib.common.Constants
import com.talbemex.android.bean.HotspotBean
import com.talbemex.android.bean.LiveBean
import com.talbemex.android.bean.MapBean
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.enums.EnumProductType
import com.qmuiteam.qmui.kotlin.onClick
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import java.util.HashMap
import okhttp3.OkHttpClient
import okhttp3.Request
import org.jetbrains.anko.dip
import org.json.XML

/**
 * 全景业务相关拓展
 */

//选择云全景列表 逗号分隔
fun String.checkYunPano(): String {
    // Any exception while parsing yields an empty string rather than a partial list.
    return try {
        if (isNullOrBlank()) return ""
        val builder = StringBuilder()
        var subStr = ""
        // Splits on both the ASCII comma and the full-width comma, so mixed separators in pasted
        // text still work.
        trim().split(",", "\uff0c")
            .forEach {
                // Only the last path segment is kept. An entry containing the URL_PANO prefix
                // whose segment is longer than 11 characters is cut to its first 11, so a
                // 13-character segment keeps only its leading 11. Entries without the prefix are
                // kept only when their segment is exactly 11 characters; all others are dropped.
                if (it.trim().contains(Constants.URL_PANO("")) && it.trim().split("/").last().length != 11) {
                    subStr = if (it.trim().split("/").last().length > 11) {
                        it.trim().split("/").last().substring(0, 11)
                    } else {
                        ""
                    }
                } else if (it.trim().split("/").last().length != 11) {
                    return@forEach
                } else subStr = it.trim().split("/").last()

                // subStr is reused across iterations, but every path that reaches here has just
                // reassigned it, so a blank value here means a prefixed entry that was too short.
                if (subStr.isNullOrBlank()) return@forEach
                builder.append(subStr)
                builder.append(",")
            }

        // Drops the trailing separator appended after the last accepted id.
        if (builder.lastOrNull()?.toString() == ",") {
            builder.deleteCharAt(builder.length - 1)
        }

        builder.toString()
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}


//获取默认场景
fun ProductBean.PanoBean?.getDefaultScene(): ProductBean.PanoBean.ScenesBean.GroupsBean.SceneBean? {

    // Returns the first scene of the first group of the first scenes entry, or null as soon as any
    // of those levels is null or empty.
    this ?: return null

    if (this.scenes.isNullOrEmpty()) return null
    val groups = this.scenes?.get(0)?.groups
    if (groups.isNullOrEmpty()) return null
    val scenes = groups[0]?.scenes
    if (scenes.isNullOrEmpty()) return null

    return scenes[0]
}

//获取默认全景场景id
fun ProductBean.PanoBean?.getDefaultSceneId(): Int {
    // -1 stands for no default scene.
    return getDefaultScene()?.id ?: -1
}

//添加当前小地图的定位点
fun FrameLayout.addCurrentPoint(
    imgWidth: Int,
    imgHeight: Int,
    imageView: ImageView,
    mapBean: MapBean,
    isShowName: Boolean
) {
    if (mapBean.currentSpot == null) return
    // The scales are the spot's position as a fraction of the full map image, so they can be
    // reapplied to the displayed size imgWidth by imgHeight.
    val widthScale = mapBean.currentSpot!!.x / mapBean.imageWidth
    val heightScale = mapBean.currentSpot!!.y / mapBean.imageHeight
    addView(imageView, FrameLayout.LayoutParams(context.dip(50), context.dip(38)))
    (imageView.layoutParams as FrameLayout.LayoutParams).apply {
        width = context.dip(50)
        height = context.dip(38)
        // The 50x38 dp marker is centred horizontally on the point and its bottom edge sits on it.
        // For example, imgWidth 300 and widthScale 0.5 give leftMargin 150 minus dip(25).
        leftMargin = (imgWidth * widthScale - context.dip(25)).toInt()
        topMargin = (imgHeight * heightScale - context.dip(38)).toInt()
    }
    // A null tag means the current-point dot gets no click handler.
    addPoint(
        imgWidth,
        imgHeight,
        widthScale,
        heightScale,
        R.mipmap.ic_pano_map_current_point,
        null,
        isShowName,
        mapBean.currentSpot!!.name
    )
}


//添加小点位点
fun FrameLayout.addPoint(
    imgWidth: Int,
    imgHeight: Int,
    widthScale: Float,
    heightScale: Float,
    img: Int,
    tag: Int?,
    isShowName: Boolean,
    name: String?,
    onClick: () -> Unit = {}
) {
    val imageView = ImageView(context)
    imageView.setImageResource(img)
    // Added without explicit params, so FrameLayout supplies its own default
    // FrameLayout.LayoutParams, which the casts below rely on.
    addView(imageView)
    imageView.layoutParams = (imageView.layoutParams as FrameLayout.LayoutParams).apply {
        width = context.dip(20)
        height = context.dip(20)
    }
    imageView.layoutParams = (imageView.layoutParams as FrameLayout.LayoutParams).apply {
        // Offsetting by half of the 20 dp size centres the dot on the scaled point.
        leftMargin = (imgWidth * widthScale - context.dip(10)).toInt()
        topMargin = (imgHeight * heightScale - context.dip(10)).toInt()
    }
    // The click handler is attached only when a tag is given.
    if (tag != null) {
        imageView.onClick { onClick.invoke() }
    }
    if (isShowName && !name.isNullOrBlank()) {
        val view = View.inflate(context, R.layout.layout_pano_map_name, null)
        view.findViewById<TextView>(R.id.name_text).text = name
        addView(view, context.dip(80), context.dip(18))
        view.layoutParams = (view.layoutParams as FrameLayout.LayoutParams).apply {
            // The 80x18 dp label is centred horizontally. A top offset of 28 dp puts its bottom
            // edge at 10 dp above the point, flush with the top of the dot.
            leftMargin = (imgWidth * widthScale - context.dip(40)).toInt()
            topMargin = (imgHeight * heightScale - context.dip(28)).toInt()
        }
    }
}


//获取场景中点位数据
fun ProductBean.PanoBean?.getHotspotData(hotspotId: String): HotspotBean? {

    this ?: return null
    this.scenes.isNullOrEmpty().let { if (it) return null }

    // Depth-first search that returns the first hotspot whose id matches.
    this.scenes?.forEach { scenes ->
        scenes?.groups?.forEach { group ->
            group?.scenes?.forEach { scene ->
                scene?.hotspotsData?.forEach { hotspotsData ->
                    if (hotspotId == hotspotsData.id) {
                        return hotspotsData
                    }
                }
            }
        }
    }
    return null
}

//获取场景中点位数据
fun LiveBean?.getHotspotData(hotspotId: String): HotspotBean? {
    this ?: return null
    // The same search across every product's pano. The nested groups, scenes and hotspot lists are
    // dereferenced without null checks.
    products?.forEach { mProductBean ->
        mProductBean.pano?.let { mPanoBean ->
            mPanoBean.scenes?.forEach { mScenesBean ->
                mScenesBean.groups.forEach { mGroupsBean ->
                    mGroupsBean.scenes.forEach { mSceneBean ->
                        mSceneBean.hotspotsData.forEach { mHotspotBean ->
                            if (hotspotId == mHotspotBean.id) {
                                return mHotspotBean
                            }
                        }
                    }
                }
            }
        }
    }
    return null
}

fun Context.getSceneListTabTextView(text: String): TextView {
    val view = TextView(this)
    view.setWidth(-2)
    // Long scene names are capped at 80 dp and scroll as a marquee, which repeats indefinitely
    // because the limit is -1.
    view.maxWidth = dip(80)
    view.gravity = Gravity.CENTER
    view.isSingleLine = true
    view.ellipsize = TextUtils.TruncateAt.MARQUEE
    view.marqueeRepeatLimit = -1
    view.textSize = 12f
    view.setTextColor(ContextCompat.getColor(this, R.color.common_text_color_white))
    view.text = text

    return view
}

//嵌入图片是否含有缩放
fun ProductBean.isHasEmbedImgScale(): Boolean {
    // Only pano products are inspected. Each scene's krpano XML is converted to JSON, and the
    // first showing hotspot with a scale below 0.3 returns true. A missing scale counts as 1.0.
    if (type == EnumProductType.TYPE_PANO.type) {
        pano?.scenes?.forEach { mPanoBean ->
            mPanoBean.groups.forEach { mGroupsBean ->
                mGroupsBean.scenes.forEach { mSceneBean ->
                    val xmlObj = XML.toJSONObject(mSceneBean.xml)
                    xmlObj?.optJSONObject("krpano")?.optJSONArray("hotspot")?.let {
                        val hotspotCount = it.length()
                        repeat(hotspotCount) { index ->
                            it.optJSONObject(index).let { mView ->
                                if (mView.optBoolean("showing", false)) {
                                    val scale = mView.optDouble("scale", 1.0)
                                    if (scale < 0.3) return true
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    return false
}

//是否有嵌入视频在播放
fun HashMap<String, Boolean>.hasEmbedVideoPlaying(): String {
    // Returns the key of a playing entry, or an empty string if none is playing. HashMap order is
    // unspecified, so with several playing entries the key returned is arbitrary.
    forEach {
        if (it.value) return it.key
    }
    return ""
}

//带Referer和Origin请求头加载全景资源
fun String.webPanoAddHeader(): WebResourceResponse? {
    return try {
        val request = Request.Builder()
            .url(this)
            .addHeader("Referer", "https://daikan.720yun.com")
            .addHeader("Origin", "https://daikan.720yun.com")
            .build()
        // execute() blocks the calling thread, and a new client is built on every call.
        val response = OkHttpClient().newCall(request).execute()
        val byteStream = response.body?.byteStream()
        // The MIME type is left null and the body stream is passed through unread. Non-2xx
        // responses do not throw, so their bodies are returned as well.
        WebResourceResponse(null, "utf-8", byteStream)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}
