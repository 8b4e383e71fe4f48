/*
 * Mutable record of one image directory: its path, first image, name, image count and display
 * state.
 */
package com.talbemex.android.ui.activity.album.bean

class ImgFolderBean {
    // 目录
    var dir: String? = null

    // 图片
    var firstImgPath: String? = null

    // 名字
    var name: String? = null

    // 数量
    var count = 0

    var textColor = 0

    var isSelected = false

    /**
     * Output covers only dir, firstImgPath, name and count; textColor and isSelected are left out.
     */
    override fun toString(): String {
        return "ImgFolderBean{" +
                "dir='" + dir + '\'' +
                ", fistImgPath='" + firstImgPath + '\'' +
                ", name='" + name + '\'' +
                ", count=" + count +
                '}'
    }
}
