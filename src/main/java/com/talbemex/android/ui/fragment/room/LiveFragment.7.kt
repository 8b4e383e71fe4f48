package com.talbemex.android.ui.fragment.room

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.hideKeyboard
import com.talbemex.android.baselib.ext.showKeyboard
import com.talbemex.android.baselib.ui.fragment.BaseMvpFragment
import com.talbemex.android.baselib.widget.ScrollCloseLayout
import com.talbemex.android.bean.ImgMatrixBean
import com.talbemex.android.bean.LiveBean
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.bean.RoomUserBean
import com.talbemex.android.enums.EnumProductType
import com.talbemex.android.ext.getDefaultSceneId
import com.talbemex.android.ext.sendAlbumHideMsg
import com.talbemex.android.presenter.room.LivePresenter
import com.talbemex.android.presenter.room.view.ILiveView
import com.talbemex.android.ui.activity.room.LivePlaybackActivity
import com.talbemex.android.widget.PanoPreviewView
import com.qmuiteam.qmui.kotlin.dip

class LiveFragment() : BaseMvpFragment<LivePresenter>(), ILiveView {

    // -1 means no scene has been chosen yet
    private var mSceneId = -1

    lateinit var mLive: LiveBean
    private var mProduct: ProductBean? = null
    var isFreeMode = false     // 自由播放模式
    var isOfflineMode = false  // 离线下载模式

    private lateinit var mUserItems: ArrayList<RoomUserBean>
    private var mUsersList = ArrayList<RoomUserBean>()
    private lateinit var mUserAdapter: MultiTypeAdapter
    private lateinit var mHostUserBean: RoomUserBean

    var mAuthorizeUserId = ""                     // 授权编辑的用户ID
    var mImgId = -1                               // 正在查看的图片ID

    /**
     * 加载场景
     */
    private fun loadPanoScene(isLoadMsg: Boolean) {
        // The default scene is resolved only while none is chosen, so a scene picked later
        // survives a reload.
        if (mSceneId == -1) {
            mSceneId = mProduct?.pano.getDefaultSceneId()
        }
        view!!.findViewById<PanoPreviewView>(R.id.pano_view)?.loadScene(mSceneId, isLoadMsg)
    }

    /**
     * 商品布局是否对好和主持人之间的位置
     */
    private fun updateProductLayout() {
        val layoutParams =
            view!!.findViewById<ConstraintLayout>(R.id.product_layout).layoutParams as ConstraintLayout.LayoutParams
        if (isOfflineMode) {
            // -1 is ConstraintLayout's UNSET value. In offline mode the product layout is detached
            // from the host layout and pinned 75dp above the parent's bottom.
            layoutParams.topToBottom = -1
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams.bottomMargin = dip(75)
            if (mLive.showProductsList) {
                view!!.findViewById<ConstraintLayout>(R.id.product_layout)?.visibility = View.VISIBLE
            } else {
                view!!.findViewById<ConstraintLayout>(R.id.product_layout)?.visibility = View.GONE
            }
        } else {
            // Otherwise the product layout sits directly under the host layout, with the bottom
            // constraint and margin cleared.
            layoutParams.topToBottom = view!!.findViewById<ConstraintLayout>(R.id.host_layout).id
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
            layoutParams.bottomMargin = 0
        }
        // Assigning the params back makes the changed constraints take effect.
        view!!.findViewById<ConstraintLayout>(R.id.product_layout).layoutParams = layoutParams
    }

    /**
     * 切换内容布局
     */
    private fun switchContentView() {
        // Content shows only while neither the big map nor a hotspot is open. Otherwise it is
        // hidden and the chat collapses to its default view.
        if (!view!!.findViewById<PanoPreviewView>(R.id.pano_view).isShowBigMap() && !view!!.findViewById<PanoPreviewView>(
                R.id.pano_view
            ).isShowHotspot()
        ) {
            view!!.findViewById<ConstraintLayout>(R.id.content_layout)?.visibility = View.VISIBLE
            (activity as LivePlaybackActivity).showContentView(true)
        } else {
            view!!.findViewById<ConstraintLayout>(R.id.content_layout)?.visibility = View.GONE
            (activity as LivePlaybackActivity).showContentView(false)
            updateChatShowStatus(true, false)
        }
    }

    /**
     * 切换遮挡
     */
    private fun switchMaskView() {
        // && binds tighter than ||, so the editor check is a single term. It counts only when the
        // authorized ID is non-blank and equals the current user's ID.
        if (isFreeMode || isOfflineMode || !mAuthorizeUserId.isBlank() && mAuthorizeUserId == getMUserId() || mProduct?.type == EnumProductType.TYPE_PANO.type) {
            view!!.findViewById<View>(R.id.mask_view)?.visibility = View.GONE
        } else {
            view!!.findViewById<View>(R.id.mask_view)?.visibility = View.VISIBLE
        }
    }

