package com.talbemex.android.ui.fragment.room

import android.Manifest
import android.text.InputType
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager2.widget.ViewPager2
import com.drakeet.multitype.MultiTypeAdapter
import com.google.gson.Gson
import com.orhanobut.hawk.Hawk
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.hasPermissions
import com.talbemex.android.baselib.ext.loadAvatar
import com.talbemex.android.baselib.ext.requestPermission
import com.talbemex.android.baselib.ui.fragment.BaseMvpFragment
import com.talbemex.android.baselib.widget.tool.LinearSpacingItemDecoration
import com.talbemex.android.baselib.widget.tool.StaggeredGridSpacingItemDecoration
import com.talbemex.android.bean.AssetBean
import com.talbemex.android.bean.ImgMatrixBean
import com.talbemex.android.bean.LiveBean
import com.talbemex.android.bean.LiveChatMsgBean
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.bean.RoomUserBean
import com.talbemex.android.bean.UserSigBean
import com.talbemex.android.bean.kickOutRecordBean
import com.talbemex.android.enums.EnumProductType
import com.talbemex.android.ext.getUserName
import com.talbemex.android.ext.sendAlbumMoveMsg
import com.talbemex.android.ext.sendAlbumShowMsg
import com.talbemex.android.presenter.room.LivePresenter
import com.talbemex.android.presenter.room.view.ILiveView
import com.talbemex.android.ui.multitype.room.LiveAlbumBinder
import com.talbemex.android.ui.multitype.room.RoomChatBinder
import com.talbemex.android.ui.multitype.room.RoomDefaultChatBinder
import com.talbemex.android.ui.multitype.room.RoomUserBinder
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.util.QMUIViewHelper
import kotlinx.android.synthetic.main.fragment_room.view.*

class LiveFragment : BaseMvpFragment<LivePresenter>(), ILiveView {

    private lateinit var mLive: LiveBean
    private var mUserSigBean: UserSigBean? = null
    private lateinit var mAlbumAdapter: MultiTypeAdapter
    private lateinit var mAlbumItems: ArrayList<AssetBean>
    private lateinit var mUserAdapter: MultiTypeAdapter
    private lateinit var mUserItems: ArrayList<RoomUserBean>
    private var mProduct: ProductBean? = null
    private var mImgId = 0
    private var isFreeMode = false
    private var isOfflineMode = false
    private var mAuthorizeUserId = ""

    private fun initLoad() {
        showLoading()
        mRootView.pano_view?.initLoad()
        // Records persist across sessions and default to an empty list, so a first visit finds
        // nothing to check.
        val kickMap = Hawk.get("key_kick_out_recode", arrayListOf<kickOutRecordBean>())
        // a kicked-out user may not re-enter the same live within ten minutes
        for (it in kickMap) {
            // Only records for this live count, and the first matching record alone decides.
            if (it.liveId != mLive.id)
                continue
            // 10 * 60 * 1000 = 600000 ms. Inside that window the record is kept and loading stops
            // at the quit dialog.
            if ((System.currentTimeMillis() - it.kickOutTime) < (10 * 60 * 1000)) {
                showQuitDialog(getString(R.string.live_dialog_kick_out_message))
                return
            }
            // An expired record is removed and saved so it is not checked again. The break must
            // follow directly, because going on with the for-each after remove would throw
            // ConcurrentModificationException.
            kickMap.remove(it)
            Hawk.put("key_kick_out_recode", kickMap)
            break
        }
    }

    override fun getLiveInfoSuccess(liveBean: LiveBean) {
        // The callback can arrive after the fragment has left its activity, and views and
        // resources must not be touched then.
        if (isDetached) return
        mLive = liveBean
        // The list is sorted in place by ProductBean's own ordering.
        mLive.products.sort()
        val isOffline = mLive.status != 1
        // Any status other than 1 counts as offline.
        setOfflineView(mLive.status != 1)
        mLive.products.forEach {
            // The selected product is swapped for the fresh instance with the same id only while
            // live and only for albums. With no selection nothing matches.
            if (it.id == mProduct?.id && it.type == EnumProductType.TYPE_ALBUM.type && !isOffline) {
                mProduct = it
                updateProductView()
            }
        }
    }

    override fun getUserSigSuccess(userSigBean: UserSigBean) {
        showLoading()
        mUserSigBean = userSigBean
        loginIm()
    }

    fun clickStartShow() {
        isFreeMode = false
        mRootView.host_text?.text = getString(R.string.room_host)
        mRootView.pano_view?.hideBigMap()
        mRootView.pano_view?.hideHotSpot()
        // This throws if the fragment is no longer attached. Without the audio permission it is
        // requested under request code 1.
        if (hasPermissions(activity!!, Manifest.permission.RECORD_AUDIO)) {
            setOfflineView(isFreeMode)
        } else {
            requestPermission(arrayOf(Manifest.permission.RECORD_AUDIO), 1)
        }
    }

