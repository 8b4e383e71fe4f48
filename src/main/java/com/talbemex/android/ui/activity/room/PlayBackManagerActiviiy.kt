/*
 * Shows a room's playbacks so the user can select items, set or clear one as the room's default,
 * and delete selected non-default items, then marks unread items as read on leaving. initData
 * reads the room from the intent and asks the presenter for the list.
 * getPlayBackManagerListSuccess fills mItems with the newest items first and the default moved to
 * the front. Binder toggles keep selectCount and switch btn_set_def between set and cancel modes
 * through isDefault. Button and top-bar actions confirm with a dialog before calling the
 * presenter, and the success callbacks change mItems, reset the selection, refresh the adapter and
 * post RefreshRoomListEvent.
 */
package com.talbemex.android.ui.activity.room

import android.app.Activity
import android.content.Intent
import com.drakeet.multitype.MultiTypeAdapter
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.showError
import com.talbemex.android.baselib.ext.showFailedTip
import com.talbemex.android.baselib.ext.showNetWorkError
import com.talbemex.android.baselib.ext.showNoData
import com.talbemex.android.baselib.ext.showOneActionDialog
import com.talbemex.android.baselib.ext.showTwoActionDialog
import com.talbemex.android.baselib.ui.activity.BaseMvpActivity
import com.talbemex.android.baselib.widget.tool.LinearSpacingItemDecoration
import com.talbemex.android.bean.PlaybackBean
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.data.protocol.UpDataPlayBackReadReq
import com.talbemex.android.enums.LivePlaybackFromPageType
import com.talbemex.android.event.LoginFailureEvent
import com.talbemex.android.event.RefreshRoomListEvent
import com.talbemex.android.presenter.room.PlayBackManagerPresenter
import com.talbemex.android.presenter.room.view.IPlayBackManagerView
import com.talbemex.android.ui.multitype.room.PlayBackManagerBinder
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.onClick
import kotlinx.android.synthetic.main.activity_playback_manager.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

/**
 * @description ：回播管理页面
 */
class PlayBackManagerActiviiy : BaseMvpActivity<PlayBackManagerPresenter>(), IPlayBackManagerView {

    /**
     * Set by pull-to-refresh so showLoading leaves the list visible instead of covering it, and
     * cleared again in hideLoading.
     */
    private var isRefresh = false           // 是否是下拉刷新

    private var mNoReadIndex = 0  //记录第一个未读回播的位置索引

    /**
     * Assigned in initData and replaced by setDefaultPlayBackSuccess; the list callback reads its
     * defaultPlaybackId, so it must be set before the list request returns.
     */
    private lateinit var mRoom: RoomBean   //房间对象

    private var selectCount = 0          // 选中个数

    /**
     * Is -1 when the extra is absent, and is passed unchanged to every presenter request.
     */
    val mRoomId: Int by lazy {
        intent.getIntExtra("key_room_id", -1)
    }

    /**
     * The adapter is built on this same list, so every update changes it in place and then
     * notifies the adapter; its order is the default first, then the rest by createdAt, newest
     * first.
     */
    val mItems: ArrayList<PlaybackBean> by lazy {
        ArrayList<PlaybackBean>()
    }

    private val mAdapter: MultiTypeAdapter by lazy {
        MultiTypeAdapter(mItems)
    }

    /**
     * True puts btn_set_def in "set default" mode and false in "cancel default" mode; the binder
     * toggle and the success callbacks choose it.
     */
    var isDefault = true

    override fun getPageName(): String
        = "PlayBackManagerActiviiy"

    override fun getUi(): Int
        = R.layout.activity_playback_manager

    override fun initPresenter() {
        mPresenter = PlayBackManagerPresenter()
        // The presenter reports results through this view, so it must be attached before initData
        // sends the first request.
        mPresenter.mView = this
    }

    override fun initData() {
        mRoom = intent.getSerializableExtra("key_room_info") as RoomBean
        // The request is sent after mRoom is assigned because its success callback compares ids
        // against mRoom.
        mPresenter.getPlayBackList(mRoomId)
    }

    override fun initView() {
        initAdapter()
    }

