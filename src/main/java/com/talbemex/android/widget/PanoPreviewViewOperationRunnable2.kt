/*
 * Supplies a Runnable that shows and redraws the operation center and operation images. In mix
 * mode it also sends the listener a prompt, turns off user control on the pano view and reports
 * false through the listener.
 */
package com.talbemex.android.widget

import android.view.View
import com.talbemex.android.R
import com.talbemex.android.baselib.widget.PanoView
import com.talbemex.android.enums.PanoOperationMode

class PanoPreviewViewOperationRunnable2(private val view: PanoPreviewView) : () -> Runnable {
    override fun invoke(): Runnable {
        return Runnable {
            view.mOperationCenterImg.visibility = View.VISIBLE
            view.mOperationCenterImg.invalidate()
            view.mOperationImg.visibility = View.VISIBLE
            view.mOperationImg.invalidate()
            // The mode is kept as a string, so it is compared with the enum value's toString.
            if (view.mOperationMode == PanoOperationMode.MIX_MODE.toString()) {
                view.mListener?.mixOperationPromptCallback("摇杆模式")
                view.mView.findViewById<PanoView>(R.id.pano_view)
                        ?.krpSetUserControl(false)
                view.mListener?.krpSetUserControlCallback(false)
            }
        }
    }

}
