package com.talbemex.android.baselib.common

/**
 * 全局常量与地址。所有服务地址都来自一个设置：系统属性 "talbemex.server"，
 * 默认指向本机的替身服务器(stubs/com/talbemex/stubserver)，各地址的路径见StubServer。
 */
object Constants {

    /**
     * 服务器根地址，以"/"结尾
     */
    val SERVER: String = System.getProperty("talbemex.server", "http://127.0.0.1:8080/").let { if (it.endsWith("/")) it else "$it/" }

    /**
     * 是否新创建了房间
     */
    var IS_CREAT_ROOM = false

    /**
     * 是否新创建了相册
     */
    var IS_CREAT_ALBUM = false

    /**
     * 接口根地址
     */
    val URL_TALBEMEX_BASE = SERVER

    val TALBEMEX_REFERER = SERVER

    val TALBEMEX_ORIGIN = SERVER.removeSuffix("/")

    /**
     * 检查更新接口根地址
     */
    val URL_YUN_BASE = "${SERVER}yun/"

    /**
     * 旧版接口(TalbemexApi)根地址
     */
    val URL_TALBEMEX_LEGACY_BASE = "${SERVER}legacy/"

    /**
     * 七牛上传域名(不带协议，FixedZone用)
     */
    val QINIU_UPLOAD_HOST = "${SERVER.substringAfter("://")}upload"

    /**
     * 运营数据(图片等)根地址
     */
    val URL_OMS_DATA_BASE = "${SERVER}media/"

    /**
     * 媒体(照片、头像、缩略图)根地址
     */
    val URL_MEDIA_BASE = "${SERVER}media/"

    /**
     * 文章页面根地址
     */
    val URL_OMS_ARTICLE_BASE = "${SERVER}pages/articles/"

    val URL_AGREEMENT_ARTICLE = "${SERVER}pages/agreement"

    val URL_PRIVACY_POLICY_ARTICLE = "${SERVER}pages/privacy"

    val URL_GUIDE_ARTICLE = "${SERVER}pages/guide"

    /**
     * 房间分享页面
     */
    val URL_ROOM = { liveId: Int -> "${SERVER}pages/room/$liveId" }

    /**
     * 全景页面
     */
    val URL_PANO = { panoId: String -> "${SERVER}pages/pano/$panoId" }

    /**
     * 腾讯云 IM/TRTC 应用id
     */
    const val TX_APP_ID = 1400000000
}