    /**
     * 场景切换按钮
     */
    private fun updateOfflineModSwitchProductView() {
        // Outside offline mode these views are left as they are.
        if (isOfflineMode) {
            if (mProduct?.type == EnumProductType.TYPE_PANO.type) {
                view!!.findViewById<TextView>(R.id.text_offline_pano_name)?.visibility = View.VISIBLE
                view!!.findViewById<Button>(R.id.scene_choose_btn)?.visibility = View.VISIBLE
                view!!.findViewById<View>(R.id.bottom_diver)?.visibility = View.VISIBLE
                // The mark-group button is hidden when the panorama has no text groups.
                if (view!!.findViewById<PanoPreviewView>(R.id.pano_view).isEmptyTextGroup()) {
                    view!!.findViewById<Button>(R.id.mark_group_btn)?.visibility = View.GONE
                } else {
                    view!!.findViewById<Button>(R.id.mark_group_btn)?.visibility = View.VISIBLE
                }
            } else {
                view!!.findViewById<TextView>(R.id.text_offline_pano_name)?.visibility = View.GONE
                view!!.findViewById<Button>(R.id.scene_choose_btn)?.visibility = View.GONE
                view!!.findViewById<Button>(R.id.mark_group_btn)?.visibility = View.GONE
                view!!.findViewById<View>(R.id.bottom_diver)?.visibility = View.GONE
            }
        }
    }

    /* ************** (相册) ************** */
    fun backAlbumList() {
        // -1 means no image is being viewed.
        mImgId = -1
        view!!.findViewById<ScrollCloseLayout>(R.id.album_img_scl)?.visibility = View.GONE
        view!!.findViewById<ConstraintLayout>(R.id.return_album_layout)?.visibility = View.GONE
        view!!.findViewById<RecyclerView>(R.id.album_recycler_view)?.visibility = View.VISIBLE
        // Resets zoom and pan so the next image does not inherit the last one's position.
        mAlbumPreviewBinder.setMatrix(ImgMatrixBean(), mContext)
        // The hide message is sent only by the authorized editor in a live session, not in offline
        // or free mode.
        if (!isOfflineMode && !isFreeMode && !mAuthorizeUserId.isBlank() && mAuthorizeUserId == getMUserId()) {
            activity?.sendAlbumHideMsg()
        }
    }

    /**
     * 切换相册为图片显示
     */
    private fun showImgView(isShow: Boolean = true) {
        view!!.findViewById<ConstraintLayout>(R.id.album_layout)?.visibility = View.VISIBLE
        if (isShow) {
            view!!.findViewById<ScrollCloseLayout>(R.id.album_img_scl)?.visibility = View.VISIBLE
            // Only the authorized user, offline mode or free mode gets the button that returns to
            // the album list.
            if (mAuthorizeUserId == getMUserId() || isOfflineMode || isFreeMode) {
                view!!.findViewById<ConstraintLayout>(R.id.return_album_layout)?.visibility = View.VISIBLE
            } else {
                // 游客模式不显示返回按钮
                view!!.findViewById<ConstraintLayout>(R.id.return_album_layout)?.visibility = View.GONE
            }
            view!!.findViewById<RecyclerView>(R.id.album_recycler_view)?.visibility = View.GONE
            mAlbumPreviewBinder.setMatrix(ImgMatrixBean(), mContext)
        } else {
            view!!.findViewById<ScrollCloseLayout>(R.id.album_img_scl)?.visibility = View.GONE
            view!!.findViewById<ConstraintLayout>(R.id.return_album_layout)?.visibility = View.GONE
            view!!.findViewById<RecyclerView>(R.id.album_recycler_view)?.visibility = View.VISIBLE
        }
    }

    /* ************** (聊天) ************** */

