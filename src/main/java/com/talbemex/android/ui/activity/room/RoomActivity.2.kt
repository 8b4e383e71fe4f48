package com.talbemex.android.ui.activity.room

import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager2.widget.ViewPager2
import com.drakeet.multitype.MultiTypeAdapter
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.loadAvatar
import com.talbemex.android.baselib.ui.activity.BaseMvpActivity
import com.talbemex.android.baselib.widget.NoTouchRecyclerView
import com.talbemex.android.baselib.widget.ScrollCloseLayout
import com.talbemex.android.baselib.widget.tool.LinearSpacingItemDecoration
import com.talbemex.android.baselib.widget.tool.StaggeredGridSpacingItemDecoration
import com.talbemex.android.bean.AssetBean
import com.talbemex.android.bean.LiveChatMsgBean
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.bean.RoomUserBean
import com.talbemex.android.enums.EnumProductType
import com.talbemex.android.enums.PanoViewMode
import com.talbemex.android.ext.ImMsgExt
import com.talbemex.android.ext.getUserName
import com.talbemex.android.ext.sendAlbumScrollMsg
import com.talbemex.android.presenter.room.RoomPresenter
import com.talbemex.android.presenter.room.view.IRoomView
import com.talbemex.android.ui.multitype.room.LiveAlbumBinder
import com.talbemex.android.ui.multitype.room.RoomChatBinder
import com.talbemex.android.ui.multitype.room.RoomDefaultChatBinder
import com.talbemex.android.ui.multitype.room.RoomUserBinder
import com.talbemex.android.util.UserUtil
import com.talbemex.android.widget.PanoPreviewView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.tencent.trtc.TRTCCloud
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.dip

class RoomActivity : BaseMvpActivity<RoomPresenter>(), IRoomView {

    private lateinit var mRoom: RoomBean
    private lateinit var mTRTCCloud: TRTCCloud

    private lateinit var mUserItems: ArrayList<RoomUserBean>

    private lateinit var mUserAdapter: MultiTypeAdapter

    private lateinit var mAlbumItems: ArrayList<AssetBean>

    private lateinit var mAlbumAdapter: MultiTypeAdapter

    private var mAuthorizeUserId: String = ""

    private var isEnablePlayback: Boolean = false

    private var isFreeMode: Boolean = false

    private var mImgData: AssetBean? = null

    private var mTime: Int = 0

    private lateinit var mProduct: ProductBean

    private lateinit var mHostUserBean: RoomUserBean

    override fun initData() {
        EventBus.getDefault().register(this)
        mTRTCCloud = TRTCCloud.sharedInstance(this)
        // Throws if the extra is missing or is not a RoomBean, so callers must always pass it.
        mRoom = intent.getSerializableExtra("key_room_info") as RoomBean
        // Clears shared message state left from an earlier room and points it at this room's live
        // id.
        mRoom.let {
            ImMsgExt.groupId = it.liveId.toString()
            ImMsgExt.imMsgList.clear()
            ImMsgExt.time = 0
        }
        isEnablePlayback = intent.getBooleanExtra("key_is_enable_playback", false)
        // The room must carry a default product, or this throws.
        mProduct = mRoom.defaultProduct!!
        findViewById<PanoPreviewView>(R.id.pano_view)?.apply {
            setPanoBean(mRoom.defaultProduct!!.pano)
        }
        mHostUserBean = RoomUserBean(
            mRoom.liveId.toString(),
            mRoom.presenter,
            "https://cdn.example/${UserUtil.getAvatar()}",
            false,
            true,
            System.currentTimeMillis()
        )
    }

    /**
     * Uses mRoom and isEnablePlayback, so initData must run before this.
     */
    override fun initView() {
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        initDefaultView()
        initUserRecyclerView()
        initAlbumAdapter()
        initImgViewPagerAdapter()
        initChatList()
        // Full-screen mode is pushed down by the status bar height so it does not sit under the
        // bar.
        findViewById<PanoPreviewView>(R.id.pano_view)?.setFullScreenTopMargin(QMUIDisplayHelper.getStatusBarHeight(this))
    }

    private fun initDefaultView() {
        findViewById<TextView>(R.id.avatar_text)?.apply {
            // With no avatar, the presenter's name is shown as text instead of an image.
            if (UserUtil.getAvatar().isBlank()) {
                text = mRoom.presenter.getUserName()
                visibility = View.VISIBLE
            } else {
                this@RoomActivity.findViewById<QMUIRadiusImageView>(R.id.host_avatar_img)?.loadAvatar(UserUtil.getAvatar())
                visibility = View.GONE
            }
        }
        findViewById<TextView>(R.id.host_nickname_text)?.text = mRoom.presenter
        findViewById<TextView>(R.id.user_count_text)?.text = getString(R.string.room_user_count, 0)
        findViewById<TextView>(R.id.no_talk_text)?.visibility = View.VISIBLE
        findViewById<PanoPreviewView>(R.id.pano_view)?.setSceneAndTextBtnMode(PanoViewMode.MODE_LIVE)
        // The timer restarts at zero and its label starts at zero.
        mTime = 0
        findViewById<TextView>(R.id.time_text)?.text = getString(R.string.time, 0, 0)
        findViewById<TextView>(R.id.time_text)?.setTextColor(ContextCompat.getColor(this, R.color.common_text_color_white))
        // Widens the tap area of the small "more" label by 20dp.
        QMUIViewHelper.expendTouchArea(findViewById<TextView>(R.id.chat_more_text), dip(20))
        findViewById<TextView>(R.id.chat_edit_count_text)?.text = getString(R.string.room_chat_edit_length, 0)
        // Setting an input type without the multi-line text flag makes the field single-line, so
        // setSingleLine(false) must come after this call to keep it multi-line.
        findViewById<EditText>(R.id.chat_edit)?.inputType = InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE
        findViewById<EditText>(R.id.chat_edit)?.setSingleLine(false)
        // The rec layout is shown only when playback is enabled.
        findViewById<LinearLayout>(R.id.rec_layout)?.visibility = (if (isEnablePlayback) View.VISIBLE else View.GONE)
    }

