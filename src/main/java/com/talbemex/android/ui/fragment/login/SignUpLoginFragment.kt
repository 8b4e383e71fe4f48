/*
 * Second sign-up step: the user enters an SMS verification code and a password for a phone number,
 * nickname and union id taken from the fragment arguments. The view properties expose these
 * values, and the presenter's results come back through signUpSuccess, sendCodeSuccess and the
 * error callbacks. A Handler-driven runnable counts the retry button down from 60 seconds; it
 * starts when the enter animation ends and again after each successful SMS send. The submit
 * button's enabled state and the click handler both apply the same checks: a non-empty code and a
 * password of at least 6 characters.
 */
package com.talbemex.android.ui.fragment.login

import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.createLoadingTip
import com.talbemex.android.baselib.ui.fragment.BaseMvpFragment
import com.talbemex.android.baselib.widget.EditView
import com.talbemex.android.bean.UserBean
import com.talbemex.android.ext.updateSubmitButtonEnabled
import com.talbemex.android.presenter.login.SignUpLoginPresenter
import com.talbemex.android.presenter.login.view.ISignUpLoginView
import com.talbemex.android.ui.activity.main.MainActivity
import com.talbemex.android.util.UserUtil
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable
import org.jetbrains.anko.startActivity

/**
 * 注册登录界面Fragment
 */

