/*
 * Shows and edits a room's extra settings, starting from a RoomBean and room id passed in the
 * launching intent. initData loads the RoomBean into mRoom and fills the labels. initView reads
 * mRoom, so it relies on initData having run first. Sub-screens are opened for a result, and
 * onActivityResult swaps in the RoomBean each one returns and redraws its label. The two switches
 * send their change through the presenter: its success callbacks adopt the returned room, its
 * failure callback resets the switches from mRoom, and the back button returns mRoom to the
 * caller.
 */
package com.talbemex.android.ui.activity.room

import android.content.Intent

import com.orhanobut.hawk.Hawk
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.createLoadingTip
import com.talbemex.android.baselib.ext.getDateTimeFromSecond
import com.talbemex.android.baselib.ext.showTwoActionDialog
import com.talbemex.android.baselib.ui.activity.BaseMvpActivity
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.enums.PanoOperationMode
import com.talbemex.android.presenter.room.RoomMoreSetPersenter
import com.talbemex.android.presenter.room.view.IRoomMoreSetView
import com.talbemex.android.ui.activity.roomset.LivePreviewSetActivity
import com.talbemex.android.ui.activity.roomset.OperationModeActivity
import com.talbemex.android.ui.activity.roomset.RoomPasswordSetActivity
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import java.util.Date

import kotlinx.android.synthetic.main.activity_room_more_set.*
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.textColor
import org.jetbrains.anko.toast

class RoomMoreSetActivity : BaseMvpActivity<RoomMoreSetPersenter>() ,IRoomMoreSetView{

    /**
     * The presenter reports back through this activity's IRoomMoreSetView callbacks, so the view
     * is attached as soon as the presenter is made.
     */
    override fun initPresenter() {
        mPresenter = RoomMoreSetPersenter()
        mPresenter.mView = this@RoomMoreSetActivity
    }

    /**
     * Defaults to -1 when the intent has no id; the value goes into every presenter request, every
     * sub-screen launch and the Hawk key for the operation mode.
     */
    private val mRoomId: Int by lazy {
        intent.getIntExtra("key_room_id", -1)
    }

    /**
     * Loading提示
     */
    private val mLoadingView: QMUITipDialog by lazy {
        this@RoomMoreSetActivity.createLoadingTip()
    }

    /**
     * The working copy of the room, replaced whole by each sub-screen result and presenter success
     * rather than edited field by field.
     */
    private lateinit var mRoom:RoomBean

    override fun initData() {
        // The intent must carry a RoomBean under key_room_info; without it, this cast to a
        // non-null type throws.
        mRoom = intent.getSerializableExtra("key_room_info") as RoomBean
        refreshLivePreviewUI(mRoom.nextLiveAt)
        refreshPasswordUI()
        refreshShowProductsListUI()
        refreshOperationModeUI()
    }

    override fun initView() {
        updateAppointmentUi()
        recommend_switch?.isChecked = mRoom.allowRecommend
    }

    override fun initListener() {
        // Returns the current mRoom so the calling screen sees every change made here.
        top_bar_layout?.setBackClickListener {
            val intent = Intent()
            intent.putExtra("key_room_info",  mRoom)
            setResult(RESULT_OK,intent);
            finish()
        }
        ll_appointment?.onClick {
            // The literal 2 must match the requestCode == 2 branch in onActivityResult.
            startActivityForResult<AppointmentActivity>(2,
                "key_room_id" to mRoomId)
        }
        ll_playback?.onClick {
            startActivityForResult<PlayBackManagerActiviiy>(REQUEST_PLAYBACK_MANAGER_CODE,
                "key_room_id" to mRoomId,"key_room_info" to mRoom)
        }
        ll_recommend?.onClick {
            // The switch shows the saved state and only changes in the success callback, so a
            // checked switch means turning recommendation off, which first needs confirming in the
            // dialog, while turning it on is sent at once.
            if (recommend_switch.isChecked) {
                    //关闭切换
                    showTwoActionDialog("确认不允许官方推荐房间吗?","关闭后，该房间不会出现在官方的栏目中",positiveText = "确认不允许"){
                    mPresenter.setAllowRecommend(mRoomId,false)
                }
            } else {
                //打开切换
                mPresenter.setAllowRecommend(mRoomId,true)
            }
        }
        ll_operation_mode?.onClick {
            startActivityForResult<OperationModeActivity>(REQUEST_OPERATION_MODE_CODE,"key_room_id" to mRoomId)
        }

        ll_livepreview?.onClick {
            startActivityForResult<LivePreviewSetActivity>(REQUEST_LIVEPREVIEW_SET_CODE,"key_room_info" to mRoom)
        }

        ll_livePassword?.onClick {
            startActivityForResult<RoomPasswordSetActivity>(REQUEST_LIVEPASSWORD_SET_CODE,"key_room_info" to mRoom)
        }

        // A switch toggles itself before its click listener runs, so isChecked is already the new
        // value; if the request fails, showFailedMsg puts it back.
        close_switch?.onClick {
            mPresenter.setShowProductList(mRoomId, close_switch.isChecked)
        }
    }

