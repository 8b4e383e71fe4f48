/*
 * Groups image items under one date string, with one checked flag for the group.
 */
package com.talbemex.android.ui.activity.album.bean

import java.io.Serializable

/**
 * 时间类目
 */
class TimeItemBean : Serializable {
    var isChecked: Boolean = false
    var date = ""
    var itemList = arrayListOf<ImageTimeItemBean>()
}
