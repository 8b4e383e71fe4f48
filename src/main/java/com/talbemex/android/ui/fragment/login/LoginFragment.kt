/*
 * Runs the login screen as the view side of LoginPresenter. The presenter pulls the phone,
 * password and captcha through the getters and reports back through the ILoginView callbacks.
 * Every field edit clears the error line and re-evaluates whether the submit button is enabled.
 * The captcha row appears only once the presenter delivers an image, and from then on the captcha
 * also gates the button. WeChat login first fetches the user's uid and name through UMShareAPI,
 * then hands the uid to the presenter.
 */
package com.talbemex.android.ui.fragment.login

import android.os.Bundle
import android.view.View

import com.orhanobut.hawk.Hawk
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.createLoadingTip
import com.talbemex.android.baselib.ext.hideKeyboard
import com.talbemex.android.baselib.ext.loadGif
import com.talbemex.android.baselib.ext.showOneActionDialog
import com.talbemex.android.baselib.ui.fragment.BaseMvpFragment
import com.talbemex.android.baselib.widget.EditView
import com.talbemex.android.bean.UserBean
import com.talbemex.android.ext.getRegexValue
import com.talbemex.android.ext.isChinaMobile
import com.talbemex.android.ext.updateSubmitButtonEnabled
import com.talbemex.android.presenter.login.LoginPresenter
import com.talbemex.android.presenter.login.view.ILoginView
import com.talbemex.android.ui.activity.main.MainActivity
import com.talbemex.android.util.UserUtil
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import kotlinx.android.synthetic.main.fragment_login.*

import org.jetbrains.anko.startActivity

import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareConfig
import com.umeng.socialize.bean.SHARE_MEDIA

class LoginFragment : BaseMvpFragment<LoginPresenter>(), ILoginView {

    /**
     * Created in initView, so showLoading or hideLoading before then would throw an uninitialized
     * lateinit error.
     */
    private lateinit var mLoadingView: QMUITipDialog


    /**
     * These two fields are set only in the WeChat onComplete callback, and wxLoginSuccess reads
     * both, so that callback must have run first.
     */
    private lateinit var mUnionId:String
    private lateinit var mWxName:String

    companion object {
        var country_result_code = 1

        var param_country = "param_country"
    }


    override fun getPageName(): String = getString(R.string.login_name)

    override fun initPresenter() {
        mPresenter = LoginPresenter()
        mPresenter.mView = this
    }

    override fun getUi(): Int = R.layout.fragment_login

    override fun initView() {

        initLoginButton()

        initLoadingView()

        // A missing key or a blank stored number leaves the field untouched.
        if (Hawk.contains("key_last_user_mobile")) {
            val mobile = Hawk.get<String>("key_last_user_mobile", "")
            if (mobile.isNotBlank()) {
                mobile_edit?.setText(mobile)
            }
        }

    }

    private fun initLoadingView() {

        mLoadingView = mContext.createLoadingTip()

    }


    private fun initLoginButton() {
        checkLoginButtonEnabled()
    }

    override fun initListener() {
        close_img?.onClick {
            onBackPressedSupport()
        }

        // The presenter gets the login request only if the number passes isChinaMobile; otherwise
        // the field is marked and no request is made.
        account_login_btn?.onClick {
            it.hideKeyboard()

            if (updateUserNameEtFrame()) {
                mPresenter.login()
            }
        }

        initEditTextListener()

        verification_image?.onClick {
            mPresenter.getVerificationImage()
        }

        wx_login_layout?.onClick {
            val setting = UMShareConfig()
            setting.isNeedAuthOnGetUserInfo(true)
            val umShareAPI = UMShareAPI.get(mContext)
            umShareAPI.setShareConfig(setting)


            // With isNeedAuthOnGetUserInfo(true), fetching user info also goes through
            // authorization. On completion the uid and name are read with !!, so a map missing
            // either key throws. Cancel and start are ignored.
            umShareAPI.getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, object :UMAuthListener{
                override fun onComplete(
                    p0: SHARE_MEDIA?,
                    p1: Int,
                    info: MutableMap<String, String>?
                ) {
                    if (info!=null){
                        mUnionId= info["uid"]!!
                        mWxName=info["name"]!!
                        mPresenter.weChatLogin(mUnionId)

                    }else{
                        showFailedMsg(getString(R.string.login_wx_login_error_text))
                    }
                }

                override fun onCancel(p0: SHARE_MEDIA?, p1: Int) {
                }

                override fun onError(p0: SHARE_MEDIA?, p1: Int, p2: Throwable?) {
                    showFailedMsg(getString(R.string.login_wx_login_failed_text))
                }

                override fun onStart(p0: SHARE_MEDIA?) {
                }

            })
        }

        // clearEdit keeps the phone number but wipes the password and captcha before the next
        // screen opens.
        register_text?.onClick {
            clearEdit()
            start(SignUpNicknameFragment())
        }

