/*
 * Collects a phone number, checks it, and asks PhoneBindPresenter to send an SMS code. When the
 * code is sent, it opens PhoneBindLoginFragment with the number and the WeChat values. The
 * presenter gets its request data through this view's getters (getMobile, getAction, getIsChina).
 * It reports progress and failures back through the loading and error callbacks, which use a tip
 * dialog and a single error line.
 */
package com.talbemex.android.ui.fragment.login

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.createLoadingTip
import com.talbemex.android.baselib.ui.fragment.BaseMvpFragment
import com.talbemex.android.baselib.widget.EditView
import com.talbemex.android.ext.getRegexValue
import com.talbemex.android.ext.isChinaMobile
import com.talbemex.android.ext.updateSubmitButtonEnabled
import com.talbemex.android.presenter.login.PhoneBindPresenter
import com.talbemex.android.presenter.login.view.IPhoneBindView
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import kotlinx.android.synthetic.main.fragment_phone_bind.*

/**
 *
 * 验证手机号 - 验证码 - 绑定
 *
 */
class PhoneBindFragment() : BaseMvpFragment<PhoneBindPresenter>(), IPhoneBindView {

    // The WeChat values go into the arguments, so a page the system re-creates still has them.
    // A call without values picks the empty constructor, which sets no arguments; the getters
    // then give the defaults.
    constructor(unionid: String = "", wxName: String = "", wxIsNew: Boolean = false) : this() {
        arguments = bundleOf("key_union_id" to unionid, "key_wx_name" to wxName, "key_wx_is_new" to wxIsNew)
    }

    // These are read from the arguments on every access, so missing arguments or a missing key
    // give an empty string.
    private val mUnionid get() = arguments?.getString("key_union_id").orEmpty()
    private val mWxName get() = arguments?.getString("key_wx_name").orEmpty()
    // getBoolean gives false for an absent key, and the == true comparison turns a null Bundle
    // into false as well.
    private val mWxIsNew get() = arguments?.getBoolean("key_wx_is_new") == true

    // This is assigned in initView, so showLoading or hideLoading called before initView would
    // throw an UninitializedPropertyAccessException.
    private lateinit var mLoadingView: QMUITipDialog

    override fun getPageName(): String = getString(R.string.phone_bind_name)

    override fun initPresenter() {
        mPresenter = PhoneBindPresenter()
        // The presenter keeps this reference so it can call back into sendSmsCodeSuccess and the
        // loading and error methods.
        mPresenter.mView = this
    }

    override fun getUi(): Int {
        return R.layout.fragment_phone_bind
    }

    override fun initView() {
        initSubmitButton()
        initLoadingView()
    }

    private fun initSubmitButton() {
        // The send button is enabled only while the number field is non-empty; the format is not
        // checked until the button is tapped.
        checkLoginButtonEnabled()
    }

    private fun initLoadingView() {
        mLoadingView = mContext.createLoadingTip()
    }

    override fun initListener() {
        close_img?.onClick {
            onBackPressedSupport()
        }

        phone_number_edit?.setTextChangedListener(object : EditView.TextChangedListener {
            override fun afterTextChanged(text: String) {
                // Each edit clears any stale error and recomputes whether the button is enabled.
                hideErrorText()
                initSubmitButton()
            }
        })

        send_btn?.onClick {
            phone_number_edit?.hideKeyboard()
            // sendSms runs only when the number passes isChinaMobile; otherwise the field is
            // flagged and no request is made.
            if (updatePhoneNumberEtFrame()) {
                mPresenter.sendSms()
            }
        }
    }

    override fun sendSmsCodeSuccess() {
        // The number is read from the field again at callback time, so it reflects whatever the
        // field holds now.
        start(PhoneBindLoginFragment(getMobile(), mUnionid, mWxName, mWxIsNew))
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

    override fun getMobile(): String {
        return phone_number_edit.text.getRegexValue()
    }

    override fun getAction(): Int {
        // The presenter gets this fixed value for every request.
        return 1
    }

    override fun getIsChina(): Int {
        return 1
    }

    // Validates the entered number; marks the field and shows an error when it is not a valid mobile number
    private fun updatePhoneNumberEtFrame(): Boolean {
        var isShowPhoneFrame = false
        if (phone_number_edit.text.isChinaMobile()) {
            isShowPhoneFrame = true
        } else {
            phone_number_edit?.showError()
            showErrorText(getString(R.string.phone_number_error_text))
        }
        return isShowPhoneFrame
    }

    private fun checkLoginButtonEnabled() {
        val enabled = phone_number_edit.text.isNotEmpty()
        send_btn?.updateSubmitButtonEnabled(enabled)
    }

    private fun hideErrorText() {
        // Making the view invisible rather than gone keeps its layout space, so the form does not
        // shift when the error hides.
        if (error_text?.isVisible == true) error_text?.isInvisible = true
    }

    private fun showErrorText(failedMsg: String) {
        error_text?.text = failedMsg
        error_text?.isVisible = true
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // The keyboard opens only after the enter animation has finished.
        phone_number_edit?.showKeyboard()
    }

    override fun onBackPressedSupport(): Boolean {
        phone_number_edit?.hideKeyboard()
        pop()
        // Returning true consumes the back event after the keyboard is hidden and the page is
        // popped.
        return true
    }

}
