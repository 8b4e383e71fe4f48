/*
 * Lets the user type a room number and a nickname to open a live playback, and shows a history of
 * rooms joined before. A TextWatcher regroups typed digits with spaces, using mSelectPosition to
 * carry the cursor between its callbacks and mLastNumber to hold the last formatted text. The
 * enter button and taps on history records both ask JoinRoomPresenter for the live status. On
 * success, getLiveStatusSuccess opens LivePlaybackActivity and moves that room to the top of the
 * history, which is kept in Hawk under "key_join_room_recode".
 */
package com.talbemex.android.ui.activity.room

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import com.drakeet.multitype.MultiTypeAdapter
import com.orhanobut.hawk.Hawk
import com.talbemex.android.baselib.ext.createLoadingTip
import com.talbemex.android.baselib.ext.showOneActionDialog
import com.talbemex.android.baselib.ui.activity.BaseMvpActivity
import com.talbemex.android.baselib.widget.tool.LinearSpacingItemDecoration
import com.talbemex.android.bean.JoinRoomRecordBean
import com.talbemex.android.bean.LiveStatusBean
import com.talbemex.android.enums.LivePlaybackFromPageType
import com.talbemex.android.ext.getSpaceText
import com.talbemex.android.presenter.room.JoinRoomPresenter
import com.talbemex.android.presenter.room.view.IJoinRoomView
import com.talbemex.android.ui.activity.main.MainActivity
import com.talbemex.android.ui.multitype.room.JoinRoomRecordBinder
import com.talbemex.android.util.UserUtil
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIDisplayHelper

import kotlinx.android.synthetic.main.activity_join_room.*

import org.jetbrains.anko.startActivity

import com.talbemex.android.R

class JoinRoomActivity : BaseMvpActivity<JoinRoomPresenter>(), IJoinRoomView {

    /**
     * Computed in onTextChanged and applied in afterTextChanged once the text has been
     * reformatted, where it is clamped to the new length.
     */
    private var mSelectPosition: Int = 0//记录光标位置

    private val mLoadingView by lazy { createLoadingTip() }

    private val mRecordItems by lazy { arrayListOf<JoinRoomRecordBean>() }

    private val mRecordAdapter by lazy { MultiTypeAdapter(mRecordItems) }

    /**
     * Formatted text from the last afterTextChanged pass; onTextChanged compares against it to
     * tell when a deletion removed only a space.
     */
    private var mLastNumber = ""

    override fun getUi(): Int = R.layout.activity_join_room

    override fun getPageName(): String =
        getString(R.string.join_room_name)

    override fun initView() {
        if (UserUtil.isLogin()) {
            edit_nickname?.setText(UserUtil.getNickname())
        }
        // The extra is used only if it parses as an Int; otherwise the room field stays empty.
        intent.getStringExtra("key_live_id")?.toIntOrNull()?.let {
            edit_room_number?.setText(it.toString().getSpaceText())
        }
        initRecordView()
    }

    private fun initRecordView() {
        // A tapped record fills the field, clears any error background and queries its status at
        // once, skipping the nine-digit and nickname checks done by the enter button.
        mRecordAdapter.register(JoinRoomRecordBean::class.java, JoinRoomRecordBinder {
            edit_room_number?.setText(it.liveId.toString().getSpaceText())
            ly_room_number?.setBackgroundResource(R.color.transparent)
            mPresenter.getLiveStatus(it.liveId.toString().replace(" ", "").toInt())
        })
        recycler_view?.addItemDecoration(
            LinearSpacingItemDecoration(
                QMUIDisplayHelper.dp2px(this, 15),
                QMUIDisplayHelper.dp2px(this, 15),
                0,
                QMUIDisplayHelper.dp2px(this, 20)
            )
        )
        recycler_view?.adapter = mRecordAdapter
        mRecordAdapter.notifyDataSetChanged()
        checkRecordEmpty()
    }

