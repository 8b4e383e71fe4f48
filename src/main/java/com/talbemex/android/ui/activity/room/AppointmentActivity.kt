/*
 * Shows one room's appointments under date headers, lets the user check and delete them, and
 * switches whether the room takes appointments. loadData asks for the room info, and
 * getRoomInfoSuccess then asks for the appointment list. That list is sorted, grouped by formatted
 * day into a flat list of header and appointment items, and every unread appointment is marked
 * read in a single request. Check state lives on the beans, and the binders' callbacks keep each
 * header in step with its appointments. Room changes are broadcast with RefreshRoomListEvent and
 * handed back as the activity result in finish.
 */
package com.talbemex.android.ui.activity.room

import android.app.Activity
import android.content.Intent

import com.drakeet.multitype.MultiTypeAdapter
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.createLoadingTip
import com.talbemex.android.baselib.ext.getDateTimeFromSecond
import com.talbemex.android.baselib.ext.isNotifyEnabled
import com.talbemex.android.baselib.ext.showError
import com.talbemex.android.baselib.ext.showFailedTip
import com.talbemex.android.baselib.ext.showNetWorkError
import com.talbemex.android.baselib.ext.showNoData
import com.talbemex.android.baselib.ext.showOneActionDialog
import com.talbemex.android.baselib.ext.showSuccessTip
import com.talbemex.android.baselib.ext.showTwoActionDialog
import com.talbemex.android.baselib.ext.startNotifySet
import com.talbemex.android.baselib.ui.activity.BaseMvpActivity
import com.talbemex.android.baselib.widget.tool.LinearSpacingItemDecoration
import com.talbemex.android.bean.AppointmentBean
import com.talbemex.android.bean.AppointmentDateBean
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.data.protocol.EditAppointmentReq
import com.talbemex.android.event.LoginFailureEvent
import com.talbemex.android.event.RefreshRoomListEvent
import com.talbemex.android.presenter.room.AppointmentPresenter
import com.talbemex.android.presenter.room.view.IAppointmentView
import com.talbemex.android.ui.multitype.room.AppointmentBinder
import com.talbemex.android.ui.multitype.room.AppointmentDateBinder
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

import kotlinx.android.synthetic.main.activity_appointment.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.dip

class AppointmentActivity : BaseMvpActivity<AppointmentPresenter>(), IAppointmentView {

    // Stays false while the switch is set from code, so the listener ignores those changes
    private var isEdit = false
    /**
     * Set by pull-to-refresh so that showLoading skips the full-page loading view; hideLoading
     * clears it.
     */
    private var isRefresh = false
    /**
     * Is -1 when the intent carries no room id, and is passed to the presenter as it is.
     */
    private val mRoomId: Int by lazy {
        intent.getIntExtra("key_room_id", -1)
    }
    /**
     * Flat list shared with the adapter, mixing AppointmentDateBean headers and AppointmentBean
     * rows, with each header added just before the first appointment of its day.
     */
    private val mItems: ArrayList<Any> by lazy {
        ArrayList<Any>()
    }
    private val mAdapter: MultiTypeAdapter by lazy {
        MultiTypeAdapter(mItems)
    }

    /**
     * Stays null until getRoomInfoSuccess, so updateView, checkEmpty and finish do nothing with
     * the room before then.
     */
    private var mRoom: RoomBean? = null
    private val mLoadingView: QMUITipDialog by lazy {
        createLoadingTip()
    }

    /**
     * Filled when delete is tapped and read again in deleteAppointmentsSuccess, so it names
     * exactly the items the server was asked to delete.
     */
    private val mDeleteItems: ArrayList<Any> by lazy {
        ArrayList<Any>()
    }

    override fun getPageName(): String {
        return getString(R.string.appointment_name)
    }

    override fun getUi(): Int {
        return R.layout.activity_appointment
    }

    override fun initPresenter() {
        mPresenter = AppointmentPresenter()
        mPresenter.mView = this
    }

    override fun initView() {
        initAdapter()
    }

    private fun initAdapter() {
        // The header binder's callback only redraws the list.
        mAdapter.register(AppointmentDateBean::class.java, AppointmentDateBinder {
            mAdapter.notifyDataSetChanged()
        })
        // When an appointment is toggled, this finds the header whose date matches its formatted
        // day and counts the checked appointments of that day.
        mAdapter.register(AppointmentBean::class.java, AppointmentBinder {
            val date = it.date.getDateTimeFromSecond("yyyy.MM.dd")
            var appointmentDateBean: AppointmentDateBean? = null
            var selectedCount = 0
            mItems.forEach { any ->
                if (any is AppointmentDateBean) {
                    if (any.date == date) {
                        appointmentDateBean = any
                    }
                }
                if (any is AppointmentBean) {
                    if (any.date.getDateTimeFromSecond("yyyy.MM.dd") == date) {
                        if (any.isChecked) {
                            selectedCount++
                        }
                    }
                }
            }

            // A header is checked exactly when all of its appointments are checked. For example,
            // with 3 in its list and 3 checked it becomes checked, and after one is unchecked, 2 ≠
            // 3 so it is cleared. The list redraws only when the flag actually changes.
            appointmentDateBean?.let { bean ->
                if (selectedCount == bean.list.size) {
                    if (!bean.isChecked) {
                        bean.isChecked = true
                        mAdapter.notifyDataSetChanged()
                    }
                } else {
                    if (bean.isChecked) {
                        bean.isChecked = false
                        mAdapter.notifyDataSetChanged()
                    }
                }
            }

        })
        recycler_view?.addItemDecoration(
            LinearSpacingItemDecoration(
                dip(20),
                dip(20),
                0,
                dip(15)
            )
        )
        recycler_view?.adapter = mAdapter
    }

