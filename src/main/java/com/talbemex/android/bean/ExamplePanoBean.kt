/*
 * Pairs a name with a mutable ArrayList of products, whose entries can change though the reference
 * stays fixed.
 */
package com.talbemex.android.bean

data class ExamplePanoBean(
    val name: String,
    val products: ArrayList<ProductBean>
) {
    /**
     * Only panoTypeName can be reassigned, and it and thumbUrl alone accept null.
     */
    data class ProductBean(
        val createdAt: Long,
        val dataHash: String,
        val name: String,
        val updateAt: Long,
        val id: Int,
        val sort: Int,
        val type: Int,
        val thumbUrl: String?,
        val author: String,
        var panoTypeName: String?
    )
}
