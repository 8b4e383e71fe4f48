/*
 * Reads playback state out of a list of room IM messages, matching each message by its type and
 * action pair. Most queries scan from the start and stop at the first message they recognise, so
 * earlier messages win over later ones. Paired queries treat one action as setting a value and
 * another as clearing it, and return a default when neither appears. One extension on a single
 * message builds an eased lookto command from another message's payload.
 */
package com.talbemex.android.ext

import com.talbemex.android.bean.RoomImMsgBean

/**
 * @desc :回放实体类扩展
 */

/**
 * 是否是自由模式
 */
fun ArrayList<RoomImMsgBean>.isFreeMode(): Boolean {
    var result = false

    // return@loop leaves the run block, which ends the forEach at the first type 0, action 10
    // message; without one the mode stays false.
    run loop@{
        forEach {
            if (it.type == 0 && it.action == 10) {
                // Only a payload reading "true", in any letter case, gives true; any other text
                // gives false.
                result = (it.payload[0].toString()).toBoolean()
                return@loop
            }
        }
    }

    return result
}


/**
 * 获取商品购物车链接
 */
fun ArrayList<RoomImMsgBean>.getProductId(): ArrayList<Int> {
    // Holds nothing when no type 0, action 0 message exists, otherwise exactly two entries: the
    // product id and a second id.
    val list = arrayListOf<Int>()
    run loop@{
        forEach {
            //商品id
            if (it.type == 0 && it.action == 0) {
                // The first payload entry must parse as an Int, otherwise toInt throws
                // NumberFormatException.
                list.add(it.payload[0].toString().toInt())
                // A missing or non-numeric second entry becomes -1, so a payload of [12] yields
                // [12, -1].
                list.add(if (it.payload.size > 1) it.payload[1].toString().toIntOrNull() ?: -1 else -1)
                return@loop
            }
        }
    }
    return list
}

/**
 * 获取商品链接
 */
fun ArrayList<RoomImMsgBean>.getTextGroupLink(): String {
    var url = ""
    run outter@{
        // A type 1, action 9 message met before any type 0, action 17 message stops the scan, so
        // the link stays empty.
        forEach {
            if (it.type == 0 && it.action == 17) {
                url = it.payload[0].toString()
                return@outter
            } else if (it.type == 1 && it.action == 9) {
                return@outter
            }
        }
    }
    return url
}



/**
 * 获取krpanoLookTo信息
 */
fun ArrayList<RoomImMsgBean>.getKrpanoLookto(): String {
    var result = ""
    run loop@{
        forEach {
            // Each type 1, action 1 payload overwrites result, and the scan stops only at one
            // containing "lookto"; if none does, the last such payload is returned.
            if (it.type == 1 && it.action == 1) {
                result = it.payload[0].toString()
                if (result.contains("lookto")) return@loop
            }
        }
    }
    return result
}


/**
 * 是否显示地图
 */
fun ArrayList<RoomImMsgBean>.isShowMap(): Boolean {
    var result = false
    run loop@{
        forEach {
            // Action 3 shows the map and action 4 hides it; whichever comes first decides, and
            // neither gives false.
            if (it.type == 1) {
                when (it.action) {
                    3 -> {
                        result = true
                        return@loop
                    }
                    4 -> {
                        result = false
                        return@loop
                    }
                }
            }
        }
    }
    return result
}

/**
 * 是否显示全屏地图
 */
fun ArrayList<RoomImMsgBean>.isShowBigMap(): Boolean {
    var result = false
    run loop@{
        forEach {
            // Same scheme for the full-screen map, with action 5 showing it and action 6 hiding
            // it.
            if (it.type == 1) {
                when (it.action) {
                    5 -> {
                        result = true
                        return@loop
                    }
                    6 -> {
                        result = false
                        return@loop
                    }
                }
            }
        }
    }
    return result
}

/**
 * 获取热点id
 */
fun ArrayList<RoomImMsgBean>.getHotspotId(): String {
    var result = ""
    run loop@{
        forEach {
            // Action 8 supplies the hotspot id and action 9 clears it; the first one found wins,
            // with an empty string when neither occurs.
            if (it.type == 1) {
                when (it.action) {
                    8 -> {
                        result = it.payload[0].toString()
                        return@loop
                    }
                    9 -> {
                        result = ""
                        return@loop
                    }
                }
            }
        }
    }
    return result
}

