/*
 * Small Android helpers for showing and hiding the keyboard through QMUI, testing whether a touch
 * falls inside a view, checking and requesting runtime permissions, and reading the installed
 * version code. The two hit tests use different coordinate systems. isShouldHideInput compares
 * event.x and event.y with the view's window location, while isTouchPointInView compares rawX and
 * rawY with its screen location.
 */
package com.talbemex.android.baselib.ext

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import com.talbemex.android.baselib.widget.EditView
import com.qmuiteam.qmui.util.QMUIKeyboardHelper

fun EditText.showKeyboard() {
    QMUIKeyboardHelper.showKeyboard(this, true)
}

fun View.hideKeyboard() {
    QMUIKeyboardHelper.hideKeyboard(
            this
    )
}

/**
 * 点击外部隐藏输入法
 */
fun View?.isShouldHideInput(event: MotionEvent): Boolean {
    // Null and any view that is not an EditText return false, so the keyboard is only dismissed
    // when an edit field has focus.
    if (this != null && this is EditText) {
        val location = intArrayOf(0, 0)
        // When the EditText sits three parents deep inside an EditView, that wrapper's position
        // and size are used instead, so taps on the rest of the wrapper still count as inside.
        val leftTop = if (this.parent.parent.parent is EditView) {
            (this.parent.parent.parent as EditView).getLocationInWindow(location)
            (this.parent.parent.parent as EditView)
        } else {
            this.getLocationInWindow(location)
            null
        }
        val left = location[0]
        val top = location[1]
        // Example: the wrapper's top is 100 and its height is 60, so bottom is 160.
        val bottom = if (leftTop == null) top + this.height else top + leftTop.height
        val right = if (leftTop == null) left + this.width else left + leftTop.width

        // The comparisons are strict, so a touch exactly on an edge counts as outside and returns
        // true.
        return !(event.x > left && event.x < right
                && event.y > top && event.y < bottom)
    }
    return false
}

/**
 * 判断点击是否在视图内
 */
fun View?.isTouchPointInView(ev: MotionEvent): Boolean {
    if (this == null) {
        return false
    }
    val location = IntArray(2)
    // Screen location is paired with rawX and rawY, and the edges are inclusive. With left 10 and
    // measured width 100, x from 10 to 110 is inside.
    this.getLocationOnScreen(location)
    val left = location[0]
    val top = location[1]
    val right = left + this.measuredWidth
    val bottom = top + this.measuredHeight
    val x = ev.rawX.toInt()
    val y = ev.rawY.toInt()
    if (y >= top && y <= bottom && x >= left && x <= right) {
        return true
    }
    return false
}

// 是否获取权限
fun Activity.hasPermissions(permissions: Array<String>): Boolean {
    // Below API 23, permissions are granted at install time, so the check always passes.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        return true
    }
    for (permission in permissions) {
        // Returns false at the first permission not granted; an empty array returns true.
        if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            return false
        }
    }
    return true
}

// 请求权限
fun Activity.requestPermission(permissions: Array<String>, requestCode: Int) {
    ActivityCompat.requestPermissions(this, permissions, requestCode)
}

fun Fragment.requestPermission(permissions: Array<String>, requestCode: Int) {
    // Uses the Fragment's own request, so the result is delivered to the fragment's
    // onRequestPermissionsResult.
    requestPermissions(permissions, requestCode)
}

/**
 * 已安装版本号，检查更新时与服务端版本比较
 */
fun Context.versionCode(): Int = packageManager.getPackageInfo(packageName, 0).versionCode
