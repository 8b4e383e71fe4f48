/*
 * Hosts the login screen and offers an app update at launch. The activity holds a single root
 * LoginFragment in frame_layout, and an existing one is reused rather than loaded again. When the
 * update check reports a newer server version that asks to be shown at launch, a new-version
 * dialog opens. The loading, failure and network callbacks do nothing here.
 */
package com.talbemex.android.ui.activity.login

import com.talbemex.android.R
import com.talbemex.android.baselib.ext.versionCode
import com.talbemex.android.baselib.ui.activity.BaseMvpActivity
import com.talbemex.android.bean.CheckForUpdateResult
import com.talbemex.android.presenter.login.LoginActPresenter
import com.talbemex.android.presenter.login.view.ILoginActView
import com.talbemex.android.ui.fragment.download.NewVersionDialogFragment
import com.talbemex.android.ui.fragment.login.LoginFragment

/**
 * 登录页面
 */
class LoginActivity : BaseMvpActivity<LoginActPresenter>(), ILoginActView {
    override fun getPageName(): String = getString(R.string.login_act_name)

    override fun getUi(): Int = R.layout.activity_login

    override fun initPresenter() {
        mPresenter = LoginActPresenter()
        initRootFragment()
    }

    private fun initRootFragment() {
        // After recreation the fragment can already be present, so this lookup keeps a second
        // LoginFragment from being loaded as root.
        var fragment = findFragment(LoginFragment::class.java)
        if (fragment == null) {
            fragment = LoginFragment()
            loadRootFragment(R.id.frame_layout, fragment)
        }
    }

    override fun loadData() {
    }

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    override fun showFailedMsg(failedMsg: String) {
    }

    override fun errorHandling() {
    }

    override fun noNetHandling() {
    }

    override fun checkForUpdateAppSuccess(checkForUpdateResult: CheckForUpdateResult) {
        val appVersion = checkForUpdateResult.version
        val launchTip = checkForUpdateResult.launchTip
        //服务端版本高于当前版本且要求启动时提示
        if (appVersion > versionCode() && launchTip == 1) {
            val dialog = NewVersionDialogFragment.newInstance(checkForUpdateResult)
            dialog.show(supportFragmentManager, "tag_new_version_dialog")
        }
    }

}
