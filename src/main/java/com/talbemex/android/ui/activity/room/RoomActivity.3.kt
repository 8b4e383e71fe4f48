package com.talbemex.android.ui.activity.room

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import com.orhanobut.hawk.Hawk
import com.talbemex.android.R
import com.talbemex.android.baselib.ui.activity.BaseMvpActivity
import com.talbemex.android.baselib.widget.ScrollCloseLayout
import com.talbemex.android.bean.AssetBean
import com.talbemex.android.bean.LiveChatMsgBean
import com.talbemex.android.enums.EnumProductType
import com.talbemex.android.enums.EnumRoomCmd
import com.talbemex.android.ext.sendChatMsg
import com.talbemex.android.ext.showMarkVideoDialog
import com.talbemex.android.presenter.room.RoomPresenter
import com.talbemex.android.presenter.room.view.IRoomView
import com.talbemex.android.widget.PanoPreviewView
import com.qmuiteam.qmui.kotlin.onClick
import com.tencent.trtc.TRTCCloud

class RoomActivity : BaseMvpActivity<RoomPresenter>(), IRoomView {

    // ----------------------TRTC--------------------------------------
    private var mTRTCCloud: TRTCCloud? = null
    var isFreeMode: Boolean = false
    var mImgData: AssetBean? = null

