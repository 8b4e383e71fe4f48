/*
 * Lets the user set or clear a room's next live start time, shown as separate date and time
 * labels. initData reads the RoomBean from the intent and fills both labels from nextLiveAt, which
 * is in seconds. Picker activities return strings that are written straight into those labels. On
 * back, the labels are parsed back into seconds and saved through the presenter's editRoom.
 * onEditRoomSuccess then either resets the labels, after a clear, or returns the updated room to
 * the caller; isDelete tells these two paths apart.
 */
package com.talbemex.android.ui.activity.roomset

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.createLoadingTip
import com.talbemex.android.baselib.ext.getDateTimeFromSecond
import com.talbemex.android.baselib.ext.showOneActionDialog
import com.talbemex.android.baselib.ext.showTwoActionDialog
import com.talbemex.android.baselib.ui.activity.BaseMvpActivity
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.presenter.room.LivePreviewSetPresent
import com.talbemex.android.presenter.room.view.ILivePreviewSetView
import com.talbemex.android.ui.activity.album.utils.DateUtils
import com.talbemex.android.widget.customDatePicker.CustomDatePickerDialog
import com.qmuiteam.qmui.kotlin.onClick
import kotlinx.android.synthetic.main.activity_live_preview_set.*
import org.jetbrains.anko.startActivityForResult
import java.util.Calendar
import java.util.Date

/**
 * 直播预告设置页面
 */
class LivePreviewSetActivity : BaseMvpActivity<LivePreviewSetPresent>(),ILivePreviewSetView {

    companion object {
        /**
         * These request codes tell onActivityResult which label receives the picker's "date"
         * string, and the same value is passed to the picker as its "code" extra.
         */
        const val REQUEST_DATE_CODE: Int = 1 //日期
        const val REQUEST_TIME_CODE: Int = 2 //时间
    }

    override fun initPresenter() {
        mPresenter= LivePreviewSetPresent()
        mPresenter.mView = this
    }

    private val mLoadingView by lazy {
        createLoadingTip()
    }

    override fun getUi(): Int =R.layout.activity_live_preview_set

    override fun initData() {
        // mRoom is lateinit, so this must run before any listener or back press reads it; the cast
        // throws if the extra is absent.
        mRoom = intent.getSerializableExtra("key_room_info") as RoomBean
        refreshDateUI(mRoom.nextLiveAt)
    }

    override fun initListener() {
        top_bar_layout?.setBackClickListener {
            onBackPressedSupport()
        }
        top_bar_layout?.setRightTextClickListener {
            // Marks the pending edit as a clear, so onEditRoomSuccess resets the labels instead of
            // finishing.
            isDelete=true
            val newDate =if (mRoom.nextLiveAt.toInt() == 0) mRoom.nextLiveAt else 0
            // Sends 0 as the start time, the value that refreshDateUI shows as unset.
            mPresenter.editRoom(mRoom.id, 0)
        }
        ll_data?.onClick {
           startActivityForResult<CustomDatePickerDialog>(REQUEST_DATE_CODE,"code" to 1)
        }
        ll_time?.onClick {
           startActivityForResult<CustomDatePickerDialog>(REQUEST_TIME_CODE,"code" to 2)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode==Activity.RESULT_OK){
            if(requestCode== REQUEST_DATE_CODE){
                if(data!=null){
                    // onBackPressedSupport concatenates and parses this text with
                    // "yyyy年MM月dd日HH:mm", so the returned strings must fit the date and time parts
                    // of that pattern.
                    tv_data?.text=data.getStringExtra("date")
                    tv_data?.setTextColor(getColor(R.color.common_red))

                }
            }else if(requestCode==REQUEST_TIME_CODE){
                if(data!=null){
                    tv_time?.text=data.getStringExtra("date")
                    tv_time?.setTextColor(getColor(R.color.common_red))
                }
            }
        }
    }
    private var isDelete=false
    /**
     * The presenter calls this after editRoom succeeds; storing the returned room makes later
     * change checks compare against the saved start time.
     */
    override fun onEditRoomSuccess(roomBean: RoomBean) {
        mRoom=roomBean
        if(isDelete){
            //删除状态，重置显示为未设置
            tv_data?.text="还未设置"
            tv_data?.setTextColor(getColor(R.color.common_gray))
            tv_time?.text="还未设置"
            tv_time?.setTextColor(getColor(R.color.common_gray))
        }else{
            // Hands the updated room back to the caller under the "date" key.
            val intent=Intent()
            intent.putExtra("date",mRoom)
            setResult(Activity.RESULT_OK,intent)
            finish()
        }
    }