    private fun initAdapter() {
        // The first callback opens LivePlaybackActivity with the clicked item; the second runs
        // after an item's selection has toggled.
        mAdapter.register(
            PlayBackManagerBinder(
                { data, _ ->
                    //查看回播
                    startActivity<LivePlaybackActivity>(
                        "key_live_id" to data.liveId,
                        "key_live_playback_from_page_type" to LivePlaybackFromPageType.TYPE_PLAYBACK_MANAGE.type,
                        "key_playback_data" to data
                    )
                },
                { bean ->
                    // 选择与否回调
                    if (bean.isSelected) {
                        // selectCount is kept by toggles only. setDefaultPlayBackSuccess,
                        // deletePlayBacksSuccess and getPlayBackManagerListSuccess reset or recount it.
                        selectCount++
                    } else {
                        selectCount--
                    }


                    // 选中的是默认回播
                    for (bean in mItems) {
                        // Cancel mode is chosen only when a selected item is the default and it is
                        // the only selection; any other item seen first puts the button back in
                        // set mode. Example: selecting only the default gives selectCount 1 and
                        // cancel mode, and adding a second item gives 2 and set mode. With an
                        // empty list the loop does not run and the button is left unchanged.
                        if (bean.isSelected && bean.isDefauit && selectCount == 1) {
                            btn_set_def?.setBackgroundResource(R.drawable.red_round_bg)
                            btn_set_def?.text = "取消默认"
                            isDefault = false
                            return@PlayBackManagerBinder
                        }

                        btn_set_def?.setBackgroundResource(R.drawable.blue_radius5)
                        btn_set_def?.text = "设为默认"
                        isDefault = true
                    }

                }
            )
        )
        recycler_view?.addItemDecoration(
            LinearSpacingItemDecoration(
                dip(15),
                dip(15),
                0,
                dip(20)
            )
        )
        recycler_view?.adapter = mAdapter
    }

    override fun initListener() {
        // The flag is raised before the request so the loading view does not hide the list during
        // a pull-to-refresh.
        refresh_layout?.setOnRefreshListener {
            isRefresh = true
            mPresenter.getPlayBackList(mRoomId)
        }

        btn_set_def?.onClick {
            if (isDefault) {
                //设为默认
                // 1.是否只选择了一个
                var defaultPlayBackId = 0
                var selectedCount = 0
                // Counts the selection and keeps the id of the last selected item, stopping at the
                // second one. Example: with A and B selected, the count reaches 2 on B, the dialog
                // shows and no request is sent.
                for (bean in mItems) {
                    if (bean.isSelected) {
                        selectedCount += 1
                        defaultPlayBackId = bean.id.toInt()
                    }
                    if (selectedCount > 1) {
                        showOneActionDialog(
                            "只能设置一个内容为默认回播",
                            "请选择其中一个内容，然后再试"
                        )
                        return@onClick
                    }
                }

                // No selection means there is no id to send, so only a hint is shown.
                if (selectedCount == 0) {
                    showOneActionDialog("请选择一个内容设置为默认回播")
                    return@onClick
                }

                // The request is sent only from the dialog's action callback, with the single
                // selected id found above.
                showTwoActionDialog(
                    "是否把该内容设置成默认回播?",
                    "设为默认回播后，在离线模式中会播放该回播",
                    "取消默认",
                    "设为默认"
                ) {
                    // 请求设置默认回播接口
                    mPresenter.setDefaultPlayback(mRoomId, defaultPlayBackId)

                }
            } else {
                //取消默认
                showTwoActionDialog("是否取消默认内容？", positiveText = "确定") {
                    // 请求设置默认回播接口
                    mPresenter.setDefaultPlayback(mRoomId, 0)
                }
            }

        }

        top_bar_layout?.setRightTextClickListener {
            //删除
            var selectedCount = 0
            // The selection is recounted here rather than read from selectCount.
            for (bean in mItems) {
                if (bean.isSelected) {
                    selectedCount += 1
                }
            }
            if (selectedCount == 0) {
                showOneActionDialog("请选择一个及以上内容进行删除")
                return@setRightTextClickListener
            }

            // 存储 非默认回播的id 和 是否是默认回播
            val ids = ArrayList<Long>()
            var hasDefault = false
            // Splits the selection into a default flag and the ids of every other selected item,
            // because the default is never sent for deletion.
            for (bean in mItems) {
                if (bean.isSelected && bean.isDefauit) {
                    hasDefault = true
                }
                if (bean.isSelected && !bean.isDefauit) {
                    ids.add(bean.id)
                }
            }

            // When the default is among the selection, the other selected items are deleted only
            // after confirmation. The default is kept.
            if (hasDefault) {
                if (ids.isNotEmpty()) {
                    showTwoActionDialog(
                        "默认内容无法删除，是否删除其他所选内容?",
                        "删除后无法找回该内容",
                        positiveText = "删除"
                    ) {
                        // The ids go as one comma-separated string; for example, ids 3 and 7
                        // become "3,7".
                        mPresenter.deletePlayBacks(ids.joinToString(","))
                    }
                } else {
                    showOneActionDialog("默认内容无法删除...", "如要删除请取消默认内容后再进行删除")
                }
                return@setRightTextClickListener
            }

            // No default is selected at this point, so ids holds every selected item.
            showTwoActionDialog(
                "是否删除所选内容?",
                "删除后无法找回该内容",
                positiveText = "删除"
            ) {
                // 请求删除接口
                mPresenter.deletePlayBacks(ids.joinToString(","))
            }
        }

        top_bar_layout?.setBackClickListener {
            // 全部设置为已读
            setPlayBackIsRead()
            val intent = Intent()
            // The room goes back as the result with its unread count set to zero, along with any
            // playbackCount change made by a delete.
            mRoom?.let {
                it.unreadPlaybackCount = 0L
                intent.putExtra("key_room_info", it)
                setResult(Activity.RESULT_OK, intent)
            }
            finish()
        }

    }

