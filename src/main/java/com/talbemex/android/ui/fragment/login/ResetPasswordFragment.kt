/*
 * A password-reset screen for a phone number passed in through the fragment arguments. It collects
 * an SMS code, a new password and its confirmation, and checks them locally before asking
 * ResetPasswordPresenter to reset. The presenter reads the phone, password and code back through
 * the getters and reports progress, failure and success through the IResetPasswordView callbacks.
 * A Handler-driven 60-second countdown keeps the resend button disabled. The countdown starts when
 * the enter animation ends and again after each successful resend, and onDestroy cancels any tick
 * still pending. On success, a dialog closes the hosting activity and opens LoginActivity.
 */
package com.talbemex.android.ui.fragment.login

import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.createLoadingTip
import com.talbemex.android.baselib.ext.showOneActionDialog
import com.talbemex.android.baselib.ui.fragment.BaseMvpFragment
import com.talbemex.android.baselib.widget.EditView
import com.talbemex.android.ext.updateSubmitButtonEnabled
import com.talbemex.android.presenter.login.ResetPasswordPresenter
import com.talbemex.android.presenter.login.view.IResetPasswordView
import com.talbemex.android.ui.activity.login.LoginActivity
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable
import kotlinx.android.synthetic.main.fragment_reset_password.*
import org.jetbrains.anko.startActivity

/**
 * 重置密码 fragment
 */
