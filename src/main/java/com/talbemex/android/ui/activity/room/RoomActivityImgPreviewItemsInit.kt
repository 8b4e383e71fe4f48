/*
 * Supplies the starting preview asset list: each call returns a new, empty, mutable ArrayList.
 */
package com.talbemex.android.ui.activity.room

import com.talbemex.android.bean.AssetBean

import java.util.ArrayList

/**
 * 初始化图片预览数据
 */
object RoomActivityImgPreviewItemsInit : () -> ArrayList<AssetBean> {
    override fun invoke(): ArrayList<AssetBean> {
        return arrayListOf()
    }
}