    /**
     * 获取回播管理列表成功
     * 显示默认 回播 在最前面
     * @param playbackList ArrayList<PlaybackBean>
     */
    override fun getPlayBackManagerListSuccess(playbackList: ArrayList<PlaybackBean>) {
        mItems.clear()
        var bean: PlaybackBean? = null
        // Sorts newest first, then moves the matching default to index 0. Example: items with
        // createdAt 1, 3 and 2, where the default has createdAt 1, sort to 3, 2, 1 and then end as
        // 1, 3, 2.
        playbackList.sortByDescending {
            it.createdAt
        }
        for (bean1 in playbackList) {
            if (bean1.id == mRoom.defaultPlaybackId) {
                bean1.isDefauit = true
                //将默认回播设为first
                bean = bean1
            }
        }
        if (bean != null) {
            playbackList.remove(bean)
            playbackList.add(0, bean)
        }

        mItems.addAll(playbackList)
        // Recounted from the new items so later toggles start from the real selection.
        selectCount = mItems.count { it.isSelected }
        mAdapter?.notifyDataSetChanged()
        // The empty view shows "no data" only for an empty list and is hidden otherwise.
        if (mItems.isNullOrEmpty()) {
            empty_view?.showNoData()
        } else {
            empty_view.hide()
        }
        refreshSubTitle()
    }

    /**
     * 回播设成已读
     */
    private fun setPlayBackIsRead() {
        val list = ArrayList<UpDataPlayBackReadReq.PlayBackReadReq>()
        for (bean in mItems) {
            // Only unread items are included, and no request is sent when every item is already
            // read.
            if (!bean.isRead) {
                list.add(UpDataPlayBackReadReq.PlayBackReadReq(true, bean.id.toInt()))
            }
        }
        if (list.size > 0) {
            mPresenter.setPlaybackIsRead(UpDataPlayBackReadReq(list))
        }
    }

    /**
     * 点进一个回播时, 设置当前点击的为已读
     * @param playbackBean PlaybackBean
     */
    private fun setOnePlayBackIsARead(playbackBean: PlaybackBean) {
        val list = ArrayList<UpDataPlayBackReadReq.PlayBackReadReq>()
        list.add(UpDataPlayBackReadReq.PlayBackReadReq(true, playbackBean.id.toInt()))
        mPresenter.setPlaybackIsRead(UpDataPlayBackReadReq(list))
    }