    /**
     * 初始化监听器
     */
    override fun initListener() {
        // 关闭
        findViewById<ImageView>(R.id.close_img)?.onClick {
            onBackPressedSupport()
        }

        // 商品列表
        findViewById<ConstraintLayout>(R.id.product_layout)?.onClick {
            mProductsBottomSheet.show(supportFragmentManager, "tag_room_goods_dialog")
        }

        // 用户列表
        findViewById<TextView>(R.id.user_count_text)?.onClick {
            mMembersBottomSheet.show(supportFragmentManager, "tag_room_members_dialog", null)
        }

        // 已禁言
        findViewById<TextView>(R.id.no_talk_text)?.onClick {
            mMembersBottomSheet.show(supportFragmentManager, "tag_room_members_dialog", null)
        }

        // 主讲人设置面板
        findViewById<TextView>(R.id.host_text)?.onClick {
            mHostSettingsBottomSheet.show(supportFragmentManager, "tag_room_host_settings_dialog")
        }

        // 麦克风
        findViewById<AppCompatCheckBox>(R.id.mic_check)?.setOnCheckedChangeListener { _, isChecked ->
            findViewById<AppCompatCheckBox>(R.id.mic_check)?.background =
                getDrawable(R.drawable.selector_room_mic)
            if (isChecked) {
                // 打开麦克风
                mTRTCCloud?.startLocalAudio()
            } else {
                // 关闭麦克风
                mTRTCCloud?.stopLocalAudio()
            }
            showMicPrompt(isChecked)
            // The host's mic flag is updated after the audio call, and the user views are then
            // refreshed to show it.
            mHostUserBean.setOpenMic(isChecked)
            updateUsersView()
        }

        // 标记
        findViewById<AppCompatCheckBox>(R.id.mark_check)?.setOnCheckedChangeListener { _, isMark ->
            if (mProduct.type != EnumProductType.TYPE_ALBUM.type && !isFreeMode) {
                // 不是相册处理时
                if (!Hawk.contains("key_room_mark") || !Hawk.get(
                        "key_room_mark",
                        false
                    )
                ) {
                    // The mark video dialog appears on every toggle, on or off, until
                    // "key_room_mark" is stored as true in Hawk.
                    showMarkVideoDialog(this)
                }
                if (isMark) {
                    findViewById<PanoPreviewView>(R.id.pano_view)?.enterMarkMode()
                } else {
                    findViewById<PanoPreviewView>(R.id.pano_view)?.exitMarkMode()
                }
                showMarkPrompt(isMark)
            } else {
                // 相册处理时
                if (isMark) {
                    // Album and free mode must never stay marked, so a check is undone at once.
                    // Clearing it fires this listener again with false, which lands in this branch
                    // and does nothing.
                    findViewById<AppCompatCheckBox>(R.id.mark_check)?.isChecked = false
                }
            }
        }
        findViewById<AppCompatCheckBox>(R.id.mark_check)?.onClick {
            if (mProduct.type == EnumProductType.TYPE_ALBUM.type || isFreeMode) {
                if (findViewById<AppCompatCheckBox>(R.id.mark_check).isChecked) {
                    findViewById<AppCompatCheckBox>(R.id.mark_check)?.isChecked = false
                }
                if (mProduct.type == EnumProductType.TYPE_ALBUM.type) {
                    findViewById<TextView>(R.id.mark_unclick_prompt_text).text =
                        getString(R.string.room_album_cannot_mark)
                } else {
                    findViewById<TextView>(R.id.mark_unclick_prompt_text).text =
                        getString(R.string.room_free_mode_cannot_mark)
                }
                // The prompt text is already updated above, but a prompt that is still visible
                // keeps its running timer instead of being restarted.
                if (findViewById<TextView>(R.id.mark_unclick_prompt_text).isShown) return@onClick
                // Only one prompt shows at a time. The mic and mark prompts are hidden and their
                // pending hide callbacks are dropped, so a stale callback cannot act later.
                if (findViewById<TextView>(R.id.mic_prompt_text).isShown) {
                    findViewById<TextView>(R.id.mic_prompt_text)?.visibility = View.GONE
                    mHandler.removeCallbacks(mMicRunnable)
                }
                if (findViewById<TextView>(R.id.mark_prompt_text).isShown) {
                    findViewById<TextView>(R.id.mark_prompt_text)?.visibility = View.GONE
                    mHandler.removeCallbacks(mMarkRunnable)
                }
                findViewById<TextView>(R.id.mark_unclick_prompt_text)?.visibility = View.VISIBLE
                // Removing before posting leaves at most one pending hide, so the prompt always
                // disappears 2000 ms after the last accepted tap.
                mHandler.removeCallbacks(mAlbumMarkRunnable)
                mHandler.postDelayed(mAlbumMarkRunnable, 2000)
            }
        }

        // 更多
        findViewById<FrameLayout>(R.id.more_layout)?.onClick {
            mMoreBottomSheet.show()
        }

        // 相册列表返回
        findViewById<ConstraintLayout>(R.id.return_album_layout)?.onClick {
            backAlbumList()
        }

        // 滑动图片
        findViewById<ViewPager2>(R.id.img_view_pager)?.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // The position indexes mImgPreviewItems directly, so that list must line up with
                // the pager's pages.
                mImgData = mImgPreviewItems[position]
                // The newly shown image is broadcast to the room only in album mode, and only
                // outside free mode.
                if (!isFreeMode && mProduct.type == EnumProductType.TYPE_ALBUM.type) {
                    sendShowImgMsg()
                }
            }
        })
        findViewById<ScrollCloseLayout>(R.id.album_img_scl)
            ?.setScrollListener(object : ScrollCloseLayout.OnScrollListener {
                override fun onLayoutClosed() {
                    backAlbumList()
                }
            })

        // 聊天-查看更多消息
        findViewById<TextView>(R.id.chat_more_text)?.onClick {
            updateChatShowStatus(false)
        }

        // 聊天-点击
        findViewById<TextView>(R.id.chat_text)?.onClick {
            // The scene list and text group panels are closed before the chat panel expands.
            findViewById<PanoPreviewView>(R.id.pano_view)?.showSceneListView(false)
            findViewById<PanoPreviewView>(R.id.pano_view)?.showTextGroupView(false)
            updateChatShowStatus(false, true)
        }

        // 聊天-关闭按钮
        findViewById<ImageView>(R.id.chat_close_img)?.onClick {
            updateChatShowStatus(true)
        }

        // 聊天-输入框
        findViewById<EditText>(R.id.chat_edit)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun afterTextChanged(p0: Editable?) {
                val editStr = findViewById<EditText>(R.id.chat_edit).text
                val length = editStr.length
                findViewById<TextView>(R.id.chat_edit_count_text)?.text =
                    getString(R.string.room_chat_edit_length, length)
                // The counter turns red at 30 characters or more and is gray below that.
                if (length >= 30) {
                    findViewById<TextView>(R.id.chat_edit_count_text)?.setTextColor(
                        ContextCompat.getColor(
                            this@RoomActivity, R.color.common_text_color_red
                        )
                    )

                } else {
                    findViewById<TextView>(R.id.chat_edit_count_text)?.setTextColor(
                        ContextCompat.getColor(
                            this@RoomActivity, R.color.common_text_color_gray
                        )
                    )

                }
            }

        })

        // 聊天-输入监听
        findViewById<EditText>(R.id.chat_edit)?.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                val content = v.text.toString()
                // Blank or whitespace-only input is dropped, and the field keeps its text.
                if (!content.isBlank()) {
                    // 发送消息
                    val chatItemBean = LiveChatMsgBean(
                        mRoom.presenter,
                        content
                    )
                    sendChatMsg(this, "", chatItemBean)
                    findViewById<EditText>(R.id.chat_edit)?.setText("")
                    // The sent message is added to the local list straight away, without waiting
                    // for any echo.
                    mChatItems.add(chatItemBean)
                    updateChatList()
                }
            }
            // The action is always consumed, even for blank input or actions other than send.
            return@setOnEditorActionListener true
        }
        window.decorView.viewTreeObserver.addOnGlobalLayoutListener(mGlobalListener)

        // 一键接管
        findViewById<Button>(R.id.new_control_btn)?.onClick {
            mHostSettingsBottomSheet.show(
                supportFragmentManager,
                "tag_room_host_settings_dialog"
            )
            // The take-over button is hidden once the host settings panel is open.
            showNewControl(false)
        }

        // 取消授权
        findViewById<TextView>(R.id.cancel_authorize_text)?.onClick {
            mHostUserBean.hasControlRight = false
            mHostUserBean.isOthersOperating = false
            showUsersView()
            mRoom.hasControlRight = false
            // Local control flags are cleared before the cancel command is sent. Web products also
            // show loading until something else hides it.
            sendRoomMsg(EnumRoomCmd.CMD_STUDENT_HANDBOOK_CANCEL_AUTHORIZE)
            if (mProduct.type == EnumProductType.TYPE_WEB.type) {
                showLoading()
            }
            mTRTCCloud?.stopLocalAudio()
            // This changes isChecked only when the box was checked. The mic listener then runs
            // again, calling stopLocalAudio a second time, showing the mic prompt and updating the
            // host's mic state and user views.
            findViewById<AppCompatCheckBox>(R.id.mic_check)?.apply {
                isChecked = false
            }
        }

        // 相册蒙层：拦截点击，不做处理
        findViewById<View>(R.id.album_mask_view)?.onClick {
        }
        // These calls attach the web view, TRTC and IM listeners after the view listeners are in
        // place.
        initWebViewListener()
        initTRTCListener()
        initImListener()
    }
}
