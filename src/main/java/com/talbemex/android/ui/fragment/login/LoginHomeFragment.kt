/*
 * Serves as the login landing screen, where taps push account login, sign-up or password recovery
 * fragments, or open the service agreement in a web page. WeChat login goes through the Umeng
 * UMShareAPI. Its callback stores the returned uid and name, then passes the uid to the
 * presenter's weChatLogin. The presenter reports back through the ILoginHomeView methods
 * wxLoginSuccess or loginSuccess. The loading dialog is built in initView, so that step must run
 * before showLoading or hideLoading.
 */
package com.talbemex.android.ui.fragment.login

import com.talbemex.android.R
import com.talbemex.android.baselib.common.YunUrl
import com.talbemex.android.baselib.ext.createLoadingTip
import com.talbemex.android.baselib.ext.showFailedTip
import com.talbemex.android.baselib.ext.showOneActionDialog
import com.talbemex.android.baselib.ui.fragment.BaseMvpFragment
import com.talbemex.android.bean.UmShareBean
import com.talbemex.android.bean.UserBean
import com.talbemex.android.presenter.login.LoginHomePresenter
import com.talbemex.android.presenter.login.view.ILoginHomeView
import com.talbemex.android.ui.activity.room.RoomListActivity
import com.talbemex.android.ui.activity.web.WebActivity
import com.talbemex.android.util.UserUtil
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareConfig
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.fragment_login_home.*
import org.jetbrains.anko.startActivity

/**
 * 描述：登录首页
 */
class LoginHomeFragment : BaseMvpFragment<LoginHomePresenter>(), ILoginHomeView {

    /**
     * Built by initLoadingView during initView; showLoading and hideLoading throw if called before
     * that.
     */
    private lateinit var mLoadingView: QMUITipDialog

    /**
     * Set only in the WeChat onComplete callback and read later by wxLoginSuccess; reading either
     * field before a completed WeChat authorization throws for an uninitialized lateinit.
     */
    lateinit var mUnionid: String
    lateinit var mWxName: String

    override fun getPageName(): String {
        return getString(R.string.login_home_name)
    }

    override fun initPresenter() {
        mPresenter = LoginHomePresenter()
        mPresenter.mView = this
    }

    override fun getUi(): Int {
        return R.layout.fragment_login_home
    }

    override fun initView() {
        initLoadingView()
    }

    private fun initLoadingView() {
        mLoadingView = mContext.createLoadingTip()
    }

    override fun initListener() {
        //账号登录
        account_login_btn?.onClick {
            start(LoginFragment())
        }

        //微信登录
        wx_login_text?.onClick {
            val shareConfig = UMShareConfig()
            // Requests authorization whenever user info is fetched, rather than relying on an
            // earlier grant.
            shareConfig.isNeedAuthOnGetUserInfo(true)
            val shareApi = UMShareAPI.get(mContext)
            shareApi.setShareConfig(shareConfig)
            // The outcome arrives through the listener callbacks below, not as a return value.
            shareApi.getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, object :
                UMAuthListener {
                override fun onComplete(
                    platform: SHARE_MEDIA?,
                    action: Int,
                    data: MutableMap<String, String>?
                ) {
                    if (data != null) {
                        // The "uid" entry is what the presenter receives as the WeChat identifier,
                        // and the "name" entry is kept for the phone binding screen.
                        mUnionid = data["uid"]!!
                        mWxName = data["name"]!!
                        mPresenter.weChatLogin(mUnionid)
                    } else {
                        showFailedMsg(getString(R.string.login_home_wx_login_error_text))
                    }
                }

                override fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?) {
                    showFailedMsg(getString(R.string.login_home_wx_login_failed_text))
                }

                // Cancelling or starting needs no handling; the user simply stays on this screen.
                override fun onCancel(platform: SHARE_MEDIA?, action: Int) {

                }

                override fun onStart(platform: SHARE_MEDIA?) {

                }

            })
        }

        //注册
        register_text?.onClick {
            start(SignUpNicknameFragment())
        }

        //忘记密码
        forget_password_text?.onClick {
            start(FindPasswordFragment())
        }

        //服务协议
        service_text?.onClick {
            mContext.startActivity<WebActivity>(
                "key_umshare_data" to UmShareBean(url = YunUrl.URL_AGREEMENT_ARTICLE)
            )
        }
    }

    override fun wxLoginSuccess(isNew: Int) {
        // Only a value of exactly 1 leads to phone binding with the stored uid and name plus a
        // true flag; any other value, for example 0, shows the single-action dialog instead.
        if (isNew == 1) {
            start(PhoneBindFragment(mUnionid, mWxName, true))
        } else {
            mContext.showOneActionDialog(
                getString(R.string.login_home_wx_login_failed),
                getString(R.string.login_home_please_login_720_bind)
            )
        }
    }

    override fun loginSuccess(userBean: UserBean) {
        // Navigation runs inside the callback given to saveUserGetResult, so it waits until that
        // call invokes it.
        UserUtil.saveUserGetResult(userBean) {
            activity?.let {
                it.startActivity<RoomListActivity>(
                    "key_is_login_success" to true
                )
            }
            // Finishing the host activity keeps the login screen out of the back stack once
            // RoomListActivity starts.
            activity?.finish()
        }
    }

    override fun showLoading() {
        mLoadingView.show()
    }

    override fun hideLoading() {
        mLoadingView.dismiss()
    }

    override fun showFailedMsg(failedMsg: String) {
        mContext.showFailedTip(failedMsg)
    }

    /**
     * Network and general failures both become a failure tip with a fixed message.
     */
    override fun errorHandling() {
        showFailedMsg(getString(com.talbemex.android.R.string.text_load_data_error))
    }

    override fun noNetHandling() {
        showFailedMsg(getString(com.talbemex.android.R.string.text_net_work_error))
    }
}