/**
 * 获取热点图片真是index
 */
fun ArrayList<RoomImMsgBean>.getHotspotImgIndex(): Int? {
    var index: Int? = null
    run loop@{
        forEach {
            if (it.type == 1) {
                when (it.action) {
                    10 -> {
                        // A non-numeric payload gives 0. Action 9, or no such message, gives null.
                        index = it.payload[0].toString().toIntOrNull() ?: 0
                        return@loop
                    }
                    9 -> {
                        index = null
                        return@loop
                    }
                }
            }
        }
    }
    return index
}

/**
 * 获取全景图片展示id
 */
fun ArrayList<RoomImMsgBean>.getEmbedImgId(): ArrayList<String> {
    // Empty when no type 1, action 16 message exists, otherwise the first two payload entries of
    // the first such message; a payload shorter than two throws IndexOutOfBoundsException.
    val list = arrayListOf<String>()
    run loop@{
        forEach {
            if (it.type == 1 && it.action == 16) {
                list.add(it.payload[0].toString())
                list.add(it.payload[1].toString())
                return@loop
            }
        }
    }
    return list
}

/**
 * 获取全景视频id
 */
fun ArrayList<RoomImMsgBean>.getEmbedVideoId(): ArrayList<String> {
    val list = arrayListOf<String>()
    var key = ""

    // The first pass finds the id of the first type 1, action 17 message whose second payload
    // entry reads true, so every such payload needs two entries.
    run outter@{
        forEach {
            if (it.type == 1 && it.action == 17 && it.payload[1].toString().toBoolean()) {
                key = it.payload[0].toString()
                return@outter
            }
        }
    }

    // The second pass looks only at the first action 17 message. If it names another id with a
    // false flag while a flagged id exists, the flagged id is returned instead: for
    // [(B,false),(A,true)] the result is [A, "true"]. Otherwise that message's own id and flag are
    // returned.
    run loop@{
        forEach {
            if (it.type == 1 && it.action == 17) {
                if (key.isNotEmpty() && key != it.payload[0].toString() && !(it.payload[1].toString().toBoolean())) {
                    list.add(key)
                    list.add(true.toString())
                } else {
                    list.add(it.payload[0].toString())
                    list.add(it.payload[1].toString())
                }
                return@loop
            }
        }
    }
    return list
}

/**
 * 获取全景文本id
 */
fun ArrayList<RoomImMsgBean>.getEmbedTextId(): String {
    var result = ""
    run loop@{
        forEach {
            // Only the first type 1, action 18 message counts; without one the id is empty.
            if (it.type == 1 && it.action == 18) {
                result = it.payload[0].toString()
                return@loop
            }
        }
    }
    return result
}

/**
 * 获取图片链接
 */
fun ArrayList<RoomImMsgBean>.getImgUrl(): String {
    var result = ""

    run loop@{
        forEach {
            // Action 0 supplies the image link and action 1 clears it; the first one found wins.
            if (it.type == 2) {
                when (it.action) {
                    0 -> {
                        result = it.payload[0].toString()
                        return@loop
                    }
                    1 -> {
                        result = ""
                        return@loop
                    }
                }
            }
        }
    }
    return result
}

/**
 * 以结束消息lookto的前三个参数生成带缓动的lookto命令
 */
fun RoomImMsgBean.getNewLookToCommand(endMsg: RoomImMsgBean): RoomImMsgBean {
    // The end message's first payload entry is read as lookto command text.
    val endLookToCommand = endMsg.payload[0].toString()
    val start = endLookToCommand.indexOf("(") + 1
    val end = endLookToCommand.indexOf(")")
    // Takes the text between the first "(" and the first ")"; a missing ")" makes end -1, and
    // substring then throws.
    val str = endLookToCommand.substring(start, end)
    val split = str.split(",")
    // Keeps the first three arguments and appends an ease-in-out tween: "lookto(10,20,90)" becomes
    // "lookto(10,20,90,tween(easeinoutquad,1,false))". Fewer than three arguments throw
    // IndexOutOfBoundsException.
    val newLookToList = arrayListOf<Any>("lookto(${split[0]},${split[1]},${split[2]},tween(easeinoutquad,1,false))")
    // The new message keeps the receiver's offsetTime, so it plays at the receiver's time with the
    // end message's view.
    return RoomImMsgBean(1, 1, payload = newLookToList, offsetTime = this.offsetTime)
}
