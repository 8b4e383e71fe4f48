/*
 * Builds the ProductBinder for the product list and wires its three callbacks to the activity:
 * opening an item, confirming a pano refresh and starting a drag. Panorama items open
 * PanoPreviewActivity. Other items open AlbumListActivity after the room and album ids are stored
 * in Hawk. The refresh callback calls the presenter only after the user confirms, and the drag
 * callback passes the holder to mItemTouchHelper, so that helper must be set before any drag
 * starts.
 */
package com.talbemex.android.ui.activity.product

import com.orhanobut.hawk.Hawk
import com.talbemex.android.R
import com.talbemex.android.baselib.common.Constants
import com.talbemex.android.baselib.ext.showTwoActionDialog
import com.talbemex.android.baselib.widget.TopbarView
import com.talbemex.android.enums.EnumProductType
import com.talbemex.android.ui.activity.album.activity.AlbumListActivity
import com.talbemex.android.ui.multitype.product.ProductBinder
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class ProductBinderFactory(private val activity: ProductContentActivity) : () -> ProductBinder {

    override fun invoke(): ProductBinder {
        // The value is read once, when the binder is built, so a later change to isLiveOpen does
        // not reach this binder.
        val showCheck = activity.isLiveOpen
        return ProductBinder(
            showCheck,
            {
                if (it.type == EnumProductType.TYPE_PANO.type) {
                    // The top bar's right text picks the mode. While it shows the edit label, the
                    // preview opens without a result. Otherwise the preview opens for a result
                    // under request code 3, with a checkbox, the item's checked state and its id.
                    if (activity.findViewById<TopbarView>(R.id.top_bar_layout)?.getRightText() ==
                        activity.getString(R.string.text_edit)
                    ) {
                        activity.startActivity<PanoPreviewActivity>(
                            "key_pano_data" to it.pano
                        )
                    } else {
                        activity.startActivityForResult<PanoPreviewActivity>(
                            3,
                            "key_pano_data" to it.pano,
                            "key_is_show_check_box" to true,
                            "key_is_checked" to it.isChecked,
                            "key_product_id" to it.id
                        )
                    }
                } else {
                    activity.startActivity<AlbumListActivity>(
                        "productBean" to it,
                        "type" to 0
                    )
                    // startActivity returns before the new screen is created, so the global flag
                    // and the Hawk room and album ids are written before AlbumListActivity runs.
                    Constants.IS_CREAT_ALBUM = false
                    Hawk.put("key_room_id", activity.mRoom.id)
                    Hawk.put(
                        "key_album_id", it.id
                    )
                }
            },
            { position, dataId ->
                activity.showTwoActionDialog(
                    title = activity.getString(R.string.product_content_dialog_refresh_pano_title),
                    message = activity.getString(R.string.product_content_dialog_refresh_pano_message),
                    positiveText = activity.getString(R.string.product_content_dialog_reacquire),
                    onConfirmListener = {
                        activity.mPresenter.refreshPano(dataId, position)
                    }
                )
            },
            { holder ->
                activity.mItemTouchHelper.startDrag(holder)
            }
        )
    }
}

/**
 * 内容列表的binder
 */
internal fun createProductBinder(activity: ProductContentActivity): ProductBinder = ProductBinderFactory(activity)()
