/*
 * Handles a delete tap by collecting the checked items in mItems and setting aside the room's
 * default product. It then takes one of three paths: warn about the default product and delete the
 * rest, say that nothing is selected, or ask for confirmation before deleting. In every path that
 * deletes, the ids go to the presenter as one comma-joined string.
 */
package com.talbemex.android.ui.activity.product

import android.view.View
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.showOneActionDialog
import com.talbemex.android.baselib.ext.showTwoActionDialog
import com.talbemex.android.bean.ProductBean

class DeleteClickListener(
    private val activity: ProductContentActivity
) : (View) -> Unit {

    override fun invoke(view: View) {
        var isDefault = false
        val checkProducts = mutableListOf<ProductBean>()
        activity.mItems.forEach {
            if (it.isChecked) {
                val id = it.id
                // A checked item whose id matches the default product only sets the flag and is
                // kept out of checkProducts, so it is never sent for deletion.
                if (activity.mRoom.defaultProduct != null
                    && id == activity.mRoom.defaultProduct!!.id
                ) {
                    isDefault = true
                } else {
                    checkProducts.add(it)
                }
            }
        }

        if (isDefault) {
            // The default product is kept; the other checked products are deleted without confirmation
            activity.showOneActionDialog(
                title = activity.getString(R.string.product_content_dialog_default_cannot_delete),
                message = activity.getString(R.string.product_content_dialog_default_cannot_delete_message)
            )
            val productIds = StringBuilder()
            checkProducts.forEach {
                productIds.append(it.id).append(",")
            }
            // Trims the trailing comma, so ids 5 and 9 give "5,9," and then "5,9".
            if (productIds.lastOrNull()?.toString() == ",") productIds.deleteCharAt(productIds.lastIndex)
            // This is empty when the default product was the only checked item, and then nothing
            // is deleted.
            if (productIds.isNotEmpty()) {
                activity.mPresenter.deleteProducts(productIds.toString(), false)
            }
        } else if (checkProducts.isEmpty()) {
            activity.showOneActionDialog(
                activity.getString(R.string.dialog_delete_empty_prompt)
            )
        } else {
            // Deletion waits for the dialog action, which uses the checkProducts list captured at
            // the time of the tap.
            activity.showTwoActionDialog(
                title = activity.getString(R.string.dialog_delete_title),
                message = activity.getString(R.string.dialog_delete_message),
                dialogActionText = activity.getString(R.string.text_delete),
                action = {
                    val productIds = StringBuilder()
                    checkProducts.forEach {
                        productIds.append(it.id).append(",")
                    }
                    if (productIds.lastOrNull()?.toString() == ",") productIds.deleteCharAt(
                        productIds.lastIndex
                    )
                    activity.mPresenter.deleteProducts(productIds.toString())
                }
            )
        }
    }
}
