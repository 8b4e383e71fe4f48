/*
 * Runs the account page: it shows the stored avatar, nickname and app version, and sends each
 * row's tap to a presenter call, a web page, a chat session or a dialog. Changing the avatar is a
 * chain of screen results: pick an image, crop it with UCrop, upload it through
 * QiNiuUploadManager, then report the returned key to the presenter. The presenter answers through
 * the IMineView callbacks below, which update the views and the saved user. The page subscribes to
 * EventBus from initData until onDestroy, and redraws its header when a LoginSuccessEvent arrives.
 */
package com.talbemex.android.ui.fragment.mine

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import cn.lorrolor.api.Lorrolor
import cn.lorrolor.manager.bean.ChatParamsBody
import com.talbemex.android.R
import com.talbemex.android.baselib.common.Constants
import com.talbemex.android.baselib.ext.loadAvatar
import com.talbemex.android.baselib.ext.showFailedTip
import com.talbemex.android.baselib.ext.showOneActionCustomDialog
import com.talbemex.android.baselib.ext.showSuccessTip
import com.talbemex.android.baselib.ext.showTwoActionDialog
import com.talbemex.android.baselib.ext.createLoadingTip
import com.talbemex.android.baselib.ext.versionCode
import com.talbemex.android.baselib.ui.fragment.BaseMvpFragment
import com.talbemex.android.bean.CheckForUpdateResult
import com.talbemex.android.bean.UmShareBean
import com.talbemex.android.event.LoginFailureEvent
import com.talbemex.android.event.LoginSuccessEvent
import com.talbemex.android.ext.startWebAct
import com.talbemex.android.presenter.mine.MinePresenter
import com.talbemex.android.presenter.mine.view.IMineView
import com.talbemex.android.ui.activity.album.utils.QiNiuUploadManager
import com.talbemex.android.ui.activity.set.NickNameActivity
import com.talbemex.android.ui.fragment.download.NewVersionDialogFragment
import com.talbemex.android.util.UserUtil
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIPackageHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.yalantis.ucrop.UCrop
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.dip

class MineFragment : BaseMvpFragment<MinePresenter>(), IMineView {

    override fun getUi() = R.layout.fragment_mine

    override fun getPageName() = getString(R.string.mine_name)

    /**
     * The presenter is created and linked back to this view here; every listener and upload
     * callback below calls mPresenter, so this must run before any of them fire.
     */
    override fun initPresenter() {
        mPresenter = MinePresenter()
        mPresenter.mView = this
    }

    override fun initData() {
        // This registration is what lets onLoginSuccessEvent receive events; onDestroy removes it.
        EventBus.getDefault().register(this)
    }

    override fun initView() {
        // A blank avatar shows the nickname text in the avatar slot. Otherwise the image is loaded
        // and the text is hidden, so only one of the two is ever visible.
        getView()?.findViewById<TextView>(R.id.avatar_text)?.apply {
            visibility = if (UserUtil.getAvatar().isBlank()) {
                getView()?.findViewById<TextView>(R.id.avatar_text)?.text = UserUtil.getNickname()
                View.VISIBLE
            } else {
                getView()?.findViewById<QMUIRadiusImageView>(R.id.avatar_img)?.loadAvatar(UserUtil.getAvatar())
                View.GONE
            }
        }
        getView()?.findViewById<TextView>(R.id.nickname_text)?.text= UserUtil.getNickname()
        // The version comes from the installed package at display time, so it needs no refresh
        // after login.
        getView()?.findViewById<TextView>(R.id.version_text)?.text= getString(R.string.account_setting_version_text,QMUIPackageHelper.getAppVersion(mContext))
    }

