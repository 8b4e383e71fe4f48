/*
 * Serializable share data; only url has no default, so callers must supply it.
 */
package com.talbemex.android.bean

import java.io.Serializable

data class UmShareBean constructor(
    var title: String = "",
    val url: String,
    var imageUrl: String = "",
    val description: String = ""
):Serializable
