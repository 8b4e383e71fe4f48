/*
 * Collects a phone number to start password recovery, acting as the view of a
 * FindPasswordPresenter. initPresenter links the presenter to this fragment. The presenter reads
 * the number through getMobile and reports back through the loading, failure and sendCodeSuccess
 * callbacks. The send button is enabled whenever the field is non-empty, but a request goes out
 * only after isChinaMobile accepts the text. Otherwise the field shows its error state and a
 * message appears in error_text, which any later edit hides again. On success the page moves on to
 * ResetPasswordFragment.
 */
package com.talbemex.android.ui.fragment.login

import android.os.Bundle
import android.view.View
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.createLoadingTip
import com.talbemex.android.baselib.ui.fragment.BaseMvpFragment
import com.talbemex.android.baselib.widget.EditView
import com.talbemex.android.ext.getRegexValue
import com.talbemex.android.ext.isChinaMobile
import com.talbemex.android.ext.updateSubmitButtonEnabled
import com.talbemex.android.presenter.login.FindPasswordPresenter
import com.talbemex.android.presenter.login.view.IFindPasswordView
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import kotlinx.android.synthetic.main.fragment_find_password.*

class FindPasswordFragment : BaseMvpFragment<FindPasswordPresenter>(), IFindPasswordView {

    // Created in initView; the presenter callbacks that show or dismiss it need initView to have
    // run first.
    private lateinit var mLoadingView: QMUITipDialog

    override fun getUi(): Int {
        return R.layout.fragment_find_password
    }

    override fun getPageName(): String {
        return getString(R.string.find_password_name)
    }

    override fun initPresenter() {
        mPresenter = FindPasswordPresenter()
        mPresenter.mView = this
    }

    override fun initView() {
        initSubmitButton()
        initLoadingView()
    }

    private fun initSubmitButton() {
        // This runs again on each edit, so the button state follows whether the field is empty.
        checkLoginButtonEnabled()
    }

    private fun initLoadingView() {
        mLoadingView = mContext.createLoadingTip()
    }

    override fun initListener() {
        close_img?.onClick {
            onBackPressedSupport()
        }

        phone_number_edit?.setTextChangedListener(object: EditView.TextChangedListener{
            override fun afterTextChanged(text: String) {
                // An error shown after a failed send disappears as soon as the user edits the
                // number.
                hideErrorText()
                initSubmitButton()
            }
        })

        send_btn?.onClick {
            phone_number_edit?.hideKeyboard()

            // Format is checked only on tap: a value such as "123" enables the button but is
            // stopped here.
            if (updatePhoneNumberEtFrame()) {
                mPresenter.sendSms()
            }
        }

    }

    override fun showLoading() {
        // Each new request starts with any old error hidden.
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
        // This passes the text as typed, while getMobile sends the getRegexValue form, so the two
        // may differ.
        start(ResetPasswordFragment(phone_number_edit.text))
    }

    override fun getMobile(): String {
        return phone_number_edit.text.getRegexValue()
    }

    private fun updatePhoneNumberEtFrame(): Boolean {
        // Returns whether to send; on rejection it also marks the field and shows the message.
        return if (phone_number_edit.text.isChinaMobile()) {
            true
        } else {
            phone_number_edit?.showError()
            showErrorText(getString(R.string.phone_number_error_text))
            false
        }
    }

    private fun checkLoginButtonEnabled() {
        val phoneAble = phone_number_edit.text.isNotEmpty()
        send_btn?.updateSubmitButtonEnabled(phoneAble)
    }

    private fun hideErrorText() {
        if (error_text?.visibility == View.VISIBLE) {
            // INVISIBLE keeps the view's space, so the layout does not shift when the message
            // toggles.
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
        // Hides the keyboard before pop, so it does not stay open over the previous page.
        phone_number_edit?.hideKeyboard()
        pop()
        return true
    }


}