    override fun initListener() {
        getView()?.findViewById<ConstraintLayout>(R.id.check_version_layout)?.onClick {
            mPresenter.checkForUpdate()
        }
        getView()?.findViewById<ConstraintLayout>(R.id.server_hotline_layout)?.onClick {
            var chatParamsBody = ChatParamsBody()
            // The chat session is started with a params body that sets only templateId.
            chatParamsBody.templateId = "YOUR_LORROLOR_TEMPLATE_ID"
            Lorrolor.getInstance().startChat(mContext, chatParamsBody)
        }
        getView()?.findViewById<ConstraintLayout>(R.id.agreement_layout)?.onClick {
            mContext.startWebAct(UmShareBean(getString(R.string.user_agreement), Constants.URL_AGREEMENT_ARTICLE))
        }
        getView()?.findViewById<ConstraintLayout>(R.id.privacy_layout)?.onClick {
            mContext.startWebAct(UmShareBean(getString(R.string.privacy_policy), Constants.URL_PRIVACY_POLICY_ARTICLE))
        }
        getView()?.findViewById<ConstraintLayout>(R.id.guide_layout)?.onClick {
            mContext.startWebAct(UmShareBean(getString(R.string.operation_guide), Constants.URL_GUIDE_ARTICLE))
        }
        getView()?.findViewById<ConstraintLayout>(R.id.login_out_layout)?.onClick {
            // loginOut runs only from the dialog's positive action; dismissing the dialog does
            // nothing.
            mContext.showTwoActionDialog(getString(R.string.confirm_quit), positiveText = getString(R.string.text_quit)) {
                mPresenter.loginOut()
            }
        }
        getView()?.findViewById<ConstraintLayout>(R.id.avatar_layout)!!.onClick {
            // Without read access the image picker is not opened. A permission request is made
            // instead, and onRequestPermissionsResult opens the picker once access is granted.
            if (ContextCompat.checkSelfPermission(mContext,android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //权限还没有授予，需要在这里写申请权限的代码
                requestPermissions( arrayOf<String>(android.Manifest.permission.READ_EXTERNAL_STORAGE), RESULT_PICK);
            } else {
                //权限已经被授予，在这里直接写要执行的相应方法即可
                startPickPhoto()
            }
        }
        getView()?.findViewById<ConstraintLayout>(R.id.nickname_layout)!!.onClick {
            var intent = Intent(mContext, NickNameActivity::class.java)
            // The nickname currently shown is passed to the editor. The edited value comes back
            // under request code 2 in onActivityResult.
            intent.putExtra("nickName", getView()?.findViewById<TextView>(R.id.nickname_text)!!.text)
            startActivityForResult(intent, 2)
        }
        //注销账号
        getView()?.findViewById<ConstraintLayout>(R.id.cancel_account_layout)?.onClick { showCancelAccountDialog() }
    }

    /**
     * The same value serves as the permission request code and the picker request code. The two
     * answers arrive through different callbacks, so they cannot be mixed up.
     */
    var RESULT_PICK = 20
    private fun startPickPhoto() {
        startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), RESULT_PICK)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //获取当前选择图片的位置
        if (requestCode == RESULT_PICK && data != null) {
            // A pick result with no URI makes data.data!! throw; the catch only logs it, so the
            // crop step is skipped.
            try {
                var selectedImage = data.data!!
                cropPhoto(selectedImage)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // 裁剪完成
        else if (requestCode == UCrop.REQUEST_CROP && data != null) {
            // UCrop hands back the URI of the cropped cache file; its file path and the URI are
            // both passed to the upload.
            var selectedImage = UCrop.getOutput(data)
            Log.e("selectedImage1", selectedImage.toString())
            var path = selectedImage?.path!!
            upLoadAvater(path!!, selectedImage!!)
        } else if (requestCode == 2 && data != null) {
            var nickName = data.getStringExtra("nickName").toString()
            getView()?.findViewById<TextView>(R.id.nickname_text)!!.text = nickName
        }
    }

    /**
     * Holds the key from the last successful upload; uploadAvaterSuccess reads it to save and show
     * the new avatar.
     */
    var avaterKey: String = ""
    fun upLoadAvater(imagePath: String, uri: Uri) {
        showLoading()
        // The manager is fetched through getInstance and its single listener field is replaced on
        // each upload, so only the latest upload's callbacks run.
        QiNiuUploadManager.getInstance(mContext).getTokenUploadImagePath(imagePath, uri)
        QiNiuUploadManager.getInstance(mContext)
            .mUploadImageListener = object : QiNiuUploadManager.UploadImageListener {
                // The loading dialog closes before the presenter call, which may show its own
                // loading state while the key is reported.
                override fun uploadSuccess(key: String) {
                    hideLoading()
                    mPresenter.uploadAvatar(key)
                    avaterKey = key
                }

                // An upload failure only closes the loading dialog and logs the error; the user
                // gets no tip.
                override fun uploadError(error: String) {
                    mPresenter.mView!!.hideLoading()

                    Log.e("七牛上传头像失败", error)
                }

            }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == RESULT_PICK) {
            // An empty grantResults array counts as a denial and shows the toast.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //允许
                startPickPhoto()
            } else {
                //拒绝
                Toast.makeText(mContext, "需要读取权限", Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun cropPhoto(uri: Uri) {
        var options = UCrop.Options()
        options.setToolbarColor(resources.getColor(R.color.black))
        options.setToolbarWidgetColor(resources.getColor(R.color.white))
        options.setStatusBarColor(resources.getColor(R.color.black))
        options.setToolbarTitle("裁剪图片")
        options.setHideBottomControls(true)
        // Every crop writes to the same file in the cache directory and overwrites the one before.
        // The 1:1 ratio and the 300×300 limit keep the avatar square and small.
        UCrop.of(uri, Uri.fromFile(File(mContext.cacheDir, "avater.jpg")))
            .withAspectRatio(1f, 1f)
            .withMaxResultSize(300, 300)
            .withOptions(options)
            .run { startActivityForResult(getIntent(mContext), UCrop.REQUEST_CROP) }
    }

    /**
     * Logging out posts the same event type as loginFailure; the only difference is the false
     * argument.
     */
    override fun loginOutSuccess() {
        EventBus.getDefault().post(LoginFailureEvent(false))
    }


    /**
     * The dialog is built on first use and then shared by the upload flow and the presenter's
     * showLoading and hideLoading calls.
     */
    private val mLoadingView: QMUITipDialog by lazy { mContext.createLoadingTip() }
    override fun checkForUpdateAppSuccess(checkForUpdateResult: CheckForUpdateResult) {
        //判断是否大于当前的版本
        if (mContext.versionCode() < checkForUpdateResult.version) {
            NewVersionDialogFragment.newInstance(checkForUpdateResult)
                .show(fragmentManager!!, "tag_new_version_dialog")
        } else {
            mContext.showSuccessTip(getString(R.string.account_setting_check_version_is_new))
        }
    }

    /**
     * The key is written into the saved user before the image loads, so a later initView shows the
     * same avatar.
     */
    override fun uploadAvaterSuccess(result: Any) {
        var user = UserUtil.getUser()
        user.avatar = avaterKey
        UserUtil.saveUserGetResult(user) {}
        getView()?.findViewById<QMUIRadiusImageView>(R.id.avatar_img)?.loadAvatar(avaterKey)
        // 有了头像就不再用昵称字样盖住它
        getView()?.findViewById<TextView>(R.id.avatar_text)?.visibility = View.GONE
    }

    /**
     * 注销账号
     */
    private fun showCancelAccountDialog() {

        //利用ClickableSpan让部分文字拥有点击事件
        val cancelAccountMessage = getString(R.string.account_setting_cancel_account_message);
        val style = SpannableString(cancelAccountMessage)

        //添加点击时间
        val clickTelSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${getString(R.string.account_setting_server_hotline_number)}")))
            }
        }
        // The clickable range starts at the first "010" in the message and covers 12 characters.
        // For example, if "010" begins at index 30, characters 30 to 42 dial the hotline.
        style.setSpan(
            clickTelSpan,
            cancelAccountMessage.indexOf("010"),
            cancelAccountMessage.indexOf("010") + 12,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )

        val messageView = TextView(mContext)
        messageView.text = style
        messageView.textSize = 12f
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        messageView.movementMethod = LinkMovementMethod.getInstance()
        // dip turns 24 and 10 into pixels for the screen's density. The bottom padding is zero.
        messageView.setPadding(mContext.dip(24), mContext.dip(10), mContext.dip(24), 0)
        //使用TextView替换系统Dialog的MessageTextView
        mContext.showOneActionCustomDialog(getString(R.string.account_setting_cancel_account), customView = messageView)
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

    override fun errorHandling() {
        showFailedMsg(getString(R.string.text_load_data_error))
    }

    override fun noNetHandling() {
        showFailedMsg(getString(R.string.text_net_work_error))
    }

    override fun loginFailure() {
        EventBus.getDefault().post(LoginFailureEvent())

    }

    override fun onDestroy() {
        super.onDestroy()
        // The check avoids unregistering when initData never ran and so no registration exists.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * A new login can change the avatar and nickname, so the header is rebuilt from UserUtil.
     */
    @Subscribe
    fun onLoginSuccessEvent(event: LoginSuccessEvent) {
        initView()
    }
}