    /**
     * Request codes must differ from each other and from the literal 2 used for appointments,
     * because onActivityResult tells results apart only by code.
     */
    private var REQUEST_PLAYBACK_MANAGER_CODE = 1

    private var REQUEST_LIVEPREVIEW_SET_CODE = 5

    private val REQUEST_LIVEPASSWORD_SET_CODE = 6

    private val REQUEST_OPERATION_MODE_CODE = 7

    /**
     * 状态更新
     */
    private fun updateAppointmentUi() {
        // Unread count 0 shows no_appointment in gray, 5 shows appointment_count formatted with 5,
        // and 150 shows appointment_max, both in red.
        if (mRoom.appointmentEnabled) {
            if (mRoom.unreadAppointmentCount <= 0) {
                tv_new_appointment?.text = getString(R.string.no_appointment)
                tv_new_appointment?.textColor = getColor(R.color.common_gray)
            } else {
                tv_new_appointment?.text =
                    if (mRoom.unreadAppointmentCount > 99) getString(R.string.appointment_max) else getString(
                        R.string.appointment_count,
                        mRoom.unreadAppointmentCount
                    )
                tv_new_appointment?.textColor = getColor(R.color.common_red)
            }
        } else {
            tv_new_appointment?.text = getString(R.string.room_information_appointment_unopened)
            tv_new_appointment?.textColor = getColor(R.color.common_gray)
        }
        // With no default playback (id 0), a count of 3 reads "3个回播内容" and 120 reads "99+回播内容";
        // otherwise the default playback's updatedAt is shown as a date.
        if (mRoom.playbackCount <= 0) {
            tv_playback?.text = "没有回播内容"
        } else {
            if (mRoom.defaultPlaybackId.toInt() == 0) {
                tv_playback?.textColor = getColor(R.color.common_gray)
                tv_playback?.text = if (mRoom.playbackCount > 99) "99+回播内容" else mRoom.playbackCount.toString()+"个回播内容"
            } else {
                tv_playback?.textColor = getColor(R.color.common_red)
                tv_playback?.text =
                    "默认回播：" + mRoom.defaultPlayback.updatedAt.getDateTimeFromSecond("yyyy.MM.dd")
            }
        }
    }

    /**
     * 全景操作模式UI刷新
     */
     fun refreshOperationModeUI() {
        //本地缓存中取出数据更新状态
        var operation_mode = Hawk.get<String>("KEY_PANO_OPERATION_MODE" + mRoomId)

        // The mode is read from Hawk under the key plus the room id, e.g.
        // "KEY_PANO_OPERATION_MODE12" for room 12; a blank or missing value means mix mode, and an
        // unknown value leaves the label unchanged.
        if (operation_mode.isNullOrBlank() || operation_mode == PanoOperationMode.MIX_MODE.toString()) {
            tv_operation_mode?.text = "混合模式"
        } else if (operation_mode == PanoOperationMode.DRAG_MODE.toString()) {
            tv_operation_mode?.text = "拖拽模式"
        } else if (operation_mode == PanoOperationMode.SHAKE_MODE.toString()) {
            tv_operation_mode?.text = "摇杆模式"
        }
    }