        forget_password_text?.onClick {
            clearEdit()
            start(FindPasswordFragment())
        }


    }

    /**
     * All three listeners do the same thing, so any edit removes a stale error message and
     * recomputes the button state.
     */
    private fun initEditTextListener() {
        mobile_edit?.setTextChangedListener(object : EditView.TextChangedListener {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s,start,before,count)
            }

            override fun afterTextChanged(s: String) {

                hideErrorText()
                checkLoginButtonEnabled()

            }


        })
        password_edit?.setTextChangedListener(object : EditView.TextChangedListener {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s,start,before,count)
            }

            override fun afterTextChanged(s: String) {

                hideErrorText()

                checkLoginButtonEnabled()

            }
        })
        verification_edit?.setTextChangedListener(object : EditView.TextChangedListener {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s,start,before,count)
            }

            override fun afterTextChanged(s: String) {

                hideErrorText()

                checkLoginButtonEnabled()

            }
        })

    }

    private fun clearEdit(){

        mobile_edit?.hideError()
        password_edit?.setText("")
        verification_edit?.setText("")

        hideErrorText()

        checkLoginButtonEnabled()

    }

    /**
     * MainActivity is started and this activity finished only inside the callback passed to
     * saveUserGetResult.
     */
    override fun loginSuccess(userBean: UserBean) {
        UserUtil.saveUserGetResult(true, userBean) {
            activity?.startActivity<MainActivity>()
            activity?.finish()
        }
    }

    /**
     * Only isNew == 1 continues to nickname sign-up with the WeChat name and uid; any other value
     * shows a one-button dialog instead.
     */
    override fun wxLoginSuccess(isNew: Int) {
        if (isNew==1){
            start(SignUpNicknameFragment(mWxName,mUnionId))
        }else{
            mContext.showOneActionDialog(getString(R.string.login_wx_login_failed),getString(R.string.login_please_login_720_bind))
        }

    }

    override fun getVerificationImage() {
        mPresenter.getVerificationImage()
    }

    /**
     * The image can arrive after the fragment is detached, when its views are unusable, so the
     * update is dropped then.
     */
    override fun updateVerificationImage(byteArray: ByteArray) {
        if (!isAdded)return

        if (verification_code_layout?.visibility == View.GONE){
            verification_code_layout?.visibility= View.VISIBLE
        }
        // Showing the row makes the captcha required. For example, a filled phone and a
        // six-character password with an empty captcha now leaves the button disabled.
        checkLoginButtonEnabled()

        verification_image?.loadGif(byteArray)

    }

    /**
     * Clears any earlier error so it is not shown alongside the loading tip.
     */
    override fun showLoading() {
        hideErrorText()

        mLoadingView.show()
    }

    override fun hideLoading() {
        mLoadingView.dismiss()
    }

    /**
     * Presenter failures, load errors and network errors all use the same error line.
     */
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
     * These getters access the views without null checks, so the presenter must call them only
     * while the layout exists.
     */
    override fun getLoginId(): String = mobile_edit.text.getRegexValue()

    override fun getPassWord(): String = password_edit.text.getRegexValue()

    override fun getCaptcha(): String = verification_edit.text.getRegexValue()

    /**
     * Returns true only for a number accepted by isChinaMobile; otherwise it flags the field and
     * shows the phone-number error.
     */
    private fun updateUserNameEtFrame(): Boolean {
        return if (mobile_edit?.text!!.isChinaMobile()) {
            true
        } else {
            mobile_edit?.showError()
            showErrorText(getString(R.string.phone_number_error_text))
            false
        }
    }

    /**
     * Each flag includes the one before it, so the final value equals isCaptchaCorrect. For
     * example, a password "12345" (five characters) disables the button. "123456" enables it when
     * the captcha row is hidden, or when it is shown and filled.
     */
    private fun checkLoginButtonEnabled() {

        val isPhoneNumberCorrect = mobile_edit?.text!!.isNotEmpty()

        val isPassWordCorrect = isPhoneNumberCorrect && password_edit?.text!!.isNotEmpty() && password_edit?.text!!.length >= 6

        // The captcha only counts while its input row is shown
        val isCaptchaCorrect = isPassWordCorrect && if (verification_code_layout?.visibility== View.VISIBLE){
            verification_edit?.text!!.isNotEmpty()
        }else{
            true
        }

        val isEnabled=isPhoneNumberCorrect && isPassWordCorrect && isCaptchaCorrect

        account_login_btn?.updateSubmitButtonEnabled(isEnabled)


    }

    /**
     * INVISIBLE keeps the line's space in the layout, so hiding the error does not shift the other
     * views.
     */
    private fun hideErrorText() {
        if (error_text?.visibility == View.VISIBLE) {
            error_text?.visibility = View.INVISIBLE
        }
    }

    private fun showErrorText(failedMsg: String) {
        error_text?.text = failedMsg
        error_text?.visibility = View.VISIBLE
    }

    /**
     * The keyboard is raised only after the enter animation, not while the transition runs.
     */
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        mobile_edit?.showKeyboard()
    }

    /**
     * Back finishes the whole activity instead of popping the fragment. Returning true marks the
     * press as handled.
     */
    override fun onBackPressedSupport(): Boolean {
        activity?.finish()
        return true
    }


}
