/*
 * Serves as the launch screen and as the entry point for view intents. A view intent carrying a
 * liveId goes to the room-joining screen, unless a room or playback screen is already on the
 * activity stack. A normal launch first requires privacy-policy consent. Consent is stored in Hawk
 * under key_privacy_policy, so the dialog appears until the user agrees once. After that, onCreate
 * goes through initLoad straight to startToAct, which opens MainActivity after a one-second delay
 * and closes this screen.
 */
package com.talbemex.android.ui.activity.main

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import com.orhanobut.hawk.Hawk
import com.talbemex.android.R
import com.talbemex.android.baselib.base.AppManager
import com.talbemex.android.baselib.common.Constants
import com.talbemex.android.baselib.ext.showOneActionDialog
import com.talbemex.android.baselib.ext.showTwoActionCustomDialog
import com.talbemex.android.baselib.ui.activity.BaseActivity
import com.talbemex.android.bean.UmShareBean
import com.talbemex.android.ext.startWebAct
import com.talbemex.android.ui.activity.room.JoinRoomActivity
import com.talbemex.android.ui.activity.room.LivePlaybackActivity
import com.talbemex.android.ui.activity.room.RoomActivity

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

/**
 * 欢迎页面
 *
 */
class LogoActivity : BaseActivity() {
    override fun getUi(): Int {
        return R.layout.activity_logo
    }

    override fun getPageName(): String {
        return getString(R.string.logo_name)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Deep-link launch: liveId is null if the URI or its parameter is absent, and it is passed
        // on unchanged.
        if (intent.action == Intent.ACTION_VIEW) {
            val uri = intent.data
            val liveId = uri?.getQueryParameter("liveId")
            // Joining is refused while any RoomActivity or LivePlaybackActivity exists anywhere in
            // the stack, and the dialog's action closes this screen.
            if (AppManager.getInstance().activityStack.any { activity ->
                    activity::class.java == RoomActivity::class.java ||
                            activity::class.java == LivePlaybackActivity::class.java
                }) {
                showOneActionDialog(getString(R.string.logo_dialog_cannot_join_room)) {
                    finish()
                }
            } else {
                // MainActivity is started first, so it sits beneath JoinRoomActivity and remains
                // when the user backs out of joining.
                startActivity<MainActivity>()
                startActivity<JoinRoomActivity>("key_live_id" to liveId)
                finish()
            }
        } else {
            // When this activity is launched into an existing task, it closes instead of
            // restarting the app flow.
            if (!isTaskRoot) {
                finish()
                return
            }
            initLoad()
        }
    }

    private fun initLoad() {
        // Both checks must pass, so a stored false still shows the dialog.
        if (Hawk.contains("key_privacy_policy") && Hawk.get("key_privacy_policy", false)) {
            startToAct()
        } else {
            showDialog()
        }
    }

    private fun showDialog() {
        val content = getString(R.string.logo_dialog_policy_agreement_message)
        val spannableString = SpannableString(content)
        //可点击的文字
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                startWebAct(UmShareBean(getString(R.string.user_agreement), Constants.URL_AGREEMENT_ARTICLE))
            }
        }, content.indexOf("《熊猫带看用户协议》"), content.indexOf("《熊猫带看用户协议》") + 10, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                startWebAct(UmShareBean(getString(R.string.privacy_policy), Constants.URL_PRIVACY_POLICY_ARTICLE))
            }
        }, content.indexOf("《隐私政策》"), content.indexOf("《隐私政策》") + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        val textView = TextView(this)
        textView.text = spannableString
        textView.textSize = 12f
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.setPadding(dip(24), dip(10), dip(24), 0)
        // Declining or cancelling finishes this screen without saving anything, while agreeing
        // saves true so later launches skip the dialog.
        showTwoActionCustomDialog(getString(R.string.logo_dialog_policy_agreement_title), negativeText = getString(R.string.logo_dialog_disagree), positiveText = getString(R.string.text_agree), customView = textView, onCancelListener = { finish() }) {
            Hawk.put("key_privacy_policy", true)
            startToAct()
        }
    }

    private fun startToAct() {
        // Keeps the welcome screen visible for 1000 ms before MainActivity replaces it.
        Handler().postDelayed({
            startActivity<MainActivity>()
            finish()
        }, 1000)
    }
}
