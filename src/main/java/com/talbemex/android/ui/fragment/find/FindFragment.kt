/*
 * Shows a paged feed of find items, with an optional block of up to three adverts at the top. The
 * first onResume calls initLoad, which requests adverts. The advert response requests the find
 * list for the current page and puts an AdBean at index 0. A page-1 find response rebuilds the
 * list but keeps that leading AdBean. Tapping an item opens playback and stores the room in a join
 * history saved with Hawk. Pull-to-refresh and load-more set isRefresh so the full-screen loader
 * stays hidden during swipe gestures.
 */
package com.talbemex.android.ui.fragment.find

import android.graphics.Bitmap
import com.drakeet.multitype.MultiTypeAdapter
import com.orhanobut.hawk.Hawk
import com.talbemex.android.R
import com.talbemex.android.baselib.common.Constants
import com.talbemex.android.baselib.ext.showFailedTip
import com.talbemex.android.baselib.ext.showError
import com.talbemex.android.baselib.ext.showNetWorkError
import com.talbemex.android.baselib.ext.showNoData
import com.talbemex.android.baselib.ui.fragment.BaseMvpFragment
import com.talbemex.android.baselib.widget.tool.LinearSpacingItemDecoration
import com.talbemex.android.bean.AdBean
import com.talbemex.android.bean.AdvertisementBean
import com.talbemex.android.bean.FindBean
import com.talbemex.android.bean.JoinRoomRecordBean
import com.talbemex.android.enums.LivePlaybackFromPageType
import com.talbemex.android.ext.getSpaceText
import com.talbemex.android.ext.shareFindRoomDialog
import com.talbemex.android.presenter.find.FindPresenter
import com.talbemex.android.presenter.find.view.IFindView
import com.talbemex.android.ui.activity.room.LivePlaybackActivity
import com.talbemex.android.ui.multitype.find.AdvertisementBinder
import com.talbemex.android.ui.multitype.find.FindBinder
import com.talbemex.android.util.UserUtil
import com.qmuiteam.qmui.kotlin.dip
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import kotlinx.android.synthetic.main.fragment_find.*
import org.jetbrains.anko.startActivity

class FindFragment : BaseMvpFragment<FindPresenter>(), IFindView {

    // 是否处于刷新
    private var isRefresh: Boolean = false

    /**
     * Rebuilt on each advert response and holds at most three adverts.
     */
    private val mAdvertisementList = arrayListOf<AdvertisementBean>()
    /**
     * Mixed list: an optional AdBean at index 0, then FindBean items; the adapter picks a binder
     * by item class.
     */
    private val mFindItems: ArrayList<Any> by lazy { arrayListOf<Any>() }
    private val mFindAdapter: MultiTypeAdapter by lazy { MultiTypeAdapter(mFindItems) }

    /**
     * Join history, newest first; loaded from Hawk in initData and written back after each change.
     */
    private val mRecordItems: ArrayList<JoinRoomRecordBean> by lazy { arrayListOf<JoinRoomRecordBean>() }
    /**
     * Set back to 1 by initLoad and increased by one on each load-more.
     */
    private var mPage: Int = 1

    /**
     * Makes sure only the first onResume triggers initLoad.
     */
    private var isFirst = true


    override fun getPageName(): String {
        return getString(R.string.find_name)
    }

    override fun getUi(): Int
        = R.layout.fragment_find


    override fun initPresenter() {
        mPresenter = FindPresenter()
        mPresenter.mView = this
    }


    override fun initView() {
        // 初始化 Adapter
        initAdapter()
    }

    private fun initAdapter() {
        mFindAdapter.register(
            FindBean::class.java,
            FindBinder({
                // Item tap: passes the live id, the find source type and the timeline id, plus the
                // user's nickname if logged in, otherwise the tourist string.
                mContext.startActivity<LivePlaybackActivity>(
                    "key_live_id" to it.liveId,
                    "key_live_playback_from_page_type" to LivePlaybackFromPageType.TYPE_FIND.type,
                    "key_find_timeline_id" to it.id,
                    // 如果已经登录就传入用户昵称
                    "key_user_nickname" to if (UserUtil.isLogin()) UserUtil.getNickname() else getString(
                        R.string.tourist
                    )
                )
                // The room goes into the join history after playback is started.
                joinHistoryRecord(it)
            }, { findBean ->
                activity?.let {
                    // Share action: builds the share card from the item's room URL and data, then
                    // shows the share dialog if the fragment is still attached to an activity.
                    it.shareFindRoomDialog(
                        shareUm(Constants.URL_ROOM(findBean.liveId), findBean.presenter, findBean.name, findBean.thumbUrl, findBean.liveId),
                        findBean.presenter, findBean.name, findBean.liveId
                    )
                }
            })
        )

        mFindAdapter.register(AdBean::class.java, AdvertisementBinder())

        recycler_view?.addItemDecoration(
            LinearSpacingItemDecoration(
                dip(15), dip(15), 0, dip(20)
            )
        )
        recycler_view?.adapter = mFindAdapter
    }

    override fun initData() {
        // Falls back to an empty list when nothing has been stored under the key yet.
        mRecordItems.addAll(Hawk.get("key_join_room_recode", arrayListOf()))
    }

    private fun initLoad() {
        mPage = 1
        // Only adverts are requested here; the find list request is made from
        // getAdvertisementsSuccess.
        mPresenter.getAdvertisements()
    }