    private fun initDefaultView() {
        mRootView.host_nickname_text?.text = mLive.presenter
        mRootView.avatar_text?.run {
            // A blank avatar shows text from the presenter name instead of the image.
            if (mLive.presenterAvatar.isNullOrBlank()) {
                mRootView.avatar_text?.text = mLive.presenter.getUserName()
                visibility = View.VISIBLE
            } else {
                mRootView.host_avatar_img?.loadAvatar(mLive.presenterAvatar ?: "")
                visibility = View.GONE
            }
        }
        mRootView.user_count_text?.text = getString(R.string.room_user_count, 0)
        mRootView.no_talk_text?.visibility = View.VISIBLE
        QMUIViewHelper.expendTouchArea(mRootView.chat_more_text, dip(20))
        mRootView.chat_edit_count_text?.text = getString(R.string.room_chat_edit_length, 0)
        mRootView.chat_edit?.inputType = InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE
        mRootView.chat_edit?.setSingleLine(false)
    }

    private fun initAlbumAdapter() {
        mAlbumItems = arrayListOf()
        mAlbumAdapter = MultiTypeAdapter(mAlbumItems)
        mAlbumAdapter.register(
            AssetBean::class.java,
            LiveAlbumBinder { asset, position ->
                mImgId = asset.id
                // Only free mode or the authorized user opens the local preview.
                if ((isFreeMode || mAuthorizeUserId == mUserId)) {
                    mRootView.img_view_pager?.setCurrentItem(position, false)
                    showImgView()
                }
                // The blank check stops an empty authorization from matching an empty user id.
                // Only the authorized user broadcasts, and only when online and not in free mode.
                if (isOfflineMode || isFreeMode || mAuthorizeUserId.isBlank() || mAuthorizeUserId != mUserId)
                    return@LiveAlbumBinder
                activity?.sendAlbumShowMsg(
                    fileName = "https://media.example/" + asset.url,
                    width = asset.width,
                    height = asset.height
                )
                // The show message goes first, then a move message with a default matrix.
                activity?.sendAlbumMoveMsg(matrix = Gson().toJson(ImgMatrixBean()))
            }
        )
        val layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        layoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        mRootView.album_recycler_view?.layoutManager = layoutManager
        // Item animations are disabled here.
        mRootView.album_recycler_view?.itemAnimator = null
        mRootView.album_recycler_view?.addItemDecoration(
            StaggeredGridSpacingItemDecoration(
                dip(15),
                dip(15),
                dip(81),
                dip(15),
                3
            )
        )
        mRootView.album_recycler_view?.adapter = mAlbumAdapter
        mRootView.album_recycler_view?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // keeps the staggered columns from leaving gaps while scrolling
                layoutManager.invalidateSpanAssignments()
            }
        })
    }

    private fun initImgViewPagerAdapter() {
        mImgPreviewAdapter.register(AssetBean::class.java, mAlbumPreviewBinder)
        mRootView.img_view_pager?.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        mRootView.img_view_pager?.adapter = mImgPreviewAdapter
        mRootView.img_view_pager?.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // This uses the same gate as an album click, so swiping broadcasts only for the
                // authorized user.
                if (isOfflineMode || isFreeMode || mAuthorizeUserId.isBlank() || mAuthorizeUserId != mUserId)
                    return
                val asset = mImgPreviewItems[position]
                mImgId = asset.id
                // Unlike a click, a swipe broadcasts only when the current product is an album.
                if (mProduct?.type == EnumProductType.TYPE_ALBUM.type) {
                    activity?.sendAlbumShowMsg(
                        fileName = "https://media.example/" + asset.url,
                        width = asset.width,
                        height = asset.height
                    )
                    activity?.sendAlbumMoveMsg(matrix = Gson().toJson(ImgMatrixBean()))
                }
            }
        })
    }

    private fun initUserRecyclerView() {
        mUserItems = arrayListOf()
        mUserAdapter = MultiTypeAdapter(mUserItems)
        mUserAdapter.register(RoomUserBean::class.java, RoomUserBinder { })
        val layoutManager = LinearLayoutManager(mContext)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        mRootView.user_recycler_view?.layoutManager = layoutManager
        mRootView.user_recycler_view?.adapter = mUserAdapter
    }

    private fun initDefaultChatList() {
        mDefaultChatAdapter.register(
            LiveChatMsgBean::class.java,
            RoomDefaultChatBinder(mDefaultChatItems)
        )
        mRootView.default_chat_list?.adapter = mDefaultChatAdapter
        mChatAdapter.register(LiveChatMsgBean::class.java, RoomChatBinder())
        mRootView.chat_list?.addItemDecoration(LinearSpacingItemDecoration(dip(10)))
        mRootView.chat_list?.adapter = mChatAdapter
    }

}
