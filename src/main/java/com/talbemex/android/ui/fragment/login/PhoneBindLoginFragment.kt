/*
 * Shows the phone number passed in the arguments, collects an SMS code and a password, and on
 * submit asks the presenter to either sign up a new WeChat user or bind an existing one to that
 * phone. The presenter reads its inputs through the view getters and reports back through the
 * success, loading and error callbacks. A Handler-driven 60-tick countdown locks the resend button
 * after the enter animation and after each successful send. Every text change hides the error line
 * and re-checks whether the bind button may be used.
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
import com.talbemex.android.bean.UserBean
import com.talbemex.android.ext.isChinaMobile
import com.talbemex.android.ext.updateSubmitButtonEnabled
import com.talbemex.android.presenter.login.PhoneBindLoginPresenter
import com.talbemex.android.presenter.login.view.IPhoneBindLoginView
import com.talbemex.android.ui.activity.main.MainActivity
import com.talbemex.android.util.UserUtil
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable
import kotlinx.android.synthetic.main.fragment_phone_bind_login.*
import org.jetbrains.anko.startActivity

/**
 * @ Description:登录绑定手机号
 */
class PhoneBindLoginFragment() : BaseMvpFragment<PhoneBindLoginPresenter>(), IPhoneBindLoginView {

    // The values go into the arguments, so a page the system re-creates still has them.
    constructor(
        phoneNumber: String,
        unionid: String = "",
        wxName: String = "",
        wxIsNew: Boolean = false
    ) : this() {
        arguments = bundleOf(
            "key_phone_number" to phoneNumber,
            "key_union_id" to unionid,
            "key_wx_name" to wxName,
            "key_wx_is_new" to wxIsNew
        )
    }

    /**
     * Each getter reads the arguments on every access. requireArguments throws when no arguments
     * were set, and the !! throws when a key is missing.
     */
    private val mPhoneNumber get() = requireArguments().getString("key_phone_number")!!
    private val mUnionid get() = requireArguments().getString("key_union_id")!!
    private val mWxName get() = requireArguments().getString("key_wx_name")!!
    /**
     * getBoolean yields false for a missing key, so a bundle without this flag takes the
     * bind-existing-user path.
     */
    private val mWxIsNew get() = requireArguments().getBoolean("key_wx_is_new")

    /**
     * Assigned in initView, so showLoading and hideLoading throw if they run before it.
     */
    private lateinit var mLoadingView: QMUITipDialog  //加载loading
    /**
     * Seconds left before a resend is allowed; 0 means the button is enabled.
     */
    private var mRetryTime = 0
    private var mDelayMillis: Long = 1000 // 定时器的时间 1s
    /**
     * Handler() binds to the looper of the thread that builds the fragment, so the countdown
     * runnable runs on that thread.
     */
    private var mTimeHandler = Handler()
    override val action: Int
        get() = 1
    override fun getUi(): Int
        = R.layout.fragment_phone_bind_login

    override fun getPageName(): String {
        return getString(R.string.phone_bind_login_name)
    }

    override fun initPresenter() {
        mPresenter = PhoneBindLoginPresenter()
        mPresenter.mView = this
    }

    override fun initView() {
        phone_number_text.text = String.format(
            mContext.getString(R.string.phone_number_text),
            mPhoneNumber
        )
        // Both fields start empty, so this first check leaves the bind button disabled.
        checkLoginButtonEnabled()
        initLoadingView()
    }

    //初始化加载的loading
    private fun initLoadingView() {
        mLoadingView = mContext.createLoadingTip()
    }

    override fun initListener() {
        return_img?.onClick {
            onBackPressedSupport()
        }
        // Both fields share the same reaction: clear any shown error, then re-evaluate the bind
        // button.
        verification_et.setTextChangedListener(object : EditView.TextChangedListener {
            override fun afterTextChanged(text: String) {
                hideErrorText()
                checkLoginButtonEnabled()
            }
        })
        password_et.setTextChangedListener(object : EditView.TextChangedListener {
            override fun afterTextChanged(text: String) {
                hideErrorText()
                checkLoginButtonEnabled()
            }
        })
        verification_retry_btn.setOnClickListener {
            // If the send succeeds, the presenter calls sendCodeSuccess, which restarts the
            // countdown.
            mPresenter.sendSms()
        }
        bind_btn.setOnClickListener {
            verification_et?.hideKeyboard()
            // A new WeChat user is registered with the unionid and name; an existing one is bound
            // with the unionid only. In both cases the presenter pulls the code and password
            // through the getters below.
            if (mWxIsNew) {
                //绑定并注册
                mPresenter.signUp(mUnionid, mWxName)
            } else {
                //绑定老用户
                mPresenter.wxBindPhoneNumber(mUnionid)
            }

        }

    }

