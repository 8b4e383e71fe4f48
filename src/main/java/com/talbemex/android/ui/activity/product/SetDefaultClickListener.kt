/*
 * Handles a set-default tap by gathering the checked products and requiring exactly one of them.
 * It shows a prompt when none or more than one are checked. With exactly one checked, it asks for
 * confirmation and then calls the presenter's editRoom with that product's id and the room id.
 */
package com.talbemex.android.ui.activity.product

import android.view.View
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.showOneActionDialog
import com.talbemex.android.baselib.ext.showTwoActionDialog
import com.talbemex.android.bean.ProductBean

class SetDefaultClickListener(
    private val activity: ProductContentActivity
) : (View) -> Unit {

    override fun invoke(view: View) {
        val checkProducts = mutableListOf<ProductBean>()
        activity.mItems.forEach {
            if (it.isChecked) checkProducts.add(it)
        }

        if (checkProducts.isEmpty()) {
            activity.showOneActionDialog(
                activity.getString(R.string.product_content_dialog_default_empty_prompt)
            )
        } else if (checkProducts.size > 1) {
            activity.showOneActionDialog(
                activity.getString(R.string.product_content_dialog_default_more_one_title),
                activity.getString(R.string.product_content_dialog_default_more_one_message)
            )
        } else {
            // The action uses checkProducts as captured at the tap, so index 0 is always the one
            // product that was checked then.
            activity.showTwoActionDialog(
                activity.getString(R.string.product_content_dialog_default_title),
                activity.getString(R.string.product_content_dialog_default_message),
                dialogActionText = activity.getString(R.string.product_content_dialog_set_default),
                action = {
                    activity.mPresenter.editRoom(
                        checkProducts[0].id,
                        activity.mRoom.id
                    )
                }
            )
        }
    }
}