    /**
     * 直播预告UI刷新
     */
    fun refreshLivePreviewUI(apiNextliveTimeStamp:Long) {
        // Timestamps are in seconds and are compared with the current epoch seconds; a zero or
        // past time also resets mRoom.nextLiveAt to 0, so the room returned on back carries no
        // stale preview.
        if (apiNextliveTimeStamp.toInt() == 0 || apiNextliveTimeStamp < Date().time/1000) {
            mRoom.nextLiveAt = 0
            tv_livepreview?.text = "没有设置预告"
            tv_livepreview?.textColor = getColor(R.color.common_gray)
        } else {
            tv_livepreview?.text = apiNextliveTimeStamp.getDateTimeFromSecond("yyyy年MM月dd日～HH:mm")
            tv_livepreview?.textColor = getColor(R.color.common_red)
        }

    }

    /**
     * 密码设置UI刷新
     */
    fun refreshPasswordUI() {
        // Only whether a password is set is shown, never the password itself.
        if (mRoom.password.isNullOrBlank()) {
            tv_password?.text = "没有设置密码"
            tv_password?.textColor = getColor(R.color.common_gray)
        } else {
            tv_password?.text = "已设置访问密码"
            tv_password?.textColor = getColor(R.color.common_red)
        }
    }

    /**
     * 商品区开关设置UI刷新
     */
    fun refreshShowProductsListUI() {
        close_switch?.isChecked = mRoom.showProductsList
    }

    /**
     * A failed request leaves mRoom unchanged, so its flags restore both switches to their last
     * saved state.
     */
    override fun showFailedMsg(failedMsg: String) {
        close_switch?.isChecked = mRoom.showProductsList
        recommend_switch?.isChecked = mRoom.allowRecommend
        toast(failedMsg)
    }


    /**
     * The server's copy replaces mRoom, so later requests and the result sent back carry the new
     * flag.
     */
    override fun setAllowRecommendSuccess(roomBean: RoomBean) {
        recommend_switch?.isChecked = roomBean.allowRecommend

        mRoom = roomBean
    }

    override fun showProductsListSuccess(roomBean: RoomBean) {
        close_switch?.isChecked = roomBean.showProductsList
        mRoom = roomBean
    }


    /**
     * Each screen returns the room under its own key: key_room_info for playback and appointments,
     * "date" for the preview and "room" for the password; resultCode is not checked, so any
     * non-null data is taken.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode==REQUEST_PLAYBACK_MANAGER_CODE && data!=null){
            mRoom = data.getSerializableExtra("key_room_info") as RoomBean
            updateAppointmentUi()
        }
        if(requestCode==2 && data!=null){
            mRoom = data.getSerializableExtra("key_room_info") as RoomBean
            if(mRoom!=null){
                updateAppointmentUi()
                refreshLivePreviewUI(mRoom.nextLiveAt)
            }
        }

        if(requestCode == REQUEST_LIVEPREVIEW_SET_CODE&& data!=null ){
            mRoom = data.getSerializableExtra("date") as RoomBean
            refreshLivePreviewUI(mRoom.nextLiveAt)
        }

        if(requestCode == REQUEST_LIVEPASSWORD_SET_CODE&& data!=null ){
            mRoom = data.getSerializableExtra("room") as RoomBean
            refreshPasswordUI()
        }
        // The operation-mode screen returns no room; the label is reloaded from the value that
        // screen leaves in Hawk.
        if(requestCode == REQUEST_OPERATION_MODE_CODE){
            refreshOperationModeUI()
        }
    }

    /**
     * The tip dialog is built lazily on the first show.
     */
    override fun showLoading() {
        mLoadingView.show()
    }

    override fun hideLoading() {
        mLoadingView.dismiss()
    }

    override fun loginFailure() {}

    override fun errorHandling() {
    }

    override fun noNetHandling() {
    }

    override fun getUi(): Int {
       return R.layout.activity_room_more_set
    }

    override fun getPageName(): String {
        return "RoomMoreSetActivity"
    }

}