    /**
     * Takes seconds. A value of 0 shows both labels as the grey placeholder; any other value is
     * formatted into a red date label and a red time label.
     */
    fun refreshDateUI(nextLiveAt: Long) {
        if (nextLiveAt.toInt() == 0) {
            tv_data?.text="还未设置"
            tv_data?.setTextColor(getColor(R.color.common_gray))
            tv_time?.text="还未设置"
            tv_time?.setTextColor(getColor(R.color.common_gray))
        } else {
            tv_data?.text=nextLiveAt.getDateTimeFromSecond("yyyy年MM月dd日")
            tv_data?.setTextColor(getColor(R.color.common_red))
            tv_time?.text=nextLiveAt.getDateTimeFromSecond("HH:mm")
            tv_time?.setTextColor(getColor(R.color.common_red))
        }
    }

    private lateinit var mRoom:RoomBean

    override fun onBackPressedSupport() {
        // Clears the flag so that a save started from here finishes the activity when it succeeds.
        isDelete=false
        // Compares against the placeholder text, so a label still showing it means that part of
        // the start time has not been chosen.
        if(tv_data?.text=="还未设置"){
            //判断日期未设置
            showTwoActionDialog("您还未设置直播日期，需要去设置吗?",negativeText = "直接退出",positiveText = "设置日期",onCancelListener = {
                val intent=Intent()
                intent.putExtra("date",mRoom)
                setResult(Activity.RESULT_OK,intent)
                finish()
                },onConfirmListener = {
                startActivityForResult<CustomDatePickerDialog>(REQUEST_DATE_CODE,"code" to 1)
            })
        }else if(tv_time?.text=="还未设置"){
            //判断时间未设置
            showTwoActionDialog("您还未设置直播时间，需要去设置吗?",negativeText = "直接退出",positiveText = "设置时间",onCancelListener = {
                val intent=Intent()
                intent.putExtra("date",mRoom)
                setResult(Activity.RESULT_OK,intent)
                finish()
            },onConfirmListener = {
                startActivityForResult<CustomDatePickerDialog>(REQUEST_TIME_CODE,"code" to 2)
            })
        }else{
            //都设置了，就做变化判断
            var startTimeMill=DateUtils.dateStingToTimestamp(tv_data.text.toString()+tv_time.text,"yyyy年MM月dd日HH:mm")/1000
            // Both values are in seconds. A start 60 seconds before now gives startTimeMill <
            // nowTimeMill, which shows the outdated dialog and saves nothing.
            var nowTimeMill=Date().time/1000
          if(startTimeMill<nowTimeMill){
              showOneActionDialog("您设置的时间已过时，请重新设置",positiveText = "我知道了")
          }else{
              // Only a changed time triggers a save; an unchanged time closes the activity without
              // setting a result.
              if(startTimeMill!=mRoom.nextLiveAt){
                  mPresenter.editRoom(mRoom.id,startTimeMill)
              }else{
                  finish()
              }

          }
        }

    }

    /**
     * Opens the system date picker on today's date, using the ThemeDialog style.
     */
    private fun showSelectData(){
        val calendar = Calendar.getInstance()
        val dialog = DatePickerDialog(this,
                R.style.ThemeDialog,
                DatePickerDialog.OnDateSetListener { _, year, month, day ->
                    val date = (year.toString() + "年"
                            + (month + 1) + "月" + day + "日")
                },
                calendar[Calendar.YEAR],
                calendar[Calendar.MONTH],
                calendar[Calendar.DAY_OF_MONTH]
        )
        val datePicker = dialog.datePicker
        // minDate is in milliseconds, so days before today cannot be picked.
        datePicker.minDate =Date().time
        dialog.show()
    }

    override fun showFailedMsg(failedMsg: String) {

    }

    override fun loginFailure() {

    }

    override fun noNetHandling() {
    }

    override fun errorHandling() {
    }

    override fun showLoading() {
        // The loading tip is created lazily the first time it is shown.
        mLoadingView?.show()
    }

    override fun hideLoading() {
        mLoadingView?.dismiss()
    }

    override fun getPageName(): String ="LivePreviewSetActivity"
}
