/*
 * Helpers for the live room: a GIF hint dialog, device-tag icons, soft-keyboard detection from
 * window layout, conversion between a visible rectangle and relative ImgMatrixBean values, and a
 * recent-rooms list kept in Hawk. getMatrixData serialises the relative values as JSON, and
 * setMatrix applies such a bean back to an ImageView. The keyboard listener keeps its state in two
 * file-level variables that every listener it returns shares.
 */
package com.talbemex.android.ext

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.graphics.RectF
import android.view.ViewTreeObserver
import android.widget.ImageView

import com.google.gson.Gson
import com.orhanobut.hawk.Hawk
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.loadGif
import com.talbemex.android.baselib.ext.showOneActionCustomDialog
import com.talbemex.android.bean.ImgMatrixBean
import com.talbemex.android.bean.JoinRoomRecordBean
import com.qmuiteam.qmui.util.QMUIDisplayHelper

import kotlin.math.abs

/**
 * 显示观看录播提示
 */
fun Context.showMarkVideoDialog() {
    val imageView = ImageView(this)
    imageView.loadGif(R.drawable.room_mark)
    // key_room_mark is set to true only from inside the dialog's callback.
    showOneActionCustomDialog(customView = imageView) {
        Hawk.put("key_room_mark", true)
    }

}

/**
 * @Description：根据设备标识 显示图片
 */
fun String.getDeviceImg(): Int? {
    // Substrings are tested in order, so a tag containing both "wechat" and "android" gets the
    // WeChat icon; no match returns null.
    return when {
        this.contains("desktop") -> {
            //放大屏
            R.mipmap.ic_desktop
        }
        this.contains("wechat") -> {
            //微信
            R.mipmap.ic_wechat
        }
        this.contains("android") -> {
            //安卓
            R.mipmap.ic_android
        }
        this.contains("ios") -> {
            //ios
            R.mipmap.ic_ios
        }
        this.contains("h5") -> {
            //h5
            R.mipmap.ic_h5
        }
        else -> {
            null
        }
    }

}


/**
 * 监听键盘
 */
private var isShowKeyboard = true

/**
 * The gap measured when the keyboard last closed, subtracted from the next reported keyboard
 * height.
 */
private var isDismissKeyboardHeight = 0

/**
 * isShowKeyboard starts true, so the first layout with no keyboard fires dismissInvoke and records
 * the resting gap.
 */
fun Activity.getGlobalListener(showInvoke: (Int) -> Unit = {}, dismissInvoke: () -> Unit = {}): ViewTreeObserver.OnGlobalLayoutListener {
    return object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            val rect = Rect()
            window.decorView.getWindowVisibleDisplayFrame(rect)
            // screenHeight 手机屏幕的高度
            val screenHeight = QMUIDisplayHelper.getScreenHeight(this@getGlobalListener)
            // Screen height not covered by the visible frame, e.g. a 2000 screen with a frame from
            // 0 to 1200 gives 800.
            val heightDiff = screenHeight - (rect.bottom - rect.top)
            // 如果一个大于屏幕高度1/3的区域突然变为不可见 几乎可以断定是键盘弹出了
            var isShow = false
            // 800 exceeds 2000 / 3 = 666, so the keyboard counts as open.
            if (heightDiff > screenHeight / 3) {
                //说明键盘被打开了
                isShow = true
            }
            //避免重复刷新
            if (isShowKeyboard == isShow) {
                // Callbacks fire only when the open state changes.
                return
            }
            if (isShow) {
                // E.g. 800 minus a resting gap of 100 reports 700.
                showInvoke.invoke(heightDiff - isDismissKeyboardHeight)
            } else {
                isDismissKeyboardHeight = heightDiff
                dismissInvoke.invoke()
            }
            isShowKeyboard = isShow
        }
    }
}

/**
 * 获取视频缩放数值
 *  left: 视频距离左侧的距离
 *  top: 视频距离上部的距离
 *  right: 视频距离右侧的距离
 *  bottom: 视频距离下部的距离
 */