    /**
     * 切换聊天模式（默认聊天模式/编辑聊天模式）
     */
    private fun updateChatShowStatus(isShowDefault: Boolean = true, isShowEdit: Boolean = false) {
        if (isShowDefault) {
            view!!.findViewById<ConstraintLayout>(R.id.chat_default_layout)?.visibility = View.VISIBLE
            view!!.findViewById<ConstraintLayout>(R.id.chat_list_layout)?.visibility = View.GONE
            view!!.findViewById<ConstraintLayout>(R.id.chat_edit_layout)?.visibility = View.GONE
            view!!.findViewById<EditText>(R.id.chat_edit)?.hideKeyboard()
        } else {
            view!!.findViewById<ConstraintLayout>(R.id.chat_default_layout)?.visibility = View.GONE
            view!!.findViewById<ConstraintLayout>(R.id.chat_list_layout)?.visibility = View.VISIBLE
            view!!.findViewById<RecyclerView>(R.id.chat_list)?.scrollToPosition(getMChatItems().size - 1)
            if (isShowEdit) {
                view!!.findViewById<ConstraintLayout>(R.id.chat_edit_layout)?.visibility = View.VISIBLE
                view!!.findViewById<EditText>(R.id.chat_edit)?.showKeyboard()
            } else {
                view!!.findViewById<ConstraintLayout>(R.id.chat_edit_layout)?.visibility = View.GONE
                view!!.findViewById<EditText>(R.id.chat_edit)?.hideKeyboard()
            }
        }
        // 更新场景漫游按钮
        updateSceneBtnStatus()
    }

    /**
     * 更新场景漫游按钮
     */
    private fun updateSceneBtnStatus() {
        if (isOfflineMode) {
            view!!.findViewById<PanoPreviewView>(R.id.pano_view)?.isShowSceneBtn(false)
            view!!.findViewById<PanoPreviewView>(R.id.pano_view)?.isShowTextGroupBtn(false)
        } else if (isFreeMode) {
            // 聊天列表展开时，隐藏场景按钮
            if (view!!.findViewById<ConstraintLayout>(R.id.chat_list_layout)?.visibility == View.VISIBLE) {
                view!!.findViewById<PanoPreviewView>(R.id.pano_view)?.isShowSceneBtn(false)
                view!!.findViewById<PanoPreviewView>(R.id.pano_view)?.isShowTextGroupBtn(false)
            } else {
                view!!.findViewById<PanoPreviewView>(R.id.pano_view)?.isShowSceneBtn(true)
                view!!.findViewById<PanoPreviewView>(R.id.pano_view)?.isShowTextGroupBtn(true)
            }
        } else {
            view!!.findViewById<PanoPreviewView>(R.id.pano_view)?.isShowSceneBtn(false)
            view!!.findViewById<PanoPreviewView>(R.id.pano_view)?.isShowTextGroupBtn(false)
        }
    }

    /**
     * 更新聊天列表
     */
    private fun updateChatList() {
        getMChatAdapter().notifyDataSetChanged()
        // Guarded because an empty list would give scroll position -1.
        if (getMChatItems().isNotEmpty()) {
            view!!.findViewById<RecyclerView>(R.id.chat_list)?.scrollToPosition(getMChatItems().size - 1)
        }
        getMDefaultChatItems().clear()
        if (getMChatItems().size <= 3) {
            getMDefaultChatItems().addAll(getMChatItems())
        } else {
            // Takes the newest three entries in chronological order. For items a,b,c,d,e the
            // reversed list is e,d,c,b,a, so c, d and e are added at indexes 0, 1 and 2.
            val tmpList = getMChatItems().reversed()
            getMDefaultChatItems().add(0, tmpList[2])
            getMDefaultChatItems().add(1, tmpList[1])
            getMDefaultChatItems().add(2, tmpList[0])
        }
        getMDefaultChatAdapter().notifyDataSetChanged()
        // The "more" hint shows whenever the preview holds three entries, which includes a history
        // of exactly three. With fewer than three it stays hidden.
        view!!.findViewById<TextView>(R.id.chat_more_text)?.visibility =
            if (getMDefaultChatItems().size < 3) View.GONE else View.VISIBLE
    }

    /* ************** (用户) ************** */

    /**
     * 刷新用户列表
     */
    private fun updateUsersView() {
        mUsersList.sort()
        mUserItems.clear()
        if (mHostUserBean.isUserTalk) {
            mUserItems.add(mHostUserBean)
        }
        mUsersList.forEach {
            // The host is added first when talking and takes one of the three slots. Only talking
            // users are shown, taken in the order set by the sort above.
            if (it.isUserTalk && mUserItems.size < 3) {
                mUserItems.add(it)
            }
        }
        mUserAdapter.notifyDataSetChanged()
        view!!.findViewById<TextView>(R.id.no_talk_text)?.visibility =
            if (mUserItems.isEmpty() && !isOfflineMode) View.VISIBLE else View.GONE
        view!!.findViewById<TextView>(R.id.user_count_text)?.text =
            if (mUsersList.size >= 999) {
                getString(R.string.room_user_count, 999)
            } else {
                getString(R.string.room_user_count, mUsersList.size)
            }
    }
}
