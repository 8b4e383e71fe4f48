/*
 * Lets the user enter a panorama URL, validates it with checkYunPano and returns the extracted ids
 * to the calling screen as an activity result. On the first visit a one-time clipboard prompt is
 * shown, remembered through a Hawk flag. Every time the screen is destroyed it calls
 * clearClipboardText.
 */
package com.talbemex.android.ui.activity.product

import android.app.Activity
import android.content.Intent
import com.orhanobut.hawk.Hawk
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.clearClipboardText
import com.talbemex.android.baselib.ext.showOneActionDialog
import com.talbemex.android.baselib.ui.activity.BaseActivity
import com.talbemex.android.ext.checkYunPano
import com.qmuiteam.qmui.kotlin.onClick
import kotlinx.android.synthetic.main.activity_add_pano_url.*

class AddPanoUrlActivity : BaseActivity() {

    override fun getPageName(): String {
        return getString(R.string.add_pano_url_name)
    }

    override fun getUi(): Int {
        return R.layout.activity_add_pano_url
    }

    override fun initData() {
        // The flag defaults to false, so the prompt appears only until it is set to true right
        // after the dialog, and Hawk keeps that across launches.
        val isClipboard = Hawk.get<Boolean>("key_clipboard", false)
        if (!isClipboard) {
            val title = getString(R.string.clipboard_prompt_title)
            val message = getString(R.string.clipboard_prompt_message)
            showOneActionDialog(title, message)
            Hawk.put("key_clipboard", true)
        }
    }


    override fun initListener() {
        top_bar_layout?.setBackClickListener {
            finish()
        }

        add_btn?.onClick {
            // isNullOrBlank also catches a missing edit view, because url_edit?.text is null then.
            if (url_edit?.text.isNullOrBlank()) {
                showOneActionDialog(
                    getString(R.string.add_pano_url_dialog_empty_title),
                    getString(R.string.add_pano_url_dialog_empty_message)
                )
            } else {
                val ids = url_edit?.text.toString().checkYunPano()
                // A blank id string means the text was rejected, which gets its own dialog apart
                // from empty input.
                if (ids.isBlank()) {
                    showOneActionDialog(
                        getString(R.string.add_pano_url_dialog_url_error_title),
                        getString(R.string.add_pano_url_dialog_url_error_message)
                    )
                } else {
                    val intent = Intent()
                    // The caller reads the ids from "add_pano_pids" with RESULT_OK, while the top
                    // bar back button finishes without setting any result.
                    intent.putExtra("add_pano_pids", ids)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        clearClipboardText(this)
    }
}
