/*
 * A dialog that collects a nickname and a mobile number, checks them and sends an appointment
 * request for one live through LiveAppointmentPresenter. The fragment implements
 * ILiveAppointmentView and hands itself to the presenter as mView. The presenter's loading,
 * success and failure results then come back through the view methods below. Touching outside and
 * pressing back are both blocked, so the dialog closes only through the cancel button or a
 * successful request.
 */
package com.talbemex.android.ui.fragment.room

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.showOneActionDialog
import com.talbemex.android.baselib.ext.createLoadingTip
import com.talbemex.android.baselib.ext.showFailedTip
import com.talbemex.android.baselib.ui.fragment.BaseDialogFragment
import com.talbemex.android.baselib.widget.EditView
import com.talbemex.android.data.protocol.CreateAppointmentReq
import com.talbemex.android.ext.isMobile
import com.talbemex.android.ext.isText
import com.talbemex.android.presenter.room.LiveAppointmentPresenter
import com.talbemex.android.presenter.room.view.ILiveAppointmentView
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

/**
 * desc   : 预约跟播
 */
class AppointmentDialogFragment() : BaseDialogFragment(),
    ILiveAppointmentView {

    // The live goes into the arguments, so a dialog the system re-creates still has it.
    constructor(liveId: String) : this() {
        arguments = bundleOf("key_live_id" to liveId)
    }

    /**
     * Read from the arguments on every access. requireArguments throws if the fragment was built
     * with the no-argument constructor and given no arguments, and the !! throws if the key is
     * absent.
     */
    private val liveId get() = requireArguments().getString("key_live_id")!!

    private val mPresenter: LiveAppointmentPresenter by lazy { LiveAppointmentPresenter() }

    /**
     * Built the first time showLoading runs and reused after that, so show and dismiss always act
     * on the same tip.
     */
    private val mLoadingView: QMUITipDialog by lazy {
        mContext.createLoadingTip()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // 弹窗背景色透明
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // The dialog is 40dp narrower than the screen. For example, a 1080px screen at density 3
        // gives 1080 − 120 = 960px. The height follows the content.
        val width: Int = QMUIDisplayHelper.getScreenWidth(mContext) - dip(40)
        dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        //点击外部是否可消失
        dialog?.setCanceledOnTouchOutside(false)
        //按下返回键是否可消失
        dialog?.setCancelable(false)
        // Setting the DialogFragment flag as well as the dialog's own flag keeps back presses from
        // closing it. onBackPressedSupport also consumes them.
        isCancelable = false

    }

    override fun initData() {
        mPresenter.mView = this
    }

    override fun initListener() {

        requireView().findViewById<TextView>(R.id.confirm_text)?.onClick {
            //点击确定
            if (requireView().findViewById<EditView>(R.id.nickname_edit)?.text.isNullOrBlank()) {
                requireView().findViewById<EditView>(R.id.nickname_edit)?.showError()
                showErrorText(getString(R.string.appointment_dialog_please_enter_name))
                return@onClick
            }

            // Not null here, because the blank check above has passed. The length counts the
            // untrimmed text, so surrounding spaces count toward the 10.
            if (requireView().findViewById<EditView>(R.id.nickname_edit)?.text!!.length > 10) {
                requireView().findViewById<EditView>(R.id.nickname_edit)?.showError()
                showErrorText(getString(R.string.appointment_dialog_name_max_length))
                return@onClick
            }

            if (!requireView().findViewById<EditView>(R.id.nickname_edit)?.text!!.trim().isText()) {
                requireView().findViewById<EditView>(R.id.nickname_edit)?.showError()
                showErrorText(getString(R.string.appointment_dialog_name_error))
                return@onClick
            }

            // The || short-circuits, so isMobile only runs on text that is neither null nor blank.
            if (requireView().findViewById<EditView>(R.id.mobile_edit)?.text.isNullOrBlank() ||
                !requireView().findViewById<EditView>(R.id.mobile_edit)?.text!!.isMobile()
            ) {
                requireView().findViewById<EditView>(R.id.mobile_edit)?.showError()
                showErrorText(getString(R.string.appointment_dialog_mobile_error))
                return@onClick
            }
            //都合格时提交预约
            mPresenter.getAppointments(
                CreateAppointmentReq(
                    liveId,
                    requireView().findViewById<EditView>(R.id.nickname_edit).text!!.trim(),
                    requireView().findViewById<EditView>(R.id.mobile_edit).text!!.trim()
                )
            )
        }


        //取消
        requireView().findViewById<TextView>(R.id.cancel_tv)?.onClick {
            dismiss()
        }

        //用户名输入
        requireView().findViewById<EditView>(R.id.nickname_edit)?.setTextChangedListener(object :
            EditView.TextChangedListener {
            // Any edit to either field clears the single shared error line.
            override fun afterTextChanged(text: String) {
                requireView().findViewById<TextView>(R.id.error_text)?.text = ""
            }

        })

        //手机号输入
        requireView().findViewById<EditView>(R.id.mobile_edit)?.setTextChangedListener(object :
            EditView.TextChangedListener {
            override fun afterTextChanged(text: String) {
                requireView().findViewById<TextView>(R.id.error_text)?.text = ""
            }

        })
    }



    /**
     * Every field writes to this one TextView, so only the latest message is shown.
     */
    private fun showErrorText(text: String) {
        requireView().findViewById<TextView>(R.id.error_text)?.text = text
    }

    /**
     * The fields are cleared so the inputs start empty if this dialog instance is shown again. The
     * success notice goes through mContext rather than this dialog.
     */
    override fun appointmentSuccess() {
        dismiss()
        //清空数据
        requireView().findViewById<EditView>(R.id.nickname_edit)?.text = ""
        requireView().findViewById<EditView>(R.id.mobile_edit)?.text = ""

        mContext.showOneActionDialog((getString(R.string.appointment_dialog_success)))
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
     * Generic failure, shown through the same failure tip as server messages.
     */
    override fun errorHandling() {
        showFailedMsg(mContext.getString(R.string.text_load_data_error))
    }

    override fun noNetHandling() {
        showFailedMsg(mContext.getString(R.string.text_net_work_error))
    }

    /**
     * Layout that the base class inflates in onCreateView.
     */
    override fun getUi(): Int {
        return R.layout.fragment_appointment
    }

    /**
     * Returning true consumes the back press.
     */
    override fun onBackPressedSupport(): Boolean {
        return true
    }
}
