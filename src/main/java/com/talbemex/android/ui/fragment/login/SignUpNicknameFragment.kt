/*
 * Collects a nickname for sign-up. The nickname and union id can be filled in from the page's
 * arguments. The submit button is enabled only while the text is not blank. On submit, the name
 * must be at most 10 characters and the agreement box must be checked. The nickname and union id
 * are then passed on to SignUpFragment. The agreement and privacy links each open a web page.
 */
package com.talbemex.android.ui.fragment.login

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import com.talbemex.android.R
import com.talbemex.android.baselib.common.Constants
import com.talbemex.android.baselib.ext.showOneActionDialog
import com.talbemex.android.baselib.ui.fragment.BaseFragment
import com.talbemex.android.baselib.widget.EditView
import com.talbemex.android.bean.UmShareBean
import com.talbemex.android.ext.startWebAct
import com.talbemex.android.ext.updateSubmitButtonEnabled
import com.qmuiteam.qmui.kotlin.onClick
import kotlinx.android.synthetic.main.fragment_sign_up_nickname.*

//注册昵称
class SignUpNicknameFragment() : BaseFragment() {

    // The values go into the arguments, so a page the system re-creates still has them. A call
    // without values (sign-up by phone) picks the empty constructor, which sets no arguments; the
    // getters then give the defaults.
    constructor(nickName: String = "", unionId: String = "") : this() {
        arguments = bundleOf("key_nickname" to nickName, "key_union_id" to unionId)
    }

    // These getters read the arguments on each access, and a missing bundle or key gives an empty
    // string.
    private val mNickName get() = arguments?.getString("key_nickname").orEmpty()
    private val mUnionId get() = arguments?.getString("key_union_id").orEmpty()

    override fun getUi(): Int
        = R.layout.fragment_sign_up_nickname

    override fun getPageName(): String {
        return getString(R.string.sign_up_nickname_name)
    }

    // The button starts disabled, and only a non-blank prefilled nickname enables it.
    override fun initView() {
        btn?.updateSubmitButtonEnabled(false)
        if (mNickName.isNotBlank()) {
            nickname_edit?.setText(mNickName)
            btn?.updateSubmitButtonEnabled(mNickName.isNotBlank())
        }
    }

    override fun initListener() {
        close_img?.onClick { onBackPressedSupport() }
        btn?.onClick {
            val nickName = nickname_edit?.text!!
            // For example, an 11-character name shows the inline error and stops here, while a
            // 10-character name goes on.
            if (nickName.length > 10) {
                nickname_edit?.showError()
                error_text?.visibility = View.VISIBLE
                return@onClick
            }
            // The length check runs first, so a too-long name shows its error even when the box is
            // unchecked.
            if (!agreement_check.isChecked) {
                mContext.showOneActionDialog(getString(R.string.sign_up_agreement_unchecked))
                return@onClick
            }
            // The union id is forwarded unchanged, and it is empty when none was given.
            start(SignUpFragment(nickname_edit.text, mUnionId))
        }
        nickname_edit?.setTextChangedListener(object : EditView.TextChangedListener {
            override fun onTextChanged(
                text: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                super.onTextChanged(text, start, before, count)
            }

            override fun afterTextChanged(text: String) {
                // Any edit hides the length error. The button enables only for non-blank text, so
                // "   " keeps it disabled.
                error_text?.visibility = View.GONE
                btn?.updateSubmitButtonEnabled(text.isNotBlank())
            }
        })
        agreement_text?.onClick {
            mContext.startWebAct(
                UmShareBean(
                    getString(R.string.user_agreement),
                    Constants.URL_AGREEMENT_ARTICLE
                )
            )
        }
        privacy_text?.onClick {
            mContext.startWebAct(
                UmShareBean(
                    getString(R.string.privacy_policy),
                    Constants.URL_PRIVACY_POLICY_ARTICLE
                )
            )
        }
    }

    // The keyboard opens once the enter animation has ended.
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        nickname_edit?.showKeyboard()
    }

    // The close icon also comes here. The keyboard is hidden before the page is popped, and
    // returning true consumes the back press.
    override fun onBackPressedSupport(): Boolean {
        nickname_edit?.hideKeyboard()
        pop()
        return true
    }

}
