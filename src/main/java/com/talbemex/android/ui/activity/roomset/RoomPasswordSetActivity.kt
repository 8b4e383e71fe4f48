/*
 * Lets the user set, change or clear one room's password and hands the updated room back to the
 * caller. initData reads a RoomBean from the intent and fills the edit field. The save button, the
 * top bar's right text and the save branch of the back dialog all call the presenter's editRoom.
 * Each of them first stores clickType, which onEditRoomPasswordSuccess reads to decide what to do
 * with the result. Every exit path returns the current mRoom under "room" with RESULT_OK.
 */
package com.talbemex.android.ui.activity.roomset

import android.content.Intent
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.createLoadingTip
import com.talbemex.android.baselib.ext.showFailedTip
import com.talbemex.android.baselib.ext.showOneActionDialog
import com.talbemex.android.baselib.ext.showTwoActionDialog
import com.talbemex.android.baselib.ui.activity.BaseMvpActivity
import com.talbemex.android.baselib.widget.EditView
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.presenter.room.RoomPasswordSetPresenter
import com.talbemex.android.presenter.room.view.IRoomPasswordSetView
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import kotlinx.android.synthetic.main.activity_room_password_set.*

class RoomPasswordSetActivity : BaseMvpActivity<RoomPasswordSetPresenter>(), IRoomPasswordSetView {

    // Which action triggered the last editRoom call (CLICK_SAVE, CLICK_BACK or CLICK_CLEAN)
    private var clickType = 0

    // Replaced by the presenter's returned room after each successful edit, so a later exit
    // returns the saved password rather than the one first passed in.
    private lateinit var mRoom: RoomBean

    override fun initPresenter() {
        mPresenter = RoomPasswordSetPresenter()
        mPresenter.mView = this
    }

    override fun initData() {
        // The cast assumes the caller put a RoomBean under this key; a missing or other value
        // makes it throw.
        mRoom = intent.getSerializableExtra("key_room_info") as RoomBean

        if (mRoom.password.isNullOrBlank())
            password_edit?.setText("")
        else
            password_edit?.setText(mRoom.password!!)

        password_edit?.setInpfillter()
    }

    override fun initListener() {
        top_bar_layout?.setRightTextClickListener {
            clickType = CLICK_CLEAN
            // A request is sent only when a password is stored; with none stored the tap changes
            // nothing on screen.
            if(!mRoom.password.isNullOrBlank()){
                mPresenter.editRoom(mRoom.id,"")
            }
        }

        top_bar_layout?.setBackClickListener {
            onBackPressedSupport()
        }

        btn_save_password?.onClick {
            clickType = CLICK_SAVE
            // Empty or whitespace-only input shows a dialog and sends no request.
            if(password_edit?.text.isNullOrBlank()){
                showOneActionDialog(
                        "您还未输入密码，请输入密码后再试",
                        "",
                        "我知道了"
                )
                return@onClick
            }
            // The limit is 10 characters: 10 are sent, while 11 mark the field and show the
            // message without calling the presenter.
            if(password_edit?.text!!.length>10){
                password_edit?.showError()
                tv_error.text = "密码字数超出限制，请控制在10个字以内"
            }else{
                tv_error.text = ""
                mPresenter.editRoom(mRoom.id,password_edit?.text.toString())
            }
        }

        password_edit?.setTextChangedListener(object : EditView.TextChangedListener {

            override fun afterTextChanged(text: String) {
                tv_error.text = ""
            }
        })
    }

    // clickType picks the follow-up: clean empties the field, back closes with the new room, and
    // save only keeps the returned room.
    override fun onEditRoomPasswordSuccess(roomBean: RoomBean) {
        mRoom = roomBean
        if(clickType == CLICK_CLEAN){
            password_edit?.setText("")
        }else if(clickType == CLICK_BACK){
            val intent = Intent()
            intent.putExtra("room", mRoom)
            setResult(RESULT_OK, intent)
            finish()
        }
    }


    override fun onBackPressedSupport() {

        // Leaving without a prompt happens when the field is blank or matches the stored password;
        // otherwise the user is asked whether to save.
        if(password_edit?.text.isNullOrBlank()){
            val intent = Intent()
            intent.putExtra("room", mRoom)
            setResult(RESULT_OK, intent)
            finish()
        }else if(password_edit?.text!=mRoom.password){
            // "Exit" returns mRoom unchanged, while "Save and exit" repeats the 10-character check
            // and sets CLICK_BACK so the success callback closes the screen.
            showTwoActionDialog(
                    "你有密码为保存，需要保存吗?",
                    "",
                    "直接退出",
                    "保存并退出",
                    onCancelListener = {
                        val intent = Intent()
                        intent.putExtra("room", mRoom)
                        setResult(RESULT_OK, intent)
                        finish()
                    },
                    onConfirmListener = {
                        clickType = CLICK_BACK
                        if(password_edit?.text!!.length>10){
                            password_edit?.showError()
                            tv_error.text = "密码字数超出限制，请控制在10个字以内"
                        }else{
                            tv_error.text = ""
                            mPresenter.editRoom(mRoom.id,password_edit?.text.toString())
                        }
                    }
            )
        }else{
            val intent = Intent()
            intent.putExtra("room", mRoom)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    override fun getUi(): Int {
        return R.layout.activity_room_password_set
    }

    // Built on first use, so the tip dialog exists only once showLoading or hideLoading runs.
    private val mLoadingView: QMUITipDialog by lazy {
        createLoadingTip()
    }

    override fun showLoading() {
        mLoadingView.show()
    }

    override fun hideLoading() {
        mLoadingView.dismiss()
    }

    override fun showFailedMsg(failedMsg: String) {
        showFailedTip(failedMsg)
    }

    override fun loginFailure() {

    }

    override fun errorHandling() {
        showFailedMsg(getString(R.string.text_load_data_error))
    }

    override fun noNetHandling() {
        showFailedMsg(getString(R.string.text_net_work_error))
    }

    companion object {
        /**
         * Values held in clickType.
         */
        const val CLICK_SAVE = 0
        const val CLICK_BACK = 1
        const val CLICK_CLEAN = 2
    }

    override fun getPageName(): String {
        return "RoomPasswordSetActivity"
    }
}
