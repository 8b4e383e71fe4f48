/*
 * A sign-up page that collects a phone number and asks its presenter to send an SMS code. Typing
 * clears any shown error and enables the send button only while the field is non-empty. Tapping
 * send hides the keyboard, checks the number with isChinaMobile, and calls sendSms only when that
 * check passes. The presenter's ISignUpView callbacks toggle the loading dialog or put a message
 * in error_text. On sendCodeSuccess the page opens SignUpLoginFragment with the nickname, the
 * typed number and the union id.
 */
package com.talbemex.android.ui.fragment.login

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.createLoadingTip
import com.talbemex.android.baselib.ui.fragment.BaseMvpFragment
import com.talbemex.android.baselib.widget.EditView
import com.talbemex.android.ext.getRegexValue
import com.talbemex.android.ext.isChinaMobile
import com.talbemex.android.ext.updateSubmitButtonEnabled
import com.talbemex.android.presenter.login.SignUpPresenter
import com.talbemex.android.presenter.login.view.ISignUpView
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import kotlinx.android.synthetic.main.fragment_sign_up.*

/**
 * 注册
 */
class SignUpFragment() : BaseMvpFragment<SignUpPresenter>(), ISignUpView {

    // The values go into the arguments, so a page the system re-creates still has them.
    constructor(nickname: String, unionId: String) : this() {
        arguments = bundleOf("key_nickname" to nickname, "key_union_id" to unionId)
    }

    // Both getters read the arguments on every access. They throw if the no-arg constructor was
    // used without arguments, because requireArguments throws and !! fails on a missing key.
    private val nickname get() = requireArguments().getString("key_nickname")!!
    private val mUnionId get() = requireArguments().getString("key_union_id")!!

    // 加载模块
    private lateinit var mLoadingView: QMUITipDialog

    override fun getPageName(): String = getString(R.string.sign_up_name)

    override fun getUi(): Int
        = R.layout.fragment_sign_up

    // mView is set here so the presenter's callbacks reach this page.
    override fun initPresenter() {
        mPresenter = SignUpPresenter()
        mPresenter.mView = this
    }

    override fun initView() {
        initSubmitButton()
        initLoadingView()
    }

    private fun initSubmitButton() {
        checkLoginButtonEnabled()
    }

    private fun initLoadingView() {
        // The dialog is assigned in initView. Calling showLoading or hideLoading before initView
        // would throw, because the field is lateinit.
        mLoadingView = mContext.createLoadingTip()
    }

    override fun initListener() {
        close_img?.onClick {
            onBackPressedSupport()
        }

        phone_number_edit?.setTextChangedListener(object : EditView.TextChangedListener {
            override fun afterTextChanged(text: String) {
                hideErrorText()
                initSubmitButton()
            }
        })

        send_btn?.onClick {
            phone_number_edit?.hideKeyboard()
            // If the check fails, the field shows its error state and a message, and no SMS is
            // sent.
            if (updatePhoneNumberEtFrame()) {
                mPresenter.sendSms()
            }
        }
    }

    override fun showLoading() {
        hideErrorText()
        mLoadingView.show()
    }

    override fun hideLoading() {
        mLoadingView.dismiss()
    }

    override fun showFailedMsg(failedMsg: String) {
        showErrorText(failedMsg)
    }

    override fun errorHandling() {
        showErrorText(getString(R.string.text_load_data_error))
    }

    override fun noNetHandling() {
        showErrorText(getString(R.string.text_net_work_error))
    }


    override fun sendCodeSuccess() {
        // This passes the raw typed text, while mobile runs the text through getRegexValue, so the
        // two values can differ.
        start(SignUpLoginFragment(nickname, phone_number_edit.getText(), mUnionId))
    }

    // The value is filtered through getRegexValue. The format check and the next page both use the
    // unfiltered text.
    override val mobile: String get() {
        return phone_number_edit.getText().getRegexValue()
    }

    private fun updatePhoneNumberEtFrame(): Boolean {
        var result = false
        if (phone_number_edit.getText().isChinaMobile()) {
            result = true
        } else {
            phone_number_edit?.showError()
            showErrorText(getString(R.string.phone_number_error_text))
        }
        return result
    }


    private fun checkLoginButtonEnabled() {
        // Only emptiness decides whether the button is enabled; the number's format is checked
        // later, when send is tapped.
        val enabled = phone_number_edit.getText().isNotEmpty()
        send_btn?.let { it.updateSubmitButtonEnabled(enabled) }
    }

    private fun hideErrorText() {
        if (error_text?.visibility == View.VISIBLE) {
            // INVISIBLE rather than GONE keeps the text's space, so the layout does not shift when
            // errors appear or clear.
            error_text?.visibility = View.INVISIBLE
        }
    }

    private fun showErrorText(failedMsg: String) {
        error_text?.text = failedMsg
        error_text?.visibility = View.VISIBLE
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // The keyboard opens only after the enter animation ends.
        phone_number_edit?.showKeyboard()
    }

    override fun onBackPressedSupport(): Boolean {
        phone_number_edit?.hideKeyboard()
        // Returning true marks the back press as handled after the page is popped.
        pop()
        return true
    }

}
