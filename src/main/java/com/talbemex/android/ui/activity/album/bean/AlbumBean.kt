/*
 * Mutable album record whose nullable fields default to zero or empty string.
 */
package com.talbemex.android.ui.activity.album.bean

class AlbumBean {
    var createdAt: Long? = 0

    var productId: Int? = 0

    var name: String? = ""

    var id: Int? = 0

    var sort: Int? = 0

    var url: String? = ""

}
