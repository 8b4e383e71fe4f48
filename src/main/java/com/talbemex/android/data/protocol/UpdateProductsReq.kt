/*
 * Request body that pairs each product, by ID, with a sort value.
 */
package com.talbemex.android.data.protocol

data class UpdateProductsReq(val products: ArrayList<ProductReq>) {
    data class ProductReq(val sort: Int, val id: Int)
}
