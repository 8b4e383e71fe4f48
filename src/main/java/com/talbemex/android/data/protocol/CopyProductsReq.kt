/*
 * Serializable request body that copies each listed source product into the room named by its
 * entry.
 */
package com.talbemex.android.data.protocol

import java.io.Serializable

data class CopyProductsReq(val products: ArrayList<ProductReq>) : Serializable {
    data class ProductReq(var roomId: Int, val sourceProductId: Int) : Serializable
}
