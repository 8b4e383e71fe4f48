/*
 * Sets the activity's creatRoomRequestCode to 4, then calls addPano with the stored pids.
 */
package com.talbemex.android.ui.activity.product

class CheckClipboardAction(
    private val pids: String,
    private val activity: ProductContentActivity
) : () -> Unit {

    override fun invoke() {
        activity.creatRoomRequestCode = 4
        activity.addPano(pids)
    }
}
