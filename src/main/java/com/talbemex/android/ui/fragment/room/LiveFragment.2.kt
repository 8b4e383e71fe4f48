package com.talbemex.android.ui.fragment.room

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.core.content.ContextCompat
import com.orhanobut.hawk.Hawk
import com.talbemex.android.R
import com.talbemex.android.baselib.ui.fragment.BaseMvpFragment
import com.talbemex.android.baselib.widget.ScrollCloseLayout
import com.talbemex.android.bean.LiveChatMsgBean
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.enums.EnumProductType
import com.talbemex.android.ext.getRoomUserName
import com.talbemex.android.ext.sendChatMsg
import com.talbemex.android.ext.showMarkVideoDialog
import com.talbemex.android.presenter.room.LivePresenter
import com.talbemex.android.presenter.room.view.ILiveView
import com.qmuiteam.qmui.kotlin.onClick
import com.tencent.trtc.TRTCCloud
import kotlinx.android.synthetic.main.fragment_live.view.*

class LiveFragment : BaseMvpFragment<LivePresenter>(), ILiveView {

    private var mNickname = ""
    private var mProduct: ProductBean? = null
    private var mTRTCCloud: TRTCCloud? = null
    var mAuthorizeUserId: String? = null
            // Written only inside this class; others can read it.
            private set

    var isFreeMode = false
    private var mPromptDelay = 0L