    override fun initListener() {
        tb_view?.setBackClickListener {
            onBackPressed()
        }
        btn_enter_room?.onClick {
            // Spaces are ignored, so only the digit count matters and it must be exactly nine;
            // with eight digits the error line and message are shown.
            if (edit_room_number?.text.isNullOrBlank() || edit_room_number.text!!.toString().replace(
                    " ",
                    ""
                ).length != 9
            ) {
                ly_room_number?.setBackgroundResource(R.drawable.edit_error_line)
                showFailedMsg(getString(R.string.join_room_please_enter_room_number))
                return@onClick
            }
            if (edit_nickname?.text.isNullOrBlank()) {
                edit_nickname?.showError()
                showFailedMsg(getString(R.string.please_enter_nickname))
                return@onClick
            }
            // Nine digits are at most 999,999,999, below Int.MAX_VALUE, so toInt cannot overflow
            // here.
            mPresenter.getLiveStatus(edit_room_number.text.toString().replace(" ", "").toInt())
        }
        /*
        * 加入房间输入框数字处理
         */
        edit_room_number?.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                if (edit_room_number?.text.isNullOrBlank()) {
                    return
                }
                // setText re-enters this watcher, so the text is written back only when it
                // differs; the second pass finds it unchanged and stops.
                val text = edit_room_number?.text.toString().replace(" ", "").getSpaceText()
                mLastNumber = text
                if (text != edit_room_number?.text.toString()) {
                    edit_room_number?.setText(text)
                    // If the cursor target is past the end of the reformatted text, it is clamped
                    // to the text length.
                    edit_room_number.setSelection(if (mSelectPosition > text.length) text.length else mSelectPosition)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // When several characters are inserted at offset 0 while the cursor is at 0, as
                // when the whole text is replaced, the cursor target is left unchanged.
                if (start == 0 && count > 1 && edit_room_number.selectionStart == 0) {
                    return
                }
                val _str = edit_room_number.text.toString()
                if (TextUtils.isEmpty(_str)) {
                    return
                }
                // A deletion moves the cursor target to the point of removal.
                if (before > 0 && count == 0) { //删除
                    mSelectPosition = start
                    //防止“硬删除”
                    if (TextUtils.isEmpty(mLastNumber)) {
                        return
                    }
                    //去掉空格后与上一次内容一致（删掉的是空格），则手动删除前一个字符
                    if (_str.replace(" ", "") == mLastNumber.replace(" ", "")) {
                        val cha = StringBuilder(_str)
                        // For example, deleting the space in "123 4" at index 3 leaves "1234",
                        // which matches mLastNumber without spaces. The '3' at index 2 is then
                        // removed, leaving "124" with the cursor at 2.
                        cha.deleteCharAt(start - 1)
                        mSelectPosition = start - 1
                        edit_room_number.setText(cha.toString())
                    }
                } else {
                    // On insertion the cursor goes after the new characters, plus one when that
                    // lands on a multiple of four. For example, start 3 with count 1 gives 5.
                    mSelectPosition = if ((start + count) % 4 == 0) start + count + 1 else start + count
                }
            }
        })

        // The outline under the room field follows focus. Losing focus also clears the error line
        // set by the enter button.
        edit_room_number?.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    ly_room_number?.setBackgroundResource(R.drawable.edit_focus_line)
                } else {
                    ly_room_number?.setBackgroundResource(R.color.transparent)
                }
            }
        }
    }

    private fun checkRecordEmpty() {
        mRecordItems.run {
            // The "no history" label is shown only while the record list is empty.
            text_history_no?.visibility = if (isNotEmpty()) View.GONE else View.VISIBLE
        }
    }

    override fun initData() {
        // Stored records are appended to the in-memory list that backs mRecordAdapter.
        mRecordItems.addAll(Hawk.get<ArrayList<JoinRoomRecordBean>>("key_join_room_recode", arrayListOf()))
        // The clipboard prompt is shown once; the flag is saved right after, so later visits skip
        // it.
        if (!Hawk.get("key_clipboard", false)) {
            val title = getString(R.string.clipboard_prompt_title)
            val message = getString(R.string.clipboard_prompt_message)
            showOneActionDialog(title, message)
            Hawk.put("key_clipboard", true)
        }
    }

    override fun initPresenter() {
        mPresenter = JoinRoomPresenter()
        mPresenter.mView = this
    }

    override fun getLiveStatusSuccess(liveId: Int, liveBean: LiveStatusBean) {
        val nickname = edit_nickname.text.trim()
        startActivity<LivePlaybackActivity>(
            "key_live_id" to liveId,
            "key_user_nickname" to nickname,
            "key_live_playback_from_page_type" to LivePlaybackFromPageType.TYPE_JOIN_ROOM.type
        )
        // History is matched by liveId. A new room is inserted at the front, and when 30 records
        // already exist the last one is dropped first. An existing room is moved to the front with
        // its name refreshed, while its thumbnail is kept.
        mRecordItems.indexOfFirst {
            liveId == it.liveId
        }.let {
            if (it == -1) {
                if (mRecordItems.size >= 30) {
                    mRecordItems.remove(mRecordItems.last())
                }
                mRecordItems.add(
                    0,
                    JoinRoomRecordBean(
                        liveBean.name ?: "",
                        liveId,
                        liveBean.thumbUrl ?: ""
                    )
                )
            } else {
                val record = mRecordItems[it]
                mRecordItems.remove(record)
                record.roomName = liveBean.name ?: ""
                mRecordItems.add(0, record)
            }
        }
        mRecordAdapter.notifyDataSetChanged()
        checkRecordEmpty()
        // The whole reordered list is written back so the next initData restores this order.
        Hawk.put("key_join_room_recode", mRecordItems)
    }

    override fun showLoading() {
        mLoadingView.show()
    }

    override fun hideLoading() {
        mLoadingView.dismiss()
    }

    override fun showFailedMsg(failedMsg: String) {
        showOneActionDialog(failedMsg)
    }

    /**
     * Any request error is reported through the same one-button dialog used for validation
     * messages.
     */
    override fun errorHandling() {
        showFailedMsg(getString(R.string.join_room_error))
    }

    override fun noNetHandling() {
        showFailedMsg(getString(R.string.text_net_work_error))
    }

    /**
     * Back always opens MainActivity instead of the default back behaviour.
     */
    override fun onBackPressedSupport() {
        startActivity<MainActivity>()
    }
}