    /**
     * 设置已读状态成功回调
     * @param result Any
     */
    override fun setPlayBackIsReadSuccess(result: Any) {
        //标记为已读后 解除未读角标  发送给房间列表界面
        EventBus.getDefault().post(RefreshRoomListEvent())
    }

    /**
     * 设置默认回播成功
     * @param roomBean RoomBean
     */
    override fun setDefaultPlayBackSuccess(roomBean: RoomBean) {
        // 更新数据
        mRoom = roomBean
        // A zero id means the default was cleared, so every flag and selection is reset and the
        // button returns to set mode.
        if (roomBean.defaultPlaybackId.toInt() == 0) {
            // 取消默认
            for (bean in mItems) {
                bean.isDefauit = false
                bean.isSelected = false
            }
            btn_set_def?.setBackgroundResource(R.drawable.blue_radius5)
            btn_set_def?.text = "设为默认"
            isDefault = true
        } else {
            // 设置默认回播
            var bean: PlaybackBean? = null
            // Clears every flag and selection, marks the item whose id matches and moves it to the
            // front; isDefault stays true, as this path starts from set mode.
            for (bean1 in mItems) {
                bean1.isDefauit = false
                bean1.isSelected = false
                if (roomBean.defaultPlaybackId == bean1.id) {
                    bean1.isDefauit = true
                    bean = bean1
                }
            }
            if (bean != null) {
                mItems.remove(bean)
                mItems.add(0, bean)
            }
        }

        // 清 0  更新
        selectCount = 0
        mAdapter?.notifyDataSetChanged()
        // 更新列表item信息
        EventBus.getDefault().post(RefreshRoomListEvent())
    }

    /**
     * 删除回播成功
     * @param result Any
     */
    override fun deletePlayBacksSuccess(result: Any) {
        // 刷新view
        val iterator = mItems.iterator()
        while (iterator.hasNext()) {
            val bean = iterator.next()
            // Only selected non-default items are removed, matching the ids that were sent. A
            // selected default stays selected and switches the button to cancel mode.
            if (bean.isSelected && !bean.isDefauit) {
                iterator.remove()
            }
            if (bean.isDefauit && bean.isSelected) {
                // 取消默认回播
                selectCount = 1
                btn_set_def?.setBackgroundResource(R.drawable.red_round_bg)
                btn_set_def?.text = "取消默认"
                isDefault = false
            }
        }
        //重新统计 选中的个数
        selectCount = 0
        for (bean in mItems) {
            if (bean.isSelected) {
                selectCount += 1
            }
        }

        // 更新当前房间的 回播个数
        mRoom.playbackCount = mItems.size
        mAdapter.notifyDataSetChanged()
        refreshSubTitle()
    }

    override fun showLoading() {
        // A full-page loading view is shown for loads that are not a pull-to-refresh.
        if (!isRefresh) {
            empty_view?.show(true)
        }
    }

    /**
     * Ends both refresh and load-more animations and clears the refresh flag for the next request.
     */
    override fun hideLoading() {
        empty_view?.hide()
        refresh_layout?.finishRefresh()
        refresh_layout?.finishLoadMore()
        isRefresh = false
    }

    override fun showFailedMsg(failedMsg: String) {
        showFailedTip(failedMsg)
    }

    override fun errorHandling() {
        empty_view?.showError {

        }
    }

    override fun noNetHandling() {
        empty_view?.showNetWorkError {

        }
    }

    /**
     * Forwarded as an event so that whoever subscribes to it can handle the login failure.
     */
    override fun loginFailure() {
        EventBus.getDefault().post(LoginFailureEvent())
    }

    /**
     * 刷新副标题
     */
    fun refreshSubTitle() {
        top_bar_layout?.showSubtitle(true)
        // The subtitle counts against a limit of 10. Example: 7 items show "7/10 条回播" in black,
        // while 10 or more switch to the red limit-reached text.
        if (mItems.size < 10) {
            top_bar_layout?.setSubtitleText("${mItems.size}/10 条回播")
            top_bar_layout?.setSubtitleTextColor(getColor(R.color.common_black))
        } else {
            top_bar_layout?.setSubtitleText("${mItems.size}/10 回播数量已达上线")
            top_bar_layout.setSubtitleTextColor(getColor(R.color.common_red))
        }
    }
}