class SignUpLoginFragment(): BaseMvpFragment<SignUpLoginPresenter>(),
    ISignUpLoginView {

    // The values go into the arguments, so a page the system re-creates still has them.
    constructor(nickname: String, phoneNumber: String, unionId: String) : this() {
        arguments = bundleOf("key_nickname" to nickname, "key_phone_number" to phoneNumber, "key_union_id" to unionId)
    }

    /**
     * Each getter reads the arguments on every access. If the fragment was made with the no-arg
     * constructor and these keys are absent, requireArguments or !! throws.
     */
    private val nickname get() = requireArguments().getString("key_nickname")!!
    private val mPhoneNumber get() = requireArguments().getString("key_phone_number")!!
    private val mUnionId get() = requireArguments().getString("key_union_id")!!

    /**
     * Seconds left before another SMS may be requested. At 0 the retry button is enabled and the
     * countdown stops.
     */
    private var mRetryTime = 0 //s
    private var mDelayMillis: Long = 1000 //ms

    /**
     * The no-arg Handler binds to the looper of the thread that constructs the fragment, and the
     * runnable's view updates run on that thread.
     */
    private var mTimeHandler: Handler = Handler()
    /**
     * Trace: initRetryTime sets 60 and shows 60. Each tick writes the current value, then
     * decrements and reposts itself. At value 1 it writes 1, drops to 0, reposts, then restores
     * the button and cancels that repost.
     */
    private var runnable = object : Runnable {
        override fun run() { //倒计时
            if (requireView().findViewById<QMUIRoundButton>(R.id.verification_retry_btn) != null) {
                requireView().findViewById<QMUIRoundButton>(R.id.verification_retry_btn).text = String.format(mContext.getString(R.string.verification_code_countdown),mRetryTime)
            }
            mRetryTime--
            mTimeHandler.postDelayed(this, mDelayMillis)
            if (mRetryTime == 0) {
                updateRetryButtonStatus()
                mTimeHandler.removeCallbacks(this)
            }
        }
    }
    /**
     * Assigned in initView, so showLoading must not run before initView.
     */
    private lateinit var mLoadingView: QMUITipDialog

    override fun getPageName(): String = getString(R.string.sign_up_login_name)

    override fun initPresenter() {
        mPresenter = SignUpLoginPresenter()
        mPresenter.mView = this
    }

    override fun initView() {
        initSubmitButton()
        requireView().findViewById<TextView>(R.id.phone_number_text).text = String.format(mContext.getString(R.string.phone_number_text),mPhoneNumber)
        initLoadingView()
    }

    private fun initSubmitButton() {
        checkLoginButtonEnabled()
    }

    private fun initLoadingView() {
        mLoadingView = mContext.createLoadingTip()
    }

    override fun getUi(): Int {
        return R.layout.fragment_sign_up_login
    }

    override fun initListener() {
        requireView().findViewById<ImageView>(R.id.return_img)?.onClick {
            onBackPressedSupport()
        }
        initEditTextListener()
        // Repeats the enabled-state checks so a click still gets an error message. The code check
        // comes first: an empty code with a 3-character password shows only the verification
        // error.
        requireView().findViewById<QMUIRoundButton>(R.id.sign_up_btn)?.onClick {
            requireView().findViewById<EditView>(R.id.verification_et)?.hideKeyboard()
            val smsCode = requireView().findViewById<EditView>(R.id.verification_et).text
            val password = requireView().findViewById<EditView>(R.id.password_et).text
            if (smsCode.isEmpty()) {
                requireView().findViewById<EditView>(R.id.verification_et)?.showError()
                requireView().findViewById<TextView>(R.id.error_text).text = getString(R.string.verification_error_text)
                requireView().findViewById<TextView>(R.id.error_text).visibility = View.VISIBLE
                return@onClick
            }
            if (password.length < 6) {
                requireView().findViewById<EditView>(R.id.password_et)?.showError()
                requireView().findViewById<TextView>(R.id.error_text).text = getString(R.string.password_error_text)
                requireView().findViewById<TextView>(R.id.error_text).visibility = View.VISIBLE
                return@onClick
            }
            requireView().findViewById<TextView>(R.id.error_text).visibility = View.GONE
            // The error line is collapsed with GONE here. hideErrorText instead uses INVISIBLE,
            // which keeps its space.
            mPresenter.signUp()
        }
        requireView().findViewById<QMUIRoundButton>(R.id.verification_retry_btn)?.onClick {
            mPresenter.sendSms()
        }
    }

    /**
     * Any edit in either field clears a visible error and recomputes whether the submit button is
     * enabled.
     */
    private fun initEditTextListener() {
        requireView().findViewById<EditView>(R.id.verification_et).setTextChangedListener(object :
            EditView.TextChangedListener {
            override fun afterTextChanged(text: String) {
                hideErrorText()
                checkLoginButtonEnabled()
            }
        })
        requireView().findViewById<EditView>(R.id.password_et).setTextChangedListener(object :
            EditView.TextChangedListener {
            override fun afterTextChanged(text: String) {
                hideErrorText()
                checkLoginButtonEnabled()
            }
        })
    }

    /**
     * The user result is saved first. Only in its callback is MainActivity started and the host
     * activity finished; the safe calls skip both if the fragment is already detached.
     */
    override fun signUpSuccess(userBean: UserBean) {
        UserUtil.saveUserGetResult(true,userBean){
            activity?.startActivity<MainActivity>()
            activity?.finish()
        }
    }

    /**
     * A successful send restarts the 60-second countdown and disables the retry button again.
     */
    override fun sendCodeSuccess() {
        initRetryTime()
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

    override val mobile: String get() {
        return mPhoneNumber
    }

    /**
     * Read from the view at each access, so the presenter gets whatever is typed at the moment it
     * asks.
     */
    override val password: String get() {
        return requireView().findViewById<EditView>(R.id.password_et).text
    }

    override val smsCode: String get() {
        return requireView().findViewById<EditView>(R.id.verification_et).text
    }

    override val nickName: String get() {
        return nickname
    }

    override val unionId: String get() {
        return mUnionId
    }

    /**
     * The tick is posted before mRetryTime is set. It runs a second later on the same looper, so
     * it sees 60.
     */
    private fun initRetryTime() {
        mTimeHandler.postDelayed(runnable, mDelayMillis)
        mRetryTime = 60
        updateRetryButtonStatus()
    }

    /**
     * At 0 the button turns blue, shows the retry text and is enabled. Any other value gives grey,
     * the countdown text and disabled. The cast requires the button's background to be a
     * QMUIRoundButtonDrawable.
     */
    private fun updateRetryButtonStatus() {
        if (requireView().findViewById<QMUIRoundButton>(R.id.verification_retry_btn) != null) {
            requireView().findViewById<QMUIRoundButton>(R.id.verification_retry_btn).text = if (mRetryTime == 0) {
                (requireView().findViewById<QMUIRoundButton>(R.id.verification_retry_btn).background as QMUIRoundButtonDrawable)
                    .setBgData(ColorStateList.valueOf(ContextCompat.getColor(mContext,R.color.common_blue)))
                mContext.getString(R.string.retry_send_verification_code)
            }else{
                (requireView().findViewById<QMUIRoundButton>(R.id.verification_retry_btn).background as QMUIRoundButtonDrawable)
                    .setBgData(ColorStateList.valueOf(ContextCompat.getColor(mContext,R.color.common_gray)))
                String.format(mContext.getString(R.string.verification_code_countdown),mRetryTime)
            }
            requireView().findViewById<QMUIRoundButton>(R.id.verification_retry_btn).isEnabled = mRetryTime == 0
        }
    }

    private fun checkLoginButtonEnabled()
    {
        // Example: code "1234" with password "abc12" (5 characters) gives false; typing a sixth
        // character gives true.
        val enabled = requireView().findViewById<EditView>(R.id.verification_et).text.isNotEmpty() && requireView().findViewById<EditView>(R.id.password_et).text.length >= 6
        val loginButton = requireView().findViewById<QMUIRoundButton>(R.id.sign_up_btn)
        loginButton.updateSubmitButtonEnabled(enabled)
    }

    private fun hideErrorText() {
        val errorText = requireView().findViewById<TextView>(R.id.error_text)
        if (errorText != null && errorText.visibility == View.VISIBLE) {
            requireView().findViewById<TextView>(R.id.error_text)?.visibility = View.INVISIBLE
        }
    }

    private fun showErrorText(failedMsg: String) {
        requireView().findViewById<TextView>(R.id.error_text)?.text = failedMsg
        requireView().findViewById<TextView>(R.id.error_text)?.visibility = View.VISIBLE
    }

    /**
     * Starts the first countdown and raises the keyboard on the code field once the page has
     * finished animating in.
     */
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        initRetryTime()
        requireView().findViewById<EditView>(R.id.verification_et)?.showKeyboard()
    }

    override fun onBackPressedSupport(): Boolean {
        requireView().findViewById<EditView>(R.id.verification_et)?.hideKeyboard()
        pop()
        // Returning true marks the back press as handled after this fragment is popped.
        return true
    }

    override fun onDestroyView() {
        // Removing pending ticks before the view is destroyed matters: a later tick would call
        // requireView with no view and throw.
        mTimeHandler.removeCallbacks(runnable)
        super.onDestroyView()
    }


}
