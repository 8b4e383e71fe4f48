/*
 * Lets the user edit a nickname that arrives in the "nickName" intent extra, checks it, and
 * submits it through AccountSettingPresenter. initPresenter connects the presenter to this
 * activity, initView fills the input and builds the loading dialog, and initListener validates the
 * text on each button click. The presenter answers through the IAccountSettingView callbacks:
 * showLoading and hideLoading wrap the request, and changNickNameSuccess saves the new name into
 * the stored user and finishes with RESULT_OK and the trimmed name.
 */
package com.talbemex.android.ui.activity.set

import android.app.Activity
import android.content.Intent
import android.util.Log

import com.talbemex.android.R
import com.talbemex.android.baselib.ext.createLoadingTip
import com.talbemex.android.baselib.ext.showFailedTip
import com.talbemex.android.baselib.ui.activity.BaseMvpActivity
import com.talbemex.android.baselib.widget.EditView
import com.talbemex.android.bean.CheckForUpdateResult
import com.talbemex.android.event.LoginFailureEvent
import com.talbemex.android.presenter.set.AccountSettingPresenter
import com.talbemex.android.presenter.set.view.IAccountSettingView
import com.talbemex.android.util.UserUtil
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import kotlinx.android.synthetic.main.activity_nick_name.*

import org.greenrobot.eventbus.EventBus

/**
 * 昵称
 */
class NickNameActivity : BaseMvpActivity<AccountSettingPresenter>(), IAccountSettingView {

    override fun getPageName(): String {
        return javaClass.simpleName
    }

    override fun getUi(): Int {
        return R.layout.activity_nick_name
    }

    /**
     * 昵称
     */
    var nickName: String? = null

    /**
     * Built only in initView; showLoading and hideLoading touch this lateinit field, so they must
     * not run before initView.
     */
    private lateinit var mLoadingView: QMUITipDialog

    override fun initPresenter() {
        mPresenter = AccountSettingPresenter()
        // The presenter reports back to this activity through mView, which is how the callbacks
        // below get called.
        mPresenter.mView = this
    }

    override fun initView() {
        super.initView()
        // Null when the caller passes no extra, and the input then starts empty.
        this.nickName = intent.getStringExtra("nickName")
        if (this.nickName != null) {
            et_nickName.setText(this.nickName!!)
        }
        mLoadingView = createLoadingTip()
    }

    override fun initListener() {
        super.initListener()
        top_bar_layout?.setBackClickListener { finish() }
        btn_loadNickName.onClick {
            // Blank covers both empty and whitespace-only input, so "   " is rejected here.
            if (et_nickName.text.isNullOrBlank()) {
                // 没有输入昵称
                et_nickName.showError()
                tv_error.text = "请输入昵称"
            } else {
                // The length counts the untrimmed text, so " abcdefghij" (11 characters) is
                // rejected even though it would be 10 after trimming.
                if (et_nickName.text.length > 10) {
                    // 超出字数限制
                    et_nickName?.showError()
                    tv_error.text = "昵称字数超出限制，请控制在10个字以内"
                } else {
                    tv_error.text = ""
                    // Only trimmed text reaches the presenter, which matches what
                    // changNickNameSuccess later stores.
                    mPresenter.changNickName(et_nickName.text.trim().toString())
                }
            }
        }
        et_nickName?.setTextChangedListener(object : EditView.TextChangedListener {
            override fun afterTextChanged(text: String) {
                // 输入变化时清除错误消息
                tv_error.text = ""
            }
        })
        tv_empty.onClick {
            QMUIKeyboardHelper.hideKeyboard(et_nickName)
        }
    }

    /**
     * The name is read again from the input rather than from nickName, and result is only logged.
     */
    override fun changNickNameSuccess(result: Any) {
        Log.e("修改昵称成功", result.toString())
        val intent = Intent()
        // The caller gets the new name under the same "nickName" key that initView reads.
        intent.putExtra("nickName", et_nickName.text.trim().toString())
        val user = UserUtil.getUser()
        user.nickname = et_nickName.text.trim().toString()
        // The save callback is empty, so the result is set and the activity finishes without
        // waiting for the save.
        UserUtil.saveUserGetResult(user) {}
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun loginOutSuccess() {
    }

    override fun showLoading() {
        mLoadingView.show()
    }

    override fun hideLoading() {
        mLoadingView.dismiss()
    }

    override fun showFailedMsg(failedMsg: String) {
        showFailedTip(failedMsg)
    }

    override fun errorHandling() {
        showFailedMsg(getString(R.string.text_load_data_error))
    }

    override fun noNetHandling() {
        showFailedMsg(getString(R.string.text_net_work_error))
    }

    override fun loginFailure() {
        // Reports the failed login as a LoginFailureEvent posted on the default EventBus.
        EventBus.getDefault().post(LoginFailureEvent())
    }

    override fun checkForUpdateAppSuccess(checkForUpdateResult: CheckForUpdateResult) {
    }

    override fun uploadAvaterSuccess(result: Any) {
    }
}
