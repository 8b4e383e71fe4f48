/*
 * A non-cancelable dialog asks for a live room's password, shows the host name and the next start
 * time, and sends the typed password to LivePlaybackPresenter.getLiveInfo. The presenter answers
 * through the ILivePlaybackView callbacks. On success, the password and the returned LiveBean are
 * posted on the default EventBus and the dialog closes. On failure or a network error, the message
 * appears under the field. Cancel dismisses the dialog and finishes the host activity.
 */
package com.talbemex.android.ui.fragment.room

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.createLoadingTip
import com.talbemex.android.baselib.ext.getDateTimeFromSecond
import com.talbemex.android.baselib.ui.fragment.BaseDialogFragment
import com.talbemex.android.baselib.widget.EditView
import com.talbemex.android.bean.LiveBean
import com.talbemex.android.bean.LiveStatusBean
import com.talbemex.android.event.LivePasswordEnterSuccess
import com.talbemex.android.ext.getRoomUserName
import com.talbemex.android.presenter.room.LivePlaybackPresenter
import com.talbemex.android.presenter.room.view.ILivePlaybackView
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import org.greenrobot.eventbus.EventBus

class LivePasswordDialogFragment() : BaseDialogFragment(), ILivePlaybackView {

    // The live goes into the arguments, so a dialog the system re-creates still has it.
    constructor(liveId: Int, liveStatus: LiveStatusBean) : this() {
        arguments = bundleOf("key_live_id" to liveId, "key_live_status" to liveStatus)
    }

    /**
     * Both getters read the arguments on every access. They throw if the no-argument constructor
     * was used without setting arguments.
     */
    private val mLiveId get() = requireArguments().getInt("key_live_id")
    private val mLiveStatus get() = requireArguments().getSerializable("key_live_status") as LiveStatusBean

    override fun getUi(): Int {
        return R.layout.fragment_live_password
    }

    private val mPresenter: LivePlaybackPresenter by lazy { LivePlaybackPresenter() }


    private val mLoadingView: QMUITipDialog by lazy { mContext.createLoadingTip() }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The transparent background and zero dim leave only the inflated layout visible over the
        // screen.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
        dialog?.window?.setDimAmount(0f)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // The full-width layout is applied on each resume, once the dialog window exists.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        // Setting the fragment's own flag also stops the back key from dismissing it, so Cancel is
        // the only way out.
        isCancelable = false

    }

    override fun initData() {
        mPresenter.mView = this
    }

    override fun initView() {
        requireView().findViewById<TextView>(R.id.next_live_text)?.visibility =
            if (mLiveStatus.nextLiveAt > 0 && mLiveStatus.nextLiveAt > System.currentTimeMillis() / 1000) {
                requireView().findViewById<TextView>(R.id.next_live_text)?.text = getString(R.string.live_password_next_live_time,mLiveStatus.nextLiveAt.getDateTimeFromSecond("MM月dd日 ~ HH:mm"))
                View.VISIBLE
            } else {
                View.GONE
            }
        requireView().findViewById<TextView>(R.id.title_text)?.text = getString(
            R.string.live_password_title_text,
            (mLiveStatus.presenter ?: "").getRoomUserName(length = 10)
        )
    }

    override fun initListener() {
        requireView().findViewById<TextView>(R.id.cancel_tv)?.onClick {
            dismiss()
            activity?.finish()
        }
        requireView().findViewById<TextView>(R.id.confirm_text)?.onClick {
            // Blank input shows an error and sends no request.
            if (requireView().findViewById<EditView>(R.id.password_edit)?.text.isNullOrBlank()) {
                showErrorText(this@LivePasswordDialogFragment.getString(R.string.please_enter_password))
                return@onClick
            }
            // The presenter gets its view in initData, so its callbacks can only reach this dialog
            // after that has run.
            mPresenter.getLiveInfo(
                mLiveId, true, requireView().findViewById<EditView>(
                    R.id.password_edit
                )?.text ?: ""
            )
        }
        requireView().findViewById<EditView>(R.id.password_edit)?.setTextChangedListener(object :
                EditView.TextChangedListener {
                override fun afterTextChanged(text: String) {
                    // Any edit clears the previous error message.
                    requireView().findViewById<TextView>(R.id.error_text)?.text = ""
                }
            })
    }

    /**
     * Status results are ignored here; only the live info result matters.
     */
    override fun getLiveStatusSuccess(liveStatusBean: LiveStatusBean) {
    }


    override fun getLiveInfoSuccess(liveBean: LiveBean) {
        // The password is read from the field before it is cleared below, so the event carries
        // what the user typed.
        EventBus.getDefault().post(
            LivePasswordEnterSuccess(
                requireView().findViewById<EditView>(
                    R.id.password_edit
                )?.text ?: "", liveBean
            )
        )
        hideLoading()
        dismiss()
        requireView().findViewById<EditView>(R.id.password_edit)?.text = ""
    }

    private fun showErrorText(text: String) {
      requireView().findViewById<TextView>(R.id.error_text)?.text = text
      requireView().findViewById<EditView>(R.id.password_edit)?.showError()
    }

    override fun showLoading() {
        mLoadingView.show()
    }

    override fun hideLoading() {
        mLoadingView.dismiss()
    }

    override fun showFailedMsg(failedMsg: String) {
        // Server failures share the same error line and field state as the empty-input check.
        showErrorText(failedMsg)
    }

    override fun errorHandling() {
        // Generic errors and missing network both go through showFailedMsg with a fixed string.
        showFailedMsg(mContext.getString(R.string.text_load_data_error))
    }

    override fun noNetHandling() {
        showFailedMsg(mContext.getString(R.string.text_net_work_error))
    }

}
