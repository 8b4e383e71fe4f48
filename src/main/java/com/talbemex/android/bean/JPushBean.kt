/*
 * Push message pairing an action with a Serializable Extra holding room id, title, link, image URL
 * and description.
 */
package com.talbemex.android.bean

import java.io.Serializable

data class JPushBean(
    val action: String,
    val extra: Extra
) : Serializable {
    data class Extra(
        val roomId: Int,
        val title: String,
        val link: String,
        val imageUrl: String,
        val description: String,
    ) : Serializable
}