    private fun initUserRecyclerView() {
        mUserItems = arrayListOf()
        mUserAdapter = MultiTypeAdapter(mUserItems)
        mUserAdapter.register(
            RoomUserBean::class.java,
            RoomUserBinder {
                // Tapping any user opens the members sheet.
                mMembersBottomSheet.show(supportFragmentManager, "tag_room_members_dialog", null)
            }
        )
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.HORIZONTAL
        findViewById<RecyclerView>(R.id.user_recycler_view)?.layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.user_recycler_view)?.adapter = mUserAdapter
    }

    private fun initAlbumAdapter() {
        mAlbumItems = arrayListOf()
        mAlbumAdapter = MultiTypeAdapter(mAlbumItems)
        mAlbumAdapter.register(AssetBean::class.java, LiveAlbumBinder { item, position ->
            if (mAuthorizeUserId.isBlank()) {
                mImgData = item
                // The image message is sent from here only when the pager already shows the tapped
                // position, free mode is off, and the product is an album.
                if (findViewById<ViewPager2>(R.id.img_view_pager)?.currentItem == position && !isFreeMode && mProduct.type == EnumProductType.TYPE_ALBUM.type) {
                    sendShowImgMsg()
                }
                findViewById<ScrollCloseLayout>(R.id.album_img_scl)?.visibility = View.VISIBLE
                // The jump is not animated, so the pager goes straight to the tapped image.
                // mImgData is set before this call.
                findViewById<ViewPager2>(R.id.img_view_pager)?.setCurrentItem(position, false)
                findViewById<ConstraintLayout>(R.id.return_album_layout)?.visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.album_recycler_view)?.visibility = View.GONE
            }
        })
        val layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        // With gap handling off, the grid never moves items between columns by itself, so the
        // idle-state check below calls invalidateSpanAssignments to re-balance them.
        layoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        findViewById<RecyclerView>(R.id.album_recycler_view)?.layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.album_recycler_view)?.itemAnimator = null
        findViewById<RecyclerView>(R.id.album_recycler_view)?.addItemDecoration(
            StaggeredGridSpacingItemDecoration(
                dip(15), dip(15), dip(81), dip(15), 3
            )
        )
        findViewById<RecyclerView>(R.id.album_recycler_view)?.adapter = mAlbumAdapter
        findViewById<RecyclerView>(R.id.album_recycler_view)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // In free mode the album scroll position is not sent.
                if (!isFreeMode) {
                    val range = recyclerView.computeVerticalScrollRange()
                    // A zero range would divide by zero, so nothing is sent then. Example: offset
                    // 500 over range 2000 sends progress 0.25.
                    if (range != 0 && mAuthorizeUserId.isBlank()) {
                        sendAlbumScrollMsg(
                            progress = recyclerView.computeVerticalScrollOffset().toFloat() / range.toFloat()
                        )
                    }
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // One slot per span: the array size must match the 3 spans set on the layout
                // manager below, or findFirstCompletelyVisibleItemPositions cannot fill it.
                val first = IntArray(3)
                layoutManager.findFirstCompletelyVisibleItemPositions(first)
                // Re-balance the columns once scrolling stops near the top of the grid
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (first[0] == 1 || first[1] == 1 || first[2] == 1)) {
                    layoutManager.invalidateSpanAssignments()
                }
            }
        })
    }

    private fun initImgViewPagerAdapter() {
        mImgPreviewAdapter.register(AssetBean::class.java, mImgPreviewBinder)
        findViewById<ViewPager2>(R.id.img_view_pager)?.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        findViewById<ViewPager2>(R.id.img_view_pager)?.adapter = mImgPreviewAdapter
    }

    private fun initChatList() {
        mDefaultChatAdapter.register(
            LiveChatMsgBean::class.java,
            RoomDefaultChatBinder(mDefaultChatItems)
        )
        findViewById<NoTouchRecyclerView>(R.id.default_chat_list)?.adapter = mDefaultChatAdapter
        mChatAdapter.register(LiveChatMsgBean::class.java, RoomChatBinder())
        findViewById<RecyclerView>(R.id.chat_list)?.addItemDecoration(LinearSpacingItemDecoration(dip(10)))
        findViewById<RecyclerView>(R.id.chat_list)?.adapter = mChatAdapter
    }

}