class ResetPasswordFragment() :
        BaseMvpFragment<ResetPasswordPresenter>(), IResetPasswordView {

    // The phone number goes into the arguments, so a page the system re-creates still has it.
    constructor(phoneNumber: String) : this() {
        arguments = bundleOf("key_phone_number" to phoneNumber)
    }

    /**
     * Read from the arguments on each access. The !! throws if the key is absent, for example when
     * the no-arg constructor was used and no arguments were set.
     */
    private val mPhoneNumber get() = requireArguments().getString("key_phone_number")!!

    private lateinit var mLoadingView: QMUITipDialog

    override fun getPageName(): String
        = getString(R.string.reset_password_name)

    override fun getUi(): Int
        = R.layout.fragment_reset_password

    override fun initPresenter() {
        // Setting mView lets the presenter's results come back to this fragment's callback
        // methods.
        mPresenter = ResetPasswordPresenter()
        mPresenter.mView = this
    }

    override fun initView() {
        initSubmitButton()
        // The phone number fills the format placeholder in the phone_number_text string resource.
        phone_number_text.text = String.format(mContext.getString(R.string.phone_number_text), mPhoneNumber)
        initLoadingView()
    }

    private fun initSubmitButton() {
        // 初始化登录按钮的 Enabled 变量信息
        checkLoginButtonEnabled()
    }

    private fun initLoadingView() {
        // Created once here; showLoading and hideLoading depend on this having run, because
        // touching the lateinit field earlier throws.
        mLoadingView = mContext.createLoadingTip()
    }

    override fun initListener() {
        return_img?.onClick {
            onBackPressedSupport()
        }

        initEditTextListener()

        sign_up_btn?.onClick {
            verification_et?.hideKeyboard()
            val verificationCode = verification_et.text
            val password = password_et.text
            val confirmPassword = confirm_password_et.text
            // The checks run in order and only the first failure is shown. For example, an empty
            // code plus a 3-character password reports only the code error.
            when {
                verificationCode.isEmpty() -> {
                    verification_et?.showError()
                    error_text.text = getString(R.string.verification_error_text)
                    error_text.visibility = View.VISIBLE
                }
                // Length is counted in characters, so "abc12" (5) fails and "abc123" (6) passes.
                password.length < 6 -> {
                    password_et?.showError()
                    error_text.text = getString(R.string.password_error_text)
                    error_text.visibility = View.VISIBLE
                }
                confirmPassword.length < 6 -> {
                    confirm_password_et?.showError()
                    error_text.text = getString(R.string.password_error_text)
                    error_text.visibility = View.VISIBLE
                }
                // Reached only when both passwords have at least 6 characters. Both fields are
                // marked because either one may hold the typo.
                password != confirmPassword -> {
                    password_et?.showError()
                    confirm_password_et?.showError()
                    error_text.text = getString(R.string.reset_password_confirm_password_error)
                    error_text.visibility = View.VISIBLE
                }
                else -> {
                    // GONE frees the layout space, whereas hideErrorText uses INVISIBLE and keeps
                    // it.
                    error_text.visibility = View.GONE
                    mPresenter.resetPassword()
                }
            }
        }


        verification_retry_btn?.onClick {
            mPresenter.sendSms()
        }

    }

    /**
     * 初始化输入框的监听
     */
    private fun initEditTextListener() {
        verification_et.setTextChangedListener(object : EditView.TextChangedListener {
            override fun afterTextChanged(text: String) {
                hideErrorText()
                checkLoginButtonEnabled()
            }
        })

        password_et.setTextChangedListener(object : EditView.TextChangedListener {
            override fun afterTextChanged(text: String) {
                // A mismatch marks both fields, so editing one of them also clears the error on
                // the other.
                confirm_password_et?.hideError()
                hideErrorText()
                checkLoginButtonEnabled()
            }
        })

        confirm_password_et.setTextChangedListener(object : EditView.TextChangedListener {
            override fun afterTextChanged(text: String) {
                password_et?.hideError()
                hideErrorText()
                checkLoginButtonEnabled()
            }
        })
    }

    /**
     * 重置密码成功
     */
    override fun resetPasswordSuccess() {
        mContext.showOneActionDialog(
                getString(R.string.reset_password_success),
                getString(R.string.reset_password_please_login_again)
        ) {
            // The activity is finished before LoginActivity is started, so back from login does
            // not return to this flow.
            activity?.finish()
            mContext.startActivity<LoginActivity>()
        }
    }

    /**
     * 重新发送验证码成功
     */
    override fun sendCodeSuccess() {
        // Each successful resend restarts the 60-second lock on the resend button.
        initRetryTime()
    }

    /**
     * 显示 loading
     */
    override fun showLoading() {
        hideErrorText()
        mLoadingView.show()
    }

    /**
     * 关闭 loading
     */
    override fun hideLoading() {
        mLoadingView.dismiss()
    }

    /**
     * 错误提示
     * @param failedMsg 错误信息字符串
     */
    override fun showFailedMsg(failedMsg: String) {
        showErrorText(failedMsg)
    }

    /**
     * 重置密码失败
     */
    override fun errorHandling() {
        showErrorText(getString(R.string.text_load_data_error))
    }

    /**
     * 没有网络
     */
    override fun noNetHandling() {
        showErrorText(getString(R.string.text_net_work_error))
    }

    /**
     * 获取手机号
     */
    override fun getMobile(): String {
        // Called by the presenter when it builds the reset or resend request.
        return mPhoneNumber
    }

    /**
     * 获取密码
     */
    override fun getPassword(): String {
        return password_et.text
    }

    /**
     * 获取验证码
     */
    override fun getSmsCode(): String {
        return verification_et.text
    }


    // 按钮倒计时信息
    private var mRetryTime = 0
    private var mDelayMillis: Long = 1000
    /**
     * A no-arg Handler binds to the creating thread's Looper, here the main thread, so the ticks
     * can update views.
     */
    private var mTimeHandler = Handler()

    private fun initRetryTime() {
        // The first tick is posted one second out. The count is then set to 60 and the button is
        // drawn gray and disabled at once.
        mTimeHandler.postDelayed(runnable, mDelayMillis)
        mRetryTime = 60
        updateRetryButtonStatus()
    }

    /**
     * 延时任务
     */
    private val runnable = object : Runnable {
        override fun run() {
            // The text shows the value before the decrement. Starting from 60, the ticks display
            // 60, 59 … 1, and after the tick that displays 1 the count reaches 0.
            verification_retry_btn?.text = String.format(mContext.getString(R.string.verification_code_countdown), mRetryTime)
            mRetryTime--
            mTimeHandler.postDelayed(this, mDelayMillis)
            if (mRetryTime == 0) {
                updateRetryButtonStatus()
                // This cancels the re-post made a few lines above, ending the chain. That is why
                // the post can come before the zero check.
                mTimeHandler.removeCallbacks(this)
            }
        }
    }

    /**
     * 更新按钮状态
     */
    private fun updateRetryButtonStatus() {
        verification_retry_btn?.let {
            // A count of 0 means ready, with a blue background and the retry text. Any other count
            // means waiting, with a gray background and the countdown text.
            if (mRetryTime == 0) {
                (verification_retry_btn.background as QMUIRoundButtonDrawable)
                        .setBgData(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.common_blue)))
                it.text = mContext.getString(R.string.retry_send_verification_code)
            } else {
                (verification_retry_btn.background as QMUIRoundButtonDrawable)
                        .setBgData(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.common_gray)))
                it.text = String.format(mContext.getString(R.string.verification_code_countdown), mRetryTime)
            }
            // The button stays clickable only at 0, so sendSms cannot be called again during the
            // countdown.
            verification_retry_btn.isEnabled = mRetryTime == 0
        }
    }

    /**
     * 更新 登录按钮的状态
     */
    private fun checkLoginButtonEnabled() {
        // The code must be non-empty, but the passwords only need to be non-blank. A
        // whitespace-only password keeps the button disabled, while the 6-character rule is
        // checked only on click.
        val isEnabled = verification_et.text.isNotEmpty() &&
                password_et.text.isNotBlank() &&
                confirm_password_et.text.isNotBlank()
        sign_up_btn.updateSubmitButtonEnabled(isEnabled)
    }

    /**
     * 隐藏错误信息
     */
    private fun hideErrorText() {
        error_text?.let {
            // Only a visible error is hidden. INVISIBLE keeps the text's space so the layout does
            // not shift while typing.
            if (it.visibility == View.VISIBLE) {
                error_text?.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * 显示信息
     */
    private fun showErrorText(failedMsg: String) {
        // Shared by the presenter's failure, error and no-network callbacks.
        error_text?.text = failedMsg
        error_text?.visibility = View.VISIBLE
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // The countdown starts after the enter animation rather than in initView, so the resend
        // button is locked for 60 seconds from when the page settles.
        initRetryTime()
        verification_et?.showKeyboard()
    }

    override fun onBackPressedSupport(): Boolean {
        verification_et?.hideKeyboard()
        // Returning true marks the back press as handled after this fragment is popped.
        pop()
        return true
    }

    override fun onDestroy() {
        // This drops a pending tick, so the runnable does not run against the views and context
        // after destruction.
        mTimeHandler.removeCallbacks(runnable)
        super.onDestroy()
    }

}