    override fun initListener() {
        refresh_layout?.setOnRefreshListener {
            // 设置正在刷新标志位 true
            isRefresh = true
            initLoad()
        }

        refresh_layout?.setOnLoadMoreListener {
            // 设置正在刷新标志位 true
            isRefresh = true
            mPage += 1
            mPresenter.getFindList(mPage)
        }
    }

    override fun getAdvertisementsSuccess(advertisements: ArrayList<AdvertisementBean>) {
        // The page-1 response later clears the list and keeps only the item at index 0, so an
        // AdBean left from an earlier load is dropped.
        mPresenter.getFindList(mPage)
        mAdvertisementList.clear()
        if (advertisements.size > 1) {
            // Newest createdAt first, so with 5 adverts only the three newest are kept below.
            advertisements.sortByDescending { it.createdAt }
        }

        if (advertisements.size <= 3) {
            mAdvertisementList.addAll(advertisements)
        } else {
            mAdvertisementList.add(advertisements[0])
            mAdvertisementList.add(advertisements[1])
            mAdvertisementList.add(advertisements[2])
        }
        // No adverts means no AdBean is inserted and the feed starts with find items.
        if (mAdvertisementList.isNotEmpty()) {
            val adBean = AdBean(mAdvertisementList)
            mFindItems.add(0, adBean)
            mFindAdapter.notifyDataSetChanged()
        }
    }

    private fun initBanner(advertisements: MutableList<AdvertisementBean>) {
    }

    override fun getFindListSuccess(findList: ArrayList<FindBean>) {
        // The exact-class check keeps a leading AdBean while page 1 replaces all other items.
        if (mPage == 1 && mFindItems.isNotEmpty()) {
            var ad = if (mFindItems[0]::class == AdBean::class) {
                mFindItems[0] as AdBean
            } else null
            mFindItems.clear()
            ad?.let {
                mFindItems.add(it)
            }
        }
        mFindItems.addAll(findList)
        mFindAdapter.notifyDataSetChanged()

        if (mPage == 1) {
            recycler_view?.scrollToPosition(0)
        }
        if (mFindItems.isEmpty()) {
            empty_view?.showNoData()
        } else {
            empty_view?.hide()
        }
        // Pages are assumed to hold 30 items: 30 items still allow load-more, while 12 mark the
        // end.
        refresh_layout?.setNoMoreData(findList.size < 30)
    }

    /**
     * 记录用户加入直播间的记录
     */
    private fun joinHistoryRecord(findBean: FindBean) {
        val index = mRecordItems.indexOfFirst {
            findBean.liveId == it.liveId
        }
        if (index == -1) {
            // History is capped at 30; the oldest entry (the last one) is dropped before the new
            // one is added at the front.
            if (mRecordItems.size >= 30) {
                mRecordItems.remove(mRecordItems.last())
            }
            mRecordItems.add(0, JoinRoomRecordBean(findBean.name, findBean.liveId, findBean.thumbUrl))
        } else {
            // A room already in the history moves to the front with its name updated; its
            // thumbnail is kept.
            val joinRoomRecordBean = mRecordItems[index]
            mRecordItems.remove(joinRoomRecordBean)
            joinRoomRecordBean.roomName = findBean.name
            mRecordItems.add(0, joinRoomRecordBean)
        }
        // The whole list is saved after each tap.
        Hawk.put("key_join_room_recode", mRecordItems)
    }

    private fun shareUm(
        url: String,
        nickname: String,
        name: String,
        thumbUrl: String?,
        liveId: Int
    ): UMWeb {
        val web = UMWeb(url)

        web.title = getString(R.string.share_room_message, nickname)

        // Uses the app logo when the thumbnail URL is null or blank.
        val image =
            if (thumbUrl.isNullOrBlank()) UMImage(mContext, R.mipmap.logo) else UMImage(
                mContext,
                thumbUrl
            )
        image.compressFormat = Bitmap.CompressFormat.PNG


        web.setThumb(image)
        // Description is the room name, a line break, then the room number formatted by
        // getSpaceText.
        web.description = name + "\n" + getString(
            R.string.room_number,
            liveId.toString().getSpaceText()
        )
        return web
    }

    override fun showLoading() {
        // The full-screen loader appears only for first loads and retries, not while a swipe
        // refresh or load-more is running.
        if (!isRefresh) {
            empty_view?.show(true)
        }
    }

    override fun hideLoading() {
        // Ends both the refresh and the load-more indicators, whichever one was active.
        empty_view?.hide()
        refresh_layout?.finishRefresh()
        refresh_layout?.finishLoadMore()
        // 设置刷新标志位false
        isRefresh = false
    }

    override fun showFailedMsg(failedMsg: String) {
        mContext.showFailedTip(failedMsg)
    }

    override fun errorHandling() {
        // Retry starts again from page 1 with the advert request.
        empty_view?.showError {
            initLoad()
        }
    }

    override fun noNetHandling() {
        empty_view?.showNetWorkError {
            initLoad()
        }
    }


    override fun onResume() {
        super.onResume()
        if (isFirst) {
            isFirst = false
            initLoad()
        }
    }

    override fun onPause() {
        super.onPause()

    }

    /**
     * Builds a ParameterizedType from a raw class and its type arguments, with no owner type; for
     * example getType(ArrayList::class.java, JoinRoomRecordBean::class.java) describes
     * ArrayList<JoinRoomRecordBean>.
     */
    fun getType(raw: Class<*>, vararg args: Type): ParameterizedType {
        return object : ParameterizedType {
            override fun getActualTypeArguments(): Array<out Type> {
                return args // 获取多个泛型
            }

            override fun getOwnerType(): Type? {
                return null
            }

            override fun getRawType(): Type {
                return raw
            }
        }
    }

}
