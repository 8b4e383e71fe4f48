package com.talbemex.android.ui.activity.set

import android.content.Intent
import android.view.View
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.createLoadingTip
import com.talbemex.android.baselib.ext.loadAvatar
import com.talbemex.android.baselib.ext.showFailedTip
import com.talbemex.android.baselib.ext.showSuccessTip
import com.talbemex.android.baselib.ext.showTwoActionDialog
import com.talbemex.android.baselib.ext.versionCode
import com.talbemex.android.baselib.ui.activity.BaseMvpActivity
import com.talbemex.android.bean.CheckForUpdateResult
import com.talbemex.android.event.LoginFailureEvent
import com.talbemex.android.ext.getUserName
import com.talbemex.android.presenter.set.AccountSettingPresenter
import com.talbemex.android.presenter.set.view.IAccountSettingView
import com.talbemex.android.ui.fragment.download.NewVersionDialogFragment
import com.talbemex.android.util.UserUtil
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIPackageHelper
import kotlinx.android.synthetic.main.activity_account_setting.*
import org.greenrobot.eventbus.EventBus

/**
 * 账号设置(旧版房间列表的头像进入)：昵称、检查更新、退出登录
 */
class AccountSettingActivity : BaseMvpActivity<AccountSettingPresenter>(), IAccountSettingView {

    private val mLoadingView by lazy { createLoadingTip() }

    override fun getUi(): Int = R.layout.activity_account_setting

    override fun getPageName(): String = getString(R.string.account_setting_name)

    override fun initPresenter() {
        mPresenter = AccountSettingPresenter()
        mPresenter.mView = this
    }

    override fun initView() {
        //没有头像时显示昵称
        avatar_text.visibility = if (UserUtil.getAvatar().isBlank()) {
            avatar_text.text = UserUtil.getNickname().getUserName()
            View.VISIBLE
        } else {
            avatar_img.loadAvatar(UserUtil.getAvatar())
            View.GONE
        }
        nickname_text.text = UserUtil.getNickname()
        version_text.text = getString(R.string.account_setting_version_text, QMUIPackageHelper.getAppVersion(this))
    }

    override fun initListener() {
        return_img.onClick { finish() }
        nickname_layout.onClick {
            startActivityForResult(Intent(this, NickNameActivity::class.java).putExtra("nickName", nickname_text.text), 2)
        }
        check_version_layout.onClick { mPresenter.checkForUpdate() }
        login_out_layout.onClick {
            showTwoActionDialog(getString(R.string.confirm_quit), positiveText = getString(R.string.text_quit)) {
                mPresenter.loginOut()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 2 && data != null) nickname_text.text = data.getStringExtra("nickName")
    }

    override fun changNickNameSuccess(result: Any) {
        nickname_text.text = UserUtil.getNickname()
    }

    override fun uploadAvaterSuccess(result: Any) {
        avatar_img.loadAvatar(UserUtil.getAvatar())
    }

    override fun loginOutSuccess() {
        EventBus.getDefault().post(LoginFailureEvent(false))
    }

    override fun checkForUpdateAppSuccess(checkForUpdateResult: CheckForUpdateResult) {
        if (checkForUpdateResult.version > versionCode()) {
            NewVersionDialogFragment.newInstance(checkForUpdateResult).show(supportFragmentManager, "tag_new_version_dialog")
        } else {
            showSuccessTip(getString(R.string.account_setting_check_version_is_new))
        }
    }

    override fun showLoading() = mLoadingView.show()

    override fun hideLoading() = mLoadingView.dismiss()

    override fun showFailedMsg(failedMsg: String) = showFailedTip(failedMsg)

    override fun errorHandling() = showFailedMsg(getString(R.string.text_load_data_error))

    override fun noNetHandling() = showFailedMsg(getString(R.string.text_net_work_error))

    override fun loginFailure() {
        EventBus.getDefault().post(LoginFailureEvent())
    }
}