fun RectF.getMatrixData(context: Context): String {
    val imgMatrixBean = ImgMatrixBean()
    val scaleXToWidth = abs(this.left / (this.right - this.left))
    val scaleYToHeight = abs(this.top / (this.bottom - this.top))
    imgMatrixBean.apply {
        // A rect with left −300 and right 1200 (width 1500) gives rX 0.2; on a 1080-wide screen rW
        // = 1080 / 1500 = 0.72.
        rX = if (scaleXToWidth >= 1) 0F else scaleXToWidth
        // A rect shorter than the screen reports rY 0 and rH 1, meaning no vertical zoom.
        rY = if ((this@getMatrixData.bottom - this@getMatrixData.top) < QMUIDisplayHelper.getScreenHeight(context)) 0F else scaleYToHeight
        rW = if ((this@getMatrixData.right - this@getMatrixData.left) < QMUIDisplayHelper.getScreenWidth(context)) 1F else QMUIDisplayHelper.getScreenWidth(
            context
        ) / (this@getMatrixData.right - this@getMatrixData.left)
        rH = if ((this@getMatrixData.bottom - this@getMatrixData.top) < QMUIDisplayHelper.getScreenHeight(context)) 1F else QMUIDisplayHelper.getScreenHeight(
            context
        ) / (this@getMatrixData.bottom - this@getMatrixData.top)
    }
    return Gson().toJson(imgMatrixBean)
}

/**
 * 实现视图 缩放到指定比例
 */
fun ImageView.setMatrix(matrixBean: ImgMatrixBean?, context: Context) {
    if (matrixBean == null) {
        return
    }
    try {
        //缩放倍数
        val sX = width.toFloat() / (matrixBean.rW * width)
        // These reduce to 1 / rW and 1 / rH, e.g. rW 0.72 gives about 1.389.
        val sY = height.toFloat() / (matrixBean.rH * height)
        scaleX = sX
        scaleY = sX

        // There is no shift when rW ≥ 1 or rX is negative. Otherwise the shift is half the scaled
        // width, minus the scaled offset, minus half the screen width. With 1080 · sX = 1500, that
        // is 750 − 0.2 · 1500 − 540 = −90.
        val tranX: Float = if ((matrixBean.rW >= 1) || matrixBean.rX < 0) {
            0F
        } else {
            width * sX / 2 - matrixBean.rX * width * sX - QMUIDisplayHelper.getScreenWidth(context) / 2
        }
        val tranY: Float = if ((matrixBean.rH >= 1) || matrixBean.rY < 0) {
            0F
        } else {
            height * sY / 2 - matrixBean.rY * height * sY - QMUIDisplayHelper.getScreenHeight(context) / 2
        }
        translationX = tranX
        translationY = tranY
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * 保存加入房间记录
 */
fun Context.saveJoinRoomRecord(roomName: String, liveId: Int, thumbUrl: String) {
    // Keeps rooms most recent first, unique by liveId and capped at 30; an empty list is the
    // default when nothing is stored.
    val joinRoomRecordBeans =
        Hawk.get("key_join_room_recode", arrayListOf<JoinRoomRecordBean>())
    val index = joinRoomRecordBeans.indexOfFirst {
        liveId == it.liveId
    }
    if (index == -1) {
        //如果未存储过 就直接添加在头部
        if (joinRoomRecordBeans.size >= 30) {
            // A full list drops its last entry before the new room goes in front.
            joinRoomRecordBeans.remove(joinRoomRecordBeans.last())
        }
        joinRoomRecordBeans.add(0, JoinRoomRecordBean(roomName, liveId, thumbUrl))
    } else {
        //如果存储过 提出来从头部添加更新名称
        val joinRoomRecordBean = joinRoomRecordBeans[index]
        // An existing room moves to the front with its name and thumbnail updated, so the list
        // size stays the same.
        joinRoomRecordBeans.remove(joinRoomRecordBean)
        joinRoomRecordBean.roomName = roomName
        joinRoomRecordBean.thumbUrl = thumbUrl
        joinRoomRecordBeans.add(
            0,
            joinRoomRecordBean
        )
    }
    Hawk.put("key_join_room_recode", joinRoomRecordBeans)
}