    override fun initListener() {
        refresh_layout?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                // Marks this load as a pull-to-refresh before starting the same chain as the first
                // load.
                isRefresh = true
                loadData()
            }
        })

        top_bar_layout?.setBackClickListener {
            finish()
        }

        top_bar_layout?.setRightTextClickListener {
            // Collects checked headers as well as checked appointments. Headers go in so they are
            // dropped from mItems on success, but only appointment ids are sent.
            mDeleteItems.clear()
            mItems.forEach {
                if (it is AppointmentDateBean) {
                    if (it.isChecked) {
                        mDeleteItems.add(it)
                    }
                }
                if (it is AppointmentBean) {
                    if (it.isChecked) {
                        mDeleteItems.add(it)
                    }
                }
            }
            // With nothing checked, the user only gets a prompt and no request is made.
            if (mDeleteItems.isEmpty()) {
                showOneActionDialog(getString(R.string.dialog_delete_empty_prompt))
            } else {
                showTwoActionDialog(
                    getString(R.string.dialog_delete_title),
                    getString(R.string.dialog_delete_message),
                    negativeText = getString(R.string.text_delete)
                ) {
                    // Joins the ids with commas, so ids 4 and 9 give "4,9," and then "4,9" once
                    // the trailing comma is removed.
                    val result = StringBuilder()
                    mDeleteItems.forEach {
                        if (it is AppointmentBean) {
                            result.append(it.id).append(",")
                        }
                    }
                    if (result.lastOrNull() == ',') {
                        result.deleteCharAt(result.lastIndex)
                    }
                    mPresenter.deleteAppointments(result.toString())
                }
            }
        }

        // Ignores changes made by code while isEdit is false. A user change is sent at once. If
        // the user turns appointments on while notifications are off, a dialog offers to open the
        // notification settings.
        appointment_switch?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!isEdit) {
                return@setOnCheckedChangeListener
            }
            mPresenter.editRoomAppointment(mRoomId, isChecked)
            if (isChecked) {
                if (!isNotifyEnabled(this)) {
                    showTwoActionDialog(
                        title = getString(R.string.appointment_dialog_notification_title),
                        message = getString(R.string.appointment_dialog_notification_message),
                        negativeText = getString(R.string.appointment_dialog_notification_set),
                        onCancelListener = {
                            startNotifySet(this)
                        }
                    )
                }
            }
        }
    }

    override fun loadData() {
        mPresenter.getRoomInfo(mRoomId)
    }

    /**
     * Room info comes first, so appointmentEnabled is known before the list is built and
     * checkEmpty can pick the right message.
     */
    override fun getRoomInfoSuccess(roomBean: RoomBean) {
        mRoom = roomBean
        updateView()
        mPresenter.getAppointments(mRoomId)
    }

    /**
     * The list is sorted by AppointmentBean's own ordering, and the dates map makes sure each day
     * gets only one header. For example, a1 and a2 on one day and b1 on the next give header A,
     * a1, a2, header B, b1, and header A's list holds a1 and a2.
     */
    override fun getAppointmentListSuccess(appointments: ArrayList<AppointmentBean>) {
        appointments.sort()
        mItems.clear()
        val dates = hashMapOf<String, AppointmentDateBean>()

        appointments.forEach {
            val date = it.date.getDateTimeFromSecond("yyyy.MM.dd")
            if (dates.containsKey(date)) {
                mItems.add(it)
                dates.getValue(date).list.add(it)
            } else {
                // Each new header starts unchecked.
                val appointmentDate = AppointmentDateBean(date, false, ArrayList())
                mItems.add(appointmentDate)
                mItems.add(it)
                dates[date] = appointmentDate
                dates.getValue(date).list.add(it)
            }
        }

        mAdapter.notifyDataSetChanged()
        checkEmpty()

        // All unread appointments are marked read in one request, and no request is sent when none
        // are unread.
        val readReq = arrayListOf<EditAppointmentReq.Req>()
        mItems.forEach {
            if (it is AppointmentBean) {
                if (!it.isRead) {
                    readReq.add(EditAppointmentReq.Req(it.id, true))
                }
            }
        }

        if (readReq.isNotEmpty()) {
            mPresenter.editAppointments(EditAppointmentReq(readReq))
        }
    }

    /**
     * Once they are read, the local unread count is zeroed and other screens are told to refresh
     * their room lists.
     */
    override fun editAppointmentsSuccess() {
        mRoom?.unreadAppointmentCount = 0
        EventBus.getDefault().post(RefreshRoomListEvent())
    }

    override fun deleteAppointmentsSuccess() {
        showSuccessTip(getString(R.string.text_delete_success))
        EventBus.getDefault().post(RefreshRoomListEvent())

        // removeAll drops the deleted headers and appointments. The loop then removes deleted
        // appointments from the surviving headers' lists, so the all-checked comparison uses the
        // remaining count. It also recounts unread appointments for the subtitle.
        mItems.removeAll(mDeleteItems)
        var unreadCount = 0

        mItems.forEach {
            if (it is AppointmentBean) {
                if (!it.isRead) {
                    unreadCount++
                }
            }
            if (it is AppointmentDateBean) {
                mDeleteItems.forEach { deleteItem ->
                    if (deleteItem is AppointmentBean) {
                        if (it.list.contains(deleteItem)) {
                            it.list.remove(deleteItem)
                        }
                    }
                }
            }
        }
        mAdapter.notifyDataSetChanged()
        updateUnreadCount(unreadCount)
        checkEmpty()
    }

    /**
     * The server's updated room replaces the local copy, so the switch and unread count are
     * redrawn from it.
     */
    override fun editRoomAppointmentSuccess(roomBean: RoomBean) {
        mRoom = roomBean
        updateView()
        EventBus.getDefault().post(RefreshRoomListEvent())
    }

    /**
     * Turns the switch back with isEdit false so the listener does not send the change again.
     */
    override fun editRoomAppointmentFailure() {
        isEdit = false
        appointment_switch?.isChecked = !appointment_switch.isChecked
        isEdit = true
    }

    private fun updateView() {
        mRoom?.let {
            // The switch is set with isEdit false so this code-driven change is not sent to the
            // server.
            isEdit = false
            appointment_switch?.isChecked = it.appointmentEnabled
            isEdit = true
            updateUnreadCount(it.unreadAppointmentCount)
        }
        checkEmpty()
    }

    /**
     * Above 99 shows the capped text, 1 to 99 shows the number, and 0 or below hides the subtitle.
     * For example, 150 shows the capped text and 5 shows "5".
     */
    private fun updateUnreadCount(count: Int) {
        if (count > 99) {
            top_bar_layout?.setSubtitleText(getString(R.string.appointment_new_count_max))
            top_bar_layout?.showSubtitle(true)
        } else if (count > 0) {
            top_bar_layout?.setSubtitleText(getString(R.string.appointment_new_count, count))
            top_bar_layout?.showSubtitle(true)
        } else {
            top_bar_layout?.showSubtitle(false)
        }
    }


    /**
     * Does nothing until the room is loaded. An empty list shows a no-data message that depends on
     * whether appointments are enabled, and a non-empty list just hides the loading view.
     */
    private fun checkEmpty() {
        mRoom?.let {
            if (it.appointmentEnabled) {
                if (mItems.isEmpty()) {
                    empty_view?.showNoData(getString(R.string.appointment_empty))
                } else {
                    hideLoading()
                }
            } else {
                if (mItems.isEmpty()) {
                    empty_view?.showNoData(getString(R.string.appointment_please_open))
                } else {
                    hideLoading()
                }
            }
        }
    }

    /**
     * During pull-to-refresh, the refresh header shows progress instead of the full-page view.
     */
    override fun showLoading() {
        if (!isRefresh) {
            empty_view?.show(true)
        }
    }

    /**
     * Also ends any running pull-to-refresh and resets isRefresh, so the next load shows the
     * full-page view again.
     */
    override fun hideLoading() {
        empty_view?.hide()
        refresh_layout?.finishRefresh()
        isRefresh = false
    }

    override fun showTipLoadingView() {
        mLoadingView.show()
    }

    override fun hideTipLoadingView() {
        mLoadingView.dismiss()
    }

    /**
     * No tip is shown while the activity is finishing.
     */
    override fun showFailedMsg(failedMsg: String) {
        if (isFinishing) {
            return
        }
        showFailedTip(failedMsg)
    }

    /**
     * Retrying restarts the whole chain from the room info.
     */
    override fun errorHandling() {
        empty_view?.showError {
            loadData()
        }
    }

    override fun noNetHandling() {
        empty_view?.showNetWorkError {
            loadData()
        }
    }

    override fun loginFailure() {
        EventBus.getDefault().post(LoginFailureEvent())
    }

    /**
     * Returns the latest room to the caller only once it has loaded. Otherwise no result is set.
     */
    override fun finish() {
        val intent = Intent()
        mRoom?.let {
            intent.putExtra("key_room_info", it)
            this.setResult(Activity.RESULT_OK, intent)
        }
        super.finish()
    }

}