    override fun initListener() {
        requireView().close_img?.onClick {
            toRedirectFragment()
        }
        requireView().product_layout?.onClick {
            fragmentManager?.let {
                // mProduct must be set before this tap, since its id is force-unwrapped.
                mProductsBottomSheet.show(it, "tag_room_goods_dialog", mLive.products, mProduct?.id!!)
            }
        }
        // 麦克风开关
        requireView().mic_check?.setOnCheckedChangeListener { _, isChecked ->
            requireView().mic_check?.background = mContext.getDrawable(R.drawable.selector_room_mic)
            if (isChecked) {
                mTRTCCloud?.startLocalAudio()
            } else {
                mTRTCCloud?.stopLocalAudio()
            }
            showMicPrompt(isChecked)
            // Closing the mic also clears userTalk; opening it leaves userTalk unchanged.
            val userBean = getSameUserBean(mUserId)
            userBean?.run {
                openMic = isChecked
            }
            if (!isChecked) {
                userBean?.run {
                    userTalk = false
                }
            }
            updateUsersView()
        }
        // 标注开关
        requireView().mark_check?.setOnCheckedChangeListener { _, isChecked ->
            if (mProduct?.type == EnumProductType.TYPE_ALBUM.type || isFreeMode) {
                if (isChecked) {
                    // Unchecking here fires this listener again with false, which returns at once,
                    // so the box never stays checked for an album or in free mode.
                    requireView().mark_check?.isChecked = false
                }
                return@setOnCheckedChangeListener
            }
            // The mark dialog appears on both checking and unchecking until "key_room_mark" is
            // stored as true.
            if (!Hawk.contains("key_room_mark") || !Hawk.get("key_room_mark", false)) {
                showMarkVideoDialog(mContext)
            }
            if (isChecked) {
                requireView().pano_view?.enterMarkMode()
            } else {
                requireView().pano_view?.exitMarkMode()
            }
            showMarkPrompt(isChecked)
        }
        // 标注不可点击
        requireView().mark_check?.onClick {
            if (mProduct?.type == EnumProductType.TYPE_ALBUM.type || isFreeMode) {
                if (requireView().mark_check.isChecked) {
                    requireView().mark_check?.isChecked = false
                }
                if (mProduct?.type == EnumProductType.TYPE_ALBUM.type) {
                    requireView().mark_unclick_prompt_text.text = getString(R.string.room_album_cannot_mark)
                } else {
                    requireView().mark_unclick_prompt_text.text = getString(R.string.room_free_mode_cannot_mark)
                }
                // Repeat taps only refresh the text; returning here keeps the running two-second
                // timer from being restarted.
                if (requireView().mark_unclick_prompt_text.isShown) {
                    return@onClick
                }
                // Only one prompt is shown at a time, so other prompts are hidden and their
                // pending hide callbacks cancelled.
                if (requireView().mic_prompt_text.isShown) {
                    requireView().mic_prompt_text?.visibility = View.GONE
                    mHandler.removeCallbacks(mMicRunnable)
                }
                if (requireView().mark_prompt_text.isShown) {
                    requireView().mark_prompt_text?.visibility = View.GONE
                    mHandler.removeCallbacks(mMarkRunnable)
                }
                requireView().mark_unclick_prompt_text?.visibility = View.VISIBLE
                // Removing first leaves exactly one pending hide, 2000 ms after the latest tap.
                mHandler.removeCallbacks(mAlbumMarkRunnable)
                mHandler.postDelayed(mAlbumMarkRunnable, 2000L)
            }
        }
        // 从相册出来的标注页
        requireView().return_album_layout?.onClick {
            backAlbumList()
        }
        requireView().album_img_scl?.setScrollListener(object : ScrollCloseLayout.OnScrollListener {
            override fun onLayoutClosed() {
                // Swiping the image closed returns to the album list only in free mode or for the
                // authorized user.
                if (isFreeMode || mAuthorizeUserId == mUserId) {
                    backAlbumList()
                }
            }
        })
        // 图片 自由模式下的问题 mask_view
        requireView().mask_view?.onClick {
            // 3600000 ms is one hour; once mPromptDelay reaches it, or in free mode, taps show no
            // prompt.
            if (isFreeMode || mPromptDelay >= 3600000) {
                return@onClick
            }
            showPrompt(getString(R.string.live_img_not_support_free_mode))
        }
        requireView().chat_more_text?.onClick {
            updateChatShowStatus(isShow = false)
        }
        requireView().chat_text?.onClick {
            requireView().pano_view?.showSceneListView(false)
            requireView().pano_view?.showTextGroupView(false)
            updateChatShowStatus(isShow = false, isFromChat = true)
        }
        requireView().chat_close_img?.onClick {
            updateChatShowStatus(isShow = true)
        }
        requireView().chat_edit?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val sLength = requireView().chat_edit.text!!.length
                // At 30 characters or more the counter turns red; below that it is gray.
                if (sLength >= 30) {
                    requireView().chat_edit_count_text?.setTextColor(
                        ContextCompat.getColor(mContext, R.color.common_text_color_red)
                    )
                } else {
                    requireView().chat_edit_count_text?.setTextColor(
                        ContextCompat.getColor(mContext, R.color.common_text_color_gray)
                    )
                }
                requireView().chat_edit_count_text?.text = getString(R.string.room_chat_edit_length, sLength)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        requireView().chat_edit?.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                val content = v.text.toString()
                // Blank input is neither sent nor cleared.
                if (content.isNotBlank()) {
                    val chatBean = LiveChatMsgBean(mNickname, content)
                    activity?.sendChatMsg("", chatBean)
                    // The sent message is added to the local list and shown right away.
                    requireView().chat_edit?.setText("")
                    mChatItems.add(chatBean)
                    updateChatList()
                }
            }
            // Every editor action is consumed, not just send, so the keyboard never handles it
            // itself.
            return@setOnEditorActionListener true
        }
        activity?.window?.decorView?.viewTreeObserver?.addOnGlobalLayoutListener(mGlobalListener)
        requireView().scene_choose_btn?.onClick {
            requireView().pano_view?.showSceneListView(true)
        }
        requireView().mark_group_btn?.onClick {
            requireView().pano_view?.showTextGroupView(true)
        }
        requireView().cancel_authorize_text?.onClick {
            // Does nothing without mAuthorizeBean; the label switches to the in-progress text
            // before the request.
            mAuthorizeBean?.let {
                requireView().cancel_authorize_text?.text = getString(R.string.live_authorize_cancel_ing)
                mPresenter?.cancelAuthorize(mRoomId, mProductId, it.user_id)
            }
        }
        requireView().more_img?.onClick {
            mMoreBottomSheet.show()
        }
        requireView().host_text?.onClick {
            // Compared against the displayed label, so the prompt shows only while the button
            // reads the authorize text.
            if (requireView().host_text.text.toString() == getString(R.string.live_authorize)) {
                showPrompt(
                    getString(
                        R.string.live_has_user_is_authorize_show,
                        requireView().host_nickname_text.text.toString().getRoomUserName(length = 10)
                    )
                )
            }
        }
        initWebViewListener()
        initTRTCListener()
        initImListener()
    }
}