    override fun wxBindMobileSuccess(userBean: UserBean) {
        //保存登录状态本地数据
        UserUtil.saveUserGetResult(true, userBean) {
            // The dialog appears only after the save callback fires. Its action starts
            // MainActivity and finishes the host activity.
            mContext.showOneActionDialog(
                getString(R.string.phone_bind_login_success),
                getString(R.string.phone_bind_login_use_this_phone)
            ) {
                activity?.startActivity<MainActivity>()
                activity?.finish()
            }
        }
    }

    override fun sendCodeSuccess() {
        initRetryTime()
    }

    override fun getIsChina(): Int {
        // Yields 1 when isChinaMobile accepts the number, otherwise 0.
        return if (mPhoneNumber.isChinaMobile()) 1 else 0
    }

    override fun getPassWord(): String {
        return password_et.getText()
    }

    override fun getPhoneNumber(): String {
        return mPhoneNumber
    }

    override fun getSmsCode(): String {
        return verification_et.getText()
    }

    override fun showLoading() {
        // Clears any earlier error before each request, so a stale message is not left beside the
        // new result.
        hideErrorText() //每次加载时直接隐藏错误显示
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


    /**
     * 初始化重试按钮时间
     */
    private fun initRetryTime() {
        // Trace: the button immediately turns gray, reads 60 and is disabled. One second later the
        // runnable shows 60 and drops the count to 59. Its 60th run shows 1 and drops it to 0,
        // which turns the button blue and enables it.
        mTimeHandler.postDelayed(runnable, mDelayMillis)
        mRetryTime = 60 //重置为60s
        updateRetryButtonStatus()
    }

    /**
     * 更新重新获取验证码按钮
     */
    private fun updateRetryButtonStatus() {
        // The synthetic view can be null once the view is destroyed while a posted tick is still
        // pending.
        if (verification_retry_btn != null) {
            verification_retry_btn.text =
                if (mRetryTime == 0) {
                    (verification_retry_btn.background as QMUIRoundButtonDrawable)
                        .setBgData(
                            ColorStateList.valueOf(
                                ContextCompat.getColor(
                                    mContext,
                                    R.color.common_blue
                                )
                            )
                        )
                    mContext.getString(R.string.retry_send_verification_code)
                } else {
                    (verification_retry_btn.background as QMUIRoundButtonDrawable)
                        .setBgData(
                            ColorStateList.valueOf(
                                ContextCompat.getColor(
                                    mContext,
                                    R.color.common_gray
                                )
                            )
                        )
                    String.format(
                        mContext.getString(R.string.verification_code_countdown),
                        mRetryTime
                    )
                }
            // Resending is allowed only when the countdown has reached zero.
            verification_retry_btn.isEnabled = mRetryTime == 0
        }
    }

    //定时器
    private val runnable: Runnable = object : Runnable {
        override fun run() {
            // Null-safe because a tick may fire after the view is gone.
            val realView = verification_retry_btn
            realView?.text =
                String.format(
                    mContext.getString(R.string.verification_code_countdown),
                    mRetryTime
                )
            // 启动下一次定时器
            mRetryTime--
            mTimeHandler.postDelayed(this, mDelayMillis)
            // The next tick is posted before this check, so removeCallbacks is what cancels it
            // once the count hits zero.
            if (mRetryTime == 0) {
                updateRetryButtonStatus()
                mTimeHandler.removeCallbacks(this)
            }
        }
    }

    /**
     * 检查登录按钮是否可以使用
     */
    private fun checkLoginButtonEnabled() {
        val passWord = password_et.getText()
        val verificationCode = verification_et.getText()
        // With the password field GONE, a non-empty code is enough. Otherwise the password also
        // needs at least 6 characters; for example, "12345" plus any code leaves the button
        // disabled.
        val enabled = if (this.password_et.visibility == View.GONE) {
            verificationCode.isNotEmpty()
        } else {
            passWord.length >= 6 && verificationCode.isNotEmpty()
        }
        bind_btn.updateSubmitButtonEnabled(enabled)
    }

    private fun showErrorText(failedMsg: String) {
        error_text.text = failedMsg
        error_text.visibility = View.VISIBLE
    }

    private fun hideErrorText() {
        // INVISIBLE keeps the error line's space in the layout, so hiding it does not shift the
        // views below.
        if (error_text.visibility == View.VISIBLE) {
            error_text.visibility = View.INVISIBLE
        }
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // The first countdown starts once the page has finished animating in, and the keyboard
        // opens on the code field.
        initRetryTime()
        verification_et?.showKeyboard()
    }

    override fun onDestroy() {
        // Removes pending ticks so the runnable does not keep reposting after the fragment is
        // destroyed.
        mTimeHandler.removeCallbacks(runnable)
        super.onDestroy()
    }

    //监听点击返回按钮
    override fun onBackPressedSupport(): Boolean {
        verification_et?.hideKeyboard()
        // Pops this fragment; returning true marks the back press as handled.
        pop()
        return true
    }
}
