/*
 * Plays back a recorded room session: the presenter fetches the playback record and its data file,
 * then the recorded audio plays through MediaPlayer while the room commands recorded with it are
 * replayed onto a panorama view or an image album. Control runs loadData → getPlaybackSuccess →
 * presenter.getPlaybackData → getPlaybackDataSuccess → initDefaultView, and the player's prepared
 * callback then unchecks play_check, whose listener drives startPlayAndPause. While playing, a
 * Timer ticks every mDelayTime, moves the seek bar and calls playCommands for the current audio
 * second, which hands matching commands to checkGroupMsg on the UI thread. A seek first rebuilds
 * the view state for the target second in playInitStatusProduct and only then calls seekTo.
 * Command replay, the timer and the controls all share isPlay, isFreeMode, mProduct, mSceneId,
 * mImgId and mPauseEmbedVideoId, and Handler runnables hide the controls and prompts after a
 * delay.
 */
package com.talbemex.android.ui.fragment.room

import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.PopupWindow
import android.widget.SeekBar

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager2.widget.ViewPager2

import com.drakeet.multitype.MultiTypeAdapter
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.showOneActionDialog
import com.talbemex.android.baselib.ui.fragment.BaseMvpFragment
import com.talbemex.android.baselib.widget.tool.StaggeredGridSpacingItemDecoration
import com.talbemex.android.bean.AssetBean
import com.talbemex.android.bean.ImgMatrixBean
import com.talbemex.android.bean.LiveBean
import com.talbemex.android.bean.PlaybackBean
import com.talbemex.android.bean.PlaybackDataBean
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.bean.RoomImMsgBean
import com.talbemex.android.enums.EnumPanoHotspotType
import com.talbemex.android.enums.EnumProductType
import com.talbemex.android.enums.LivePlaybackFromPageType
import com.talbemex.android.ext.getDefaultSceneId
import com.talbemex.android.ext.getHotspotData
import com.talbemex.android.ext.getHotspotId
import com.talbemex.android.ext.getHotspotImgIndex
import com.talbemex.android.ext.getImgUrl
import com.talbemex.android.ext.getKrpanoLookto
import com.talbemex.android.ext.getProductId
import com.talbemex.android.ext.getRoomUserName
import com.talbemex.android.ext.getTextGroupLink
import com.talbemex.android.ext.hasEmbedVideoPlaying
import com.talbemex.android.ext.isFreeMode
import com.talbemex.android.ext.isShowBigMap
import com.talbemex.android.ext.isShowMap
import com.talbemex.android.presenter.room.PlaybackPresenter
import com.talbemex.android.presenter.room.view.IPlaybackView
import com.talbemex.android.ui.activity.room.LivePlaybackActivity
import com.talbemex.android.ui.multitype.album.AlbumPreviewBinder
import com.talbemex.android.ui.multitype.room.LiveAlbumBinder
import com.talbemex.android.widget.PanoPreviewView
import com.talbemex.android.widget.listener.PanoListener
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.fragment_playback.*
import kotlinx.android.synthetic.main.view_playback_speed.view.*

import org.json.JSONObject

/**
 * Host must be a LivePlaybackActivity, because several methods cast activity to it
 * unconditionally.
 */
class PlaybackFragment : BaseMvpFragment<PlaybackPresenter>(false), IPlaybackView {

    companion object {
        /**
         * Writes the bundle that initData reads back key by key; a null live or playback bean is
         * simply not stored, so the matching field stays null after initData.
         */
        fun newInstance(
            live: LiveBean?, playbackBean: PlaybackBean?, timelineId: Int,
            fromPageType: Int, roomPassword: String
        ): PlaybackFragment {
            val fragment = PlaybackFragment()
            val bundle = Bundle()
            live?.let { bundle.putSerializable("key_live_info", it) }
            playbackBean?.let { bundle.putSerializable("key_playback_data", it) }
            bundle.putInt("key_find_timeline_id", timelineId)
            bundle.putInt("key_live_playback_from_page_type", fromPageType)
            bundle.putString("key_room_password", roomPassword)

            fragment.arguments = bundle
            return fragment
        }

        /**
         * How long a prompt stays on screen by default before mPromptRunnable hides it.
         */
        const val DELAY_MILLIS: Long = 2000
        /**
         * How long the controls stay up while playing in host mode before mContentRunnable hides
         * them.
         */
        const val CONTENT_HIDE_MILLIS: Long = 5000
        /**
         * Delay after the user stops touching the panorama before recorded look-to commands are
         * applied again.
         */
        const val KRPANO_VIEW_DEACTIVE_TIME: Long = 1000
        /**
         * Timer period at 1x speed; setSpeedPlay rescales it by the playback speed.
         */
        const val DEFAULT_TIMER_MILLIS: Long = 1000
    }

    /**
     * True while playing. It is always set from play_check's listener as the inverse of isChecked,
     * so a checked box means paused.
     */
    internal var isPlay = false
    /**
     * Set once the audio is prepared; onSupportVisible starts playback only after this, and before
     * that onPrepared does it.
     */
    private var isPrepared = false
    /**
     * Recorded free mode: while true the mask stays hidden, controls don't auto-hide, hotspot
     * prompts are suppressed and look-to interaction is not tracked.
     */
    private var isFreeMode = false
    private var mLive: LiveBean? = null
    private var mPlayback: PlaybackBean? = null
    /**
     * -1 means no timeline id; loadData reports an error for the find page in that case.
     */
    private var mTimelineId = -1
    private var mFromPageType: Int = LivePlaybackFromPageType.TYPE_JOIN_ROOM.type
    private var mRoomPassword: String = ""
    /**
     * Assigned in initAlbumAdapter, so initView must run before updateProductView touches it.
     */
    private lateinit var mAlbumItems: ArrayList<AssetBean>
    private lateinit var mAlbumAdapter: MultiTypeAdapter
    /**
     * Created on first access and released in onDestroy; every listener is registered on this one
     * instance.
     */
    private val mMediaPlayer by lazy {
        MediaPlayer()
    }
    private val mHandler by lazy {
        // A no-arg Handler uses the looper of the thread that first touches it; the runnables
        // posted here change views.
        Handler()
    }
    /**
     * Holds the same id-sorted assets as mAlbumItems and backs the pager; mImgId is looked up here
     * to find the pager index.
     */
    private val mImgPreviewItems by lazy {
        arrayListOf<AssetBean>()
    }
    private val mImgPreviewAdapter by lazy {
        MultiTypeAdapter(mImgPreviewItems)
    }
    private val mAlbumPreviewBinder by lazy {
        // Both callbacks are no-ops; it is kept as a field so album zoom commands and free mode
        // can reset its matrix.
        AlbumPreviewBinder({}, { _, _ -> })
    }
    private val mPopupView by lazy {
        View.inflate(mContext, R.layout.view_playback_speed, null)
    }
    private val mPopup by lazy {
        // Focusable popup of 115 x 81 dp holding the three speed options.
        PopupWindow(mPopupView, dip(115), dip(81), true)
    }
    private var mProduct: ProductBean? = null
    /**
     * Id of the album image shown full-size; -1 means the album grid is shown instead.
     */
    private var mImgId = -1
    /**
     * Panorama scene to load; -1 means loadPanoScene falls back to the product's default scene.
     */
    private var mSceneId = -1
    /**
     * Recorded commands sorted by offsetTime in seconds; playCommands and playInitStatusProduct
     * scan it in order and rely on that sort.
     */
    private lateinit var mCommands: ArrayList<RoomImMsgBean>
    /**
     * Timer period in ms, 1000 / speed: 1.25x gives 800 and 1.5x gives 666 after toLong truncates
     * 666.67.
     */
    private var mDelayTime: Long = DEFAULT_TIMER_MILLIS
    private var mPlaySpeed = 1f
    private var mTimer: Timer? = null
    /**
     * True while the user drags the panorama; recorded look-to commands are then kept in
     * mLastKrLookToMsg but not applied.
     */
    private var isPanoInteractive = false
    /**
     * Id of the embedded video that was playing at the last pause, replayed on resume; an empty
     * string means none.
     */
    internal var mPauseEmbedVideoId = ""
    private var mLastKrLookToMsg = ""
    private var mPromptDelay = 0L
    /**
     * onDestroy uses this reference rather than the synthetic pano_view property.
     */
    private var mPanoView: PanoPreviewView? = null

    override fun getUi(): Int {
        return R.layout.fragment_playback
    }

    override fun getPageName(): String {
        return getString(R.string.playback_name)
    }

    /**
     * Clearing after super discards everything just written, so a recreated fragment starts again
     * from its arguments.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.clear()
    }

    override fun initPresenter() {
        mPresenter = PlaybackPresenter()
        // Connects the presenter to this view so its callbacks land in getPlaybackSuccess,
        // getPlaybackDataSuccess and the error handlers.
        mPresenter.mView = this
    }

    override fun initData() {
        // The !! needs arguments to be set, which newInstance always does; missing keys leave
        // mLive and mPlayback null.
        arguments!!.getSerializable("key_live_info")?.let { mLive = it as LiveBean }
        arguments!!.getSerializable("key_playback_data")
            ?.let { mPlayback = it as PlaybackBean }
        mTimelineId = arguments!!.getInt("key_find_timeline_id", -1)
        mFromPageType = arguments!!.getInt(
            "key_live_playback_from_page_type",
            LivePlaybackFromPageType.TYPE_JOIN_ROOM.type
        )
        mRoomPassword = arguments!!.getString("key_room_password", "")

        // Arguments are kept after reading, so reading them again gives the same values.
    }

    override fun initView() {
        mPanoView = requireView().findViewById(R.id.pano_view)
        // Only the playback-manage page changes these margins, to 15 dp on the seek bar and 23 dp
        // on the total time label.
        if (mFromPageType == LivePlaybackFromPageType.TYPE_PLAYBACK_MANAGE.type) {
            val layoutParams = play_seek_bar?.layoutParams
                    as ConstraintLayout.LayoutParams
            layoutParams.marginEnd = dip(15)
            play_seek_bar?.layoutParams = layoutParams

            val totalTimeParams =
                total_time_text?.layoutParams as ConstraintLayout.LayoutParams
            totalTimeParams.marginEnd = dip(23)
            total_time_text?.layoutParams = totalTimeParams
        }

        // Views and adapters are set up here before initListener attaches listeners and before
        // loadData can deliver content.
        initPlaySpeedView()
        initWebView()
        initAlbumAdapter()
        initImgViewPagerAdapter()
    }

    override fun initListener() {
        // startPlay and stopPlay only toggle this checkbox, so every change of play state passes
        // through this listener.
        play_check?.setOnCheckedChangeListener { button, isChecked ->
            isPlay = !isChecked
            showContentView(true)
            switchMaskView()
            startPlayAndPause()
        }
        mask_view?.onClick {
            showContentView(!content_layout.isShown)
        }
        play_speed_text?.onClick {
            // The -5 dp y offset makes the popup overlap the bottom of the speed label slightly.
            mPopup.showAsDropDown(play_speed_text, 0, -dip(5))
            showContentView(true)
        }

        initWebViewListener()
        initMediaListener()
        initPlaySpeedListener()
    }

    override fun loadData() {
        // Each source page gets its data differently: join-room asks by live id only when the live
        // has a playback, find asks by timeline id, and manage reuses the bean it was given.
        when (mFromPageType) {
            LivePlaybackFromPageType.TYPE_JOIN_ROOM.type -> {
                if (mLive?.hasPlayback == true) {
                    mPresenter.getPlaybackByLiveId(mLive?.id ?: -1, mRoomPassword)
                }
            }
            LivePlaybackFromPageType.TYPE_FIND.type -> {
                if (mTimelineId != -1) {
                    mPresenter.getPlaybackByTimelineId(mTimelineId)
                } else {
                    showFailedMsg(getString(R.string.playback_data_error))
                }
            }
            LivePlaybackFromPageType.TYPE_PLAYBACK_MANAGE.type -> {
                if (mPlayback == null) {
                    showFailedMsg(getString(R.string.playback_data_url_empty))
                } else {
                    // The manage page already has the playback record, so the first network
                    // request is skipped.
                    getPlaybackSuccess(mPlayback!!)
                }
            }
        }
    }

    override fun getPlaybackSuccess(playbackBean: PlaybackBean) {
        this.mPlayback = playbackBean
        // A blank data URL stops the chain here, and the loader is hidden because initDefaultView
        // never runs.
        if (this.mPlayback?.dataUrl.isNullOrBlank()) {
            loading_img?.visibility = View.GONE
            showFailedMsg(getString(R.string.playback_data_url_empty))
        } else {
            mPresenter.getPlaybackData(mPlayback!!.dataUrl)
        }
    }

    override fun getPlaybackDataSuccess(playbackDataBean: PlaybackDataBean) {
        this.mLive = playbackDataBean.liveData

        // sort() uses the products' natural order, and products[0] below becomes the starting
        // product, so the list must not be empty.
        this.mLive!!.products.sort()
        mCommands = playbackDataBean.playbackData.commands
        // sortBy is stable, so commands that share an offsetTime keep their recorded order.
        if (mCommands.size > 1)
            mCommands.sortBy {
                it.offsetTime
            }
        mProduct = this.mLive!!.products[0]
        // Only prepares audio and the panorama; the first product is drawn later, when
        // krpReadyCallback calls updateProductView.
        initDefaultView()
    }

    /**
     * init Default View
     */
    private fun initDefaultView() {
        // The loader stays visible until onPrepared hides it.
        loading_img?.visibility = View.VISIBLE
        pano_view?.initLoad()
        mMediaPlayer.isLooping = false
        if (mPlayback?.audioUrl.isNullOrBlank()) {
            showFailedMsg(getString(R.string.playback_audio_url_empty))
        } else {
            mMediaPlayer.setDataSource(mPlayback!!.audioUrl)
            // Asynchronous preparation; playback starts from the prepared listener set in
            // initMediaListener.
            mMediaPlayer.prepareAsync()
        }
    }

    /**
     * init WebView
     */
    private fun initWebView() {
        // Puts the panorama into view-only mode: hotspots and maps are not clickable and the map
        // button is hidden. Hotspots stop driving embedded video here, and startPlayAndPause and
        // updateFreeMode switch that on again.
        pano_view?.isOnlyShowPano(true)
        pano_view?.setHotSpotClickable(false, false)
        pano_view?.setMapClickable(false, false)
        pano_view?.isShowMapBtn(false)
        pano_view?.isUpdateVideoByHotspot = false
        if (mFromPageType != LivePlaybackFromPageType.TYPE_PLAYBACK_MANAGE.type) {
            // Every page except playback manage leaves room for the status bar above the
            // full-screen panorama.
            pano_view?.setFullScreenTopMargin(QMUIDisplayHelper.getStatusBarHeight(mContext))
        }
    }

    /**
     * init PlaySpeedView
     */
    private fun initPlaySpeedView() {
        play_speed_text?.text = getString(
            R.string.playback_play_speed,
            getString(R.string.playback_speed_1_0)
        )
        // Lets a tap outside the popup dismiss it.
        mPopup.isOutsideTouchable = true
    }

    /**
     * init AlbumAdapter
     */
    private fun initAlbumAdapter() {
        this.mAlbumItems = arrayListOf()
        mAlbumAdapter = MultiTypeAdapter(mAlbumItems)
        mAlbumAdapter.register(AssetBean::class.java, LiveAlbumBinder { _, _ -> })

        // Three vertical columns; with GAP_HANDLING_NONE the grid won't fix gaps itself, which the
        // scroll listener below handles.
        val layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        layoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        album_recycler_view?.run {
            this.layoutManager = layoutManager
            // No item animator, so notifyDataSetChanged in updateProductView redraws without
            // change animations.
            itemAnimator = null
            addItemDecoration(
                StaggeredGridSpacingItemDecoration(
                    this@PlaybackFragment.dip(15), this@PlaybackFragment.dip(15),
                    this@PlaybackFragment.dip(81), this@PlaybackFragment.dip(15), 3
                )
            )
            adapter = mAlbumAdapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // One slot per span, matching the three columns of the layout manager.
                    val first = IntArray(3)
                    layoutManager.findFirstCompletelyVisibleItemPositions(first)

                    // Re-assign spans at the top so the staggered grid closes its gaps
                    if (first[0] == 0) {
                        layoutManager.invalidateSpanAssignments()
                    }
                }
            })
        }
    }

    /**
     * init ImgViewPagerAdapter
     */
    private fun initImgViewPagerAdapter() {
        mImgPreviewAdapter.register(AssetBean::class.java, mAlbumPreviewBinder)
        img_view_pager?.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        // Swiping is off, so only replayed commands change the page through setCurrentItem.
        img_view_pager?.isUserInputEnabled = false
        img_view_pager?.adapter = mImgPreviewAdapter
    }

    /**
     * ========================= WebView Listener ===============================
     */
    private fun initWebViewListener() {
        pano_view?.setOnClickListener {
            showContentView(!content_layout.isShown)
        }
        pano_view?.setListener(object : PanoListener() {
            // Once the panorama engine is ready, the current product is drawn; this is the first
            // updateProductView call after data loads.
            override fun krpReadyCallback() {
                updateProductView()
            }

            override fun hotspotStatusCallback(
                isShow: Boolean, type: Int?, hotspotId: String?, isLoadMsg: Boolean
            ) {
                // In host mode, showing a link, video, text, article or audio hotspot puts up the
                // live_can_freely prompt; other types and free mode show nothing.
                if (isShow) {
                    if (isFreeMode) return
                    when (type) {
                        EnumPanoHotspotType.TYPE_LINK.type,
                        EnumPanoHotspotType.TYPE_VIDEO.type,
                        EnumPanoHotspotType.TYPE_TEXT.type,
                        EnumPanoHotspotType.TYPE_ARTICLE.type,
                        EnumPanoHotspotType.TYPE_AUDIO.type ->
                            pano_view?.showPrompt(getString(R.string.live_can_freely))
                    }
                }
            }

            override fun sceneChangedCallback(
                sceneBean: ProductBean.PanoBean.ScenesBean.GroupsBean.SceneBean,
                isLoadMsg: Boolean
            ) {
                // Remembering the scene lets later switch commands and seeks skip reloading a
                // scene that is already shown.
                mSceneId = sceneBean.id
            }

            override fun textLinkStatusCallback(isShow: Boolean, link: String) {
                if (isShow && !isFreeMode) {
                    pano_view?.showPrompt(getString(R.string.live_can_freely))
                }
            }

            override fun onHotspotImgMaskClickListener() {
                showContentView(!content_layout.isShown)
            }

            override fun onHotspotBlankClickListener() {
                showContentView(!content_layout.isShown)
            }

            override fun krpUserInteractiveCallback() {
                // Only while playing in host mode: marks the user as steering and cancels any
                // pending reset so look-to commands stay paused.
                if (!isFreeMode && isPlay) {
                    isPanoInteractive = true
                    mHandler.removeCallbacks(mKrpanoInteractiveRunnable)
                }
            }

            override fun krpUserDeactiveCallback() {
                if (!isFreeMode && isPlay) {
                    // Restarts the countdown, so isPanoInteractive clears 1000 ms after the last
                    // deactivation.
                    mHandler.removeCallbacks(mKrpanoInteractiveRunnable)
                    mHandler.postDelayed(mKrpanoInteractiveRunnable, KRPANO_VIEW_DEACTIVE_TIME)
                }
            }
        })
    }

    /**
     * ========================= Media Listener ===============================
     */
    private fun initMediaListener() {
        mMediaPlayer.setOnPreparedListener {
            loading_img?.visibility = View.GONE
            // Duration is in ms and is shown as minutes and seconds, e.g. 125000 ms gives 2 and 5.
            total_time_text?.text = getString(
                R.string.time, mMediaPlayer.duration / 1000 / 60,
                mMediaPlayer.duration / 1000 % 60
            )
            // The seek bar works in ms, so its progress can go straight to seekTo.
            play_seek_bar?.max = mMediaPlayer.duration
            play_seek_bar?.progress = 0
            isPrepared = true

            // When the fragment is not visible yet, onSupportVisible starts playback later because
            // isPrepared is now true.
            if (isSupportVisible) {
                startPlay()
            }
        }
        mMediaPlayer.setOnCompletionListener {
            // Checking play_check through stopPlay pauses and cancels the timer; the bar and label
            // are then pinned to the end.
            stopPlay()
            play_seek_bar?.progress = play_seek_bar.max
            play_time_text?.text = total_time_text.text

            // Clears the remembered video so replaying from the end does not resume it.
            mPauseEmbedVideoId = ""
        }
        mMediaPlayer.setOnErrorListener { _, what, extra ->
            showFailedMsg("音频数据获取失败-$what-$extra")
            // Returning true marks the error handled, so MediaPlayer does not go on to call the
            // completion listener.
            true
        }
        mMediaPlayer.setOnSeekCompleteListener {
            loading_img?.visibility = View.GONE
            switchMaskView()
            showContentView(true)

            // After a seek, a playing session restarts audio, replays the commands for the new
            // second and restarts the timer, while a paused one only closes embedded videos.
            if (isPlay) {
                mMediaPlayer.start()
                playCommands(mMediaPlayer.currentPosition / 1000)
                startAndCancelTimer(true)
            } else {
                pano_view?.closeAllEmbedVideo()
            }
        }
        play_seek_bar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Same ms to minutes/seconds split as the total time label.
                play_time_text?.text = getString(R.string.time, progress / 1000 / 60, progress / 1000 % 60)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // Stops auto-hide and the timer, so the timer cannot overwrite the progress while
                // the user drags.
                mHandler.removeCallbacks(mContentRunnable)
                startAndCancelTimer(false)
                isPanoInteractive = false
                mHandler.removeCallbacks(mKrpanoInteractiveRunnable)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seekBar?.run {
                    loading_img?.visibility = View.VISIBLE
                    // Rebuilds state up to the target second before seeking; e.g. progress 65400
                    // ms rebuilds for second 65 and onSeekComplete then carries on from there.
                    playInitStatusProduct(progress / 1000)

                    mMediaPlayer.seekTo(progress)
                }
            }

        })
    }

    /**
     * ========================= PlaySpeedListener ===============================
     */
    private fun initPlaySpeedListener() {
        mPopupView.ly_1?.onClick {
            // Choosing the current speed again does nothing; otherwise the branch moves the
            // checkmark, closes the popup and updates the label.
            if (mPlaySpeed == 1f) return@onClick
            mPlaySpeed = 1f
            mPopupView.img_1?.visibility = View.VISIBLE
            mPopupView.img_1_25?.visibility = View.GONE
            mPopupView.img_1_5?.visibility = View.GONE
            mPopup.dismiss()
            play_speed_text?.text =
                getString(R.string.playback_play_speed, getString(R.string.playback_speed_1_0))

            setSpeedPlay()
        }
        mPopupView.ly_1_25?.onClick {
            if (mPlaySpeed == 1.25f) return@onClick
            mPlaySpeed = 1.25f
            mPopupView.img_1?.visibility = View.GONE
            mPopupView.img_1_25?.visibility = View.VISIBLE
            mPopupView.img_1_5?.visibility = View.GONE
            mPopup.dismiss()
            play_speed_text?.text =
                getString(R.string.playback_play_speed, getString(R.string.playback_speed_1_25))

            setSpeedPlay()
        }
        mPopupView.ly_1_5?.onClick {
            if (mPlaySpeed == 1.5f) return@onClick
            mPlaySpeed = 1.5f
            mPopupView.img_1?.visibility = View.GONE
            mPopupView.img_1_25?.visibility = View.GONE
            mPopupView.img_1_5?.visibility = View.VISIBLE
            mPopup.dismiss()
            play_speed_text?.text =
                getString(R.string.playback_play_speed, getString(R.string.playback_speed_1_5))

            setSpeedPlay()
        }
    }

    /**
     * Applies mPlaySpeed to the player and the timer period.
     */
    private fun setSpeedPlay() {
        // Setting a nonzero speed can start a paused MediaPlayer, which is why the paused branch
        // below calls pause() again.
        mMediaPlayer.playbackParams = mMediaPlayer.playbackParams.apply {
            speed = mPlaySpeed
        }
        mDelayTime = (1000 / mPlaySpeed).toLong()
        if (isPlay) {
            // Restarts the timer so the new mDelayTime takes effect.
            startAndCancelTimer(true)
        } else {
            mMediaPlayer.pause()
        }
    }

    /**
     * ========================= ShowContentView ===============================
     */
    internal fun showContentView(isShow: Boolean) {
        // Any call first cancels the pending auto-hide.
        mHandler.removeCallbacks(mContentRunnable)
        if (isShow) {
            if (!content_layout.isShown) {
                content_layout?.visibility = View.VISIBLE
                (activity as LivePlaybackActivity).showContentView(true)
            }
            // Auto-hide is only scheduled while playing in host mode, so controls stay up when
            // paused or in free mode.
            if (isPlay && !isFreeMode) {
                mHandler.postDelayed(mContentRunnable, CONTENT_HIDE_MILLIS)
            }
        } else {
            // A hide request is ignored while paused or in free mode.
            if (!isPlay || isFreeMode) return
            if (content_layout.isShown) {
                content_layout?.visibility = View.GONE
                (activity as LivePlaybackActivity).showContentView(false)

                // Hiding the controls also closes the speed popup anchored to them.
                if (mPopup.isShowing)
                    mPopup.dismiss()
            }
        }
    }

    /**
     * ========================= MaskView ===============================
     */
    private fun switchMaskView() {
        // The mask, whose tap toggles the controls, covers content only while playing in host mode
        // on a non-panorama or missing product, leaving panorama gestures to the panorama view.
        if (!isFreeMode && isPlay && (mProduct == null || mProduct!!.type != EnumProductType.TYPE_PANO.type)) {
            mask_view?.visibility = View.VISIBLE
            return
        }
        mask_view?.visibility = View.GONE
    }

    /**
     * ========================= Show Img View ===============================
     */
    private fun showImgView(isShow: Boolean = true) {
        // The album container is always shown; true shows the single-image pager, false the grid.
        album_layout?.visibility = View.VISIBLE
        if (isShow) {
            img_view_pager?.visibility = View.VISIBLE
            album_recycler_view?.visibility = View.GONE
        } else {
            img_view_pager?.visibility = View.GONE
            album_recycler_view?.visibility = View.VISIBLE
        }
        System.currentTimeMillis()
    }

    /**
     * ========================= Load Pano Scene ===============================
     */
    private fun loadPanoScene() {
        if (mSceneId == -1) {
            // Resolves -1 to the product's default scene.
            mSceneId = mProduct?.pano.getDefaultSceneId()
        }
        pano_view?.loadScene(mSceneId)
    }

    private fun updateProductView() {
        if (mProduct == null) return
        // Every product change first closes embedded videos and forgets the paused one.
        pano_view?.closeAllEmbedVideo()
        mPauseEmbedVideoId = ""
        switchMaskView()
        // Album products hide the panorama and refill both lists sorted by id; if mImgId is found
        // the pager jumps to it, e.g. ids 7, 3, 9 sort to 3, 7, 9 and mImgId 9 gives index 2. An
        // id that is not found leaves the grid shown.
        if (mProduct!!.type == EnumProductType.TYPE_ALBUM.type) {
            pano_view?.visibility = View.GONE
            showHotspot("")

            mAlbumItems.clear()
            mAlbumItems.addAll(mProduct!!.assets.sortedBy { it.id })
            mAlbumAdapter.notifyDataSetChanged()
            img_album_empty?.visibility = if (mAlbumItems.isEmpty()) View.VISIBLE else View.GONE

            mImgPreviewItems.clear()
            mImgPreviewItems.addAll(mProduct!!.assets.sortedBy { it.id })
            mImgPreviewAdapter.notifyDataSetChanged()
            if (mImgId != -1) {
                var index = 0
                mImgPreviewItems.forEach {
                    if (it.id == mImgId) {
                        // Jumps without animation, because the pager only mirrors recorded state.
                        img_view_pager?.setCurrentItem(index, false)

                        showImgView()
                        return
                    }
                    index++
                }
            }
            showImgView(false)
        } else {
            pano_view?.visibility = View.VISIBLE
            album_layout?.visibility = View.GONE
            pano_view?.setPanoBean(mProduct?.pano)
            loadPanoScene()
        }
    }

    /**
     * ========================= Pano View ===============================
     */
    private fun startPlayAndPause() {
        // Playing: resumes audio, locks free control of the panorama, reopens the video that was
        // playing at pause and applies commands for the current second. Pausing does the reverse:
        // frees the panorama, remembers any playing embedded video and stops its motion.
        if (isPlay) {
            if (!mMediaPlayer.isPlaying)
                mMediaPlayer.start()
            pano_view?.krpSetFreeControlMode(false)
            pano_view?.closeAllEmbedVideo()
            if (!mPauseEmbedVideoId.isBlank()) {
                pano_view?.toggleEmbedVideo(mPauseEmbedVideoId, true)
                mPauseEmbedVideoId = ""
            }

            playCommands(mMediaPlayer.currentPosition / 1000)
        } else {
            if (mMediaPlayer.isPlaying)
                mMediaPlayer.pause()
            pano_view?.krpSetFreeControlMode(true)
            mPauseEmbedVideoId = pano_view?.mEmbedVideoMap?.hasEmbedVideoPlaying() ?: ""
            pano_view?.closeAllEmbedVideo()
            pano_view?.krpSetMoveForce(0f, 0f)
        }
        // Hotspots drive embedded video only while paused, when the viewer explores alone.
        pano_view?.isUpdateVideoByHotspot = !isPlay
        startAndCancelTimer(isPlay)
        // Drops any pending interactive reset whichever way play state changed.
        mHandler.removeCallbacks(mKrpanoInteractiveRunnable)
    }

    private fun startAndCancelTimer(isStart: Boolean) {
        // An existing timer is always cancelled first, and a cancelled Timer cannot be reused, so
        // a new one is built on each start.
        if (mTimer != null) {
            mTimer?.cancel()
            mTimer = null
        }
        if (isStart) {
            mTimer = Timer()
            mTimer?.schedule(object : TimerTask() {
                override fun run() {
                    // Runs on the Timer's own thread; commands reach views through runOnUiThread
                    // in playCommands. The first tick comes one period after scheduling.
                    if (isPlay && isAdded) {
                        play_seek_bar?.progress = mMediaPlayer.currentPosition
                        if (isPlay) {
                            playCommands(mMediaPlayer.currentPosition / 1000)
                        }
                    }
                }
            }, mDelayTime, mDelayTime)
        }
    }

    private fun startPlay() {
        // Unchecking fires play_check's listener, which does the actual start; nothing happens if
        // it is already unchecked.
        if (play_check != null && play_check.isChecked) {
            play_check.isChecked = false
        }
    }

    fun stopPlay() {
        // Mirror of startPlay: checking the box pauses through the listener.
        if (play_check != null && !play_check.isChecked) {
            play_check.isChecked = true
        }
    }

    /**
     * ========================= ImMsg About ===============================
     */
    private fun playCommands(time: Int) {
        // Fires commands whose offsetTime lies in [time, time + 1). E.g. time 12 fires offsets
        // from 12 up to but not including 13, and the loop stops at the first offset above 13,
        // which relies on the sort.
        mCommands.forEach {
            if (it.offsetTime >= time && it.offsetTime < time + 1) {
                activity?.runOnUiThread {
                    checkGroupMsg(it)
                }
            }
            if (it.offsetTime > time + 1) {
                return
            }
        }
    }

    /**
     * Applies a recorded room command (type / action / payload) to the current view
     */
    internal fun checkGroupMsg(messageBean: RoomImMsgBean) {
        // Any bad payload (missing index, non-numeric text, invalid JSON) throws and is caught
        // here, so one broken command does not stop replay.
        try {
            // Commands with a non-blank recipient are skipped.
            if (messageBean.to.isNotBlank()) return

            when (messageBean.type) {
                0 -> {
                    when (messageBean.action) {
                        // switch product, payload[1] is the scene or image id
                        0 -> {
                            // A non-numeric product id throws and the whole command is dropped by
                            // the catch.
                            val productId = messageBean.payload[0].toString().toInt()
                            var sceneId: Int? = -1
                            if (messageBean.payload.size > 1) {
                                sceneId = messageBean.payload[1].toString().toIntOrNull()
                            }

                            // Same product: an album always takes the new image id, while a
                            // panorama reloads only when the scene differs. Otherwise the first
                            // product with that id is switched in; no match leaves everything as
                            // it was.
                            if (mProduct != null && mProduct!!.id == productId) {
                                if (mProduct?.type == EnumProductType.TYPE_ALBUM.type) {
                                    mImgId = sceneId ?: -1
                                    updateProductView()
                                } else if (mSceneId != sceneId) {
                                    mSceneId = sceneId ?: -1
                                    updateProductView()
                                }
                            } else {
                                mLive?.products?.forEach {
                                    if (it.id == productId) {
                                        mProduct = it
                                        if (mProduct?.type == EnumProductType.TYPE_ALBUM.type) {
                                            mImgId = sceneId ?: -1
                                        } else {
                                            mSceneId = sceneId ?: -1
                                        }
                                        updateProductView()
                                        return
                                    }
                                }
                            }
                        }
                        // free mode on / off
                        10 -> {
                            // toBoolean is true only for "true" in any case; anything else turns
                            // free mode off.
                            isFreeMode = messageBean.payload[0].toString().toBoolean()
                            updateFreeMode()
                        }
                        17 ->
                            pano_view?.showHotSpot(
                                null, messageBean.payload[0].toString(),
                                isShowCloseBtn = false
                            )
                    }
                }
                1 -> {
                    when (messageBean.action) {
                        1 -> {
                            // The look-to payload is stored even when not applied, so it stays the
                            // latest one.
                            mLastKrLookToMsg = messageBean.payload[0].toString()
                            if (isPanoInteractive) return
                            pano_view?.callKrpano(mLastKrLookToMsg)
                        }
                        20 -> {
                            // A missing or non-numeric force value falls back to 0.
                            pano_view?.krpSetMoveForce(
                                messageBean.payload[0].toString().toFloatOrNull() ?: 0f,
                                messageBean.payload[1].toString().toFloatOrNull() ?: 0f
                            )
                        }
                        3 ->
                            showPanoMap(true)
                        4 ->
                            showPanoMap(false)
                        5 ->
                            showPanoBigMap(true)
                        6 ->
                            showPanoBigMap(false)
                        7 -> {
                            // Missing rX and rY default to 0, and missing rW and rH default to 1.
                            val msg = JSONObject(messageBean.payload[0].toString())
                            val rX = msg.optDouble("rX", 0.0).toFloat()
                            val rY = msg.optDouble("rY", 0.0).toFloat()
                            val rW = msg.optDouble("rW", 1.0).toFloat()
                            val rH = msg.optDouble("rH", 1.0).toFloat()

                            pano_view?.setMapScale(rX, rY, rW, rH)
                        }
                        8 ->
                            showHotspot(messageBean.payload[0].toString())
                        9 ->
                            showHotspot("")
                        10 ->
                            pano_view?.switchHotspotImg(
                                messageBean.payload[0].toString().toIntOrNull() ?: -1
                            )
                        11 -> {
                            val msg = JSONObject(messageBean.payload[0].toString())
                            val rX = msg.optDouble("rX", 0.0).toFloat()
                            val rY = msg.optDouble("rY", 0.0).toFloat()
                            val rW = msg.optDouble("rW", 1.0).toFloat()
                            val rH = msg.optDouble("rH", 1.0).toFloat()
                            pano_view?.setHotspotImgMatrix(ImgMatrixBean(rX, rY, rW, rH))
                        }
                        16 -> {
                            pano_view?.toNextImageGroup(
                                messageBean.payload[0].toString(), messageBean.payload[1].toString().toInt()
                            )
                        }
                        17 -> {
                            pano_view?.toggleEmbedVideo(
                                messageBean.payload[0].toString(), messageBean.payload[1].toString().toBoolean()
                            )
                        }
                        18 ->
                            pano_view?.showTextGroup(messageBean.payload[0].toString())
                    }
                }
                2 -> {
                    when (messageBean.action) {
                        0 ->
                            showAlbumImg(messageBean.payload[0].toString())
                        1 ->
                            showAlbumImg("")
                        2 -> {
                            val msg = JSONObject(messageBean.payload[0].toString())
                            val rX = msg.optDouble("rX", 0.0).toFloat()
                            val rY = msg.optDouble("rY", 0.0).toFloat()
                            val rW = msg.optDouble("rW", 1.0).toFloat()
                            val rH = msg.optDouble("rH", 1.0).toFloat()
                            val imgMatrix = ImgMatrixBean(rX, rY, rW, rH)
                            mAlbumPreviewBinder.setMatrix(imgMatrix, mContext)
                        }
                        // scroll the album to the given fraction of its height
                        3 -> {
                            // Scrolls by the target fraction of the full scroll range minus the
                            // current offset; e.g. 0.5 of 2000 px with offset 300 scrolls 700 px.
                            val moveDis =
                                ((messageBean.payload[0].toString().toDoubleOrNull() ?: 0.0)
                                    * album_recycler_view.computeVerticalScrollRange()) - album_recycler_view.computeVerticalScrollOffset()
                            album_recycler_view.smoothScrollBy(0, moveDis.toInt())
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updateFreeMode(isShowPrompt: Boolean = true) {
        // Resets video and interaction state whichever way free mode goes.
        switchMaskView()
        pano_view?.isUpdateVideoByHotspot = isFreeMode
        pano_view?.closeAllEmbedVideo()
        mPauseEmbedVideoId = ""
        isPanoInteractive = false
        mHandler.removeCallbacks(mKrpanoInteractiveRunnable)
        // Entering free mode keeps the controls up, resets both image matrices and leaves any
        // full-size album image for the grid.
        if (isFreeMode) {
            showContentView(true)
            if (isShowPrompt) {
                showPrompt(getString(R.string.live_is_free_mode))
            }
            mAlbumPreviewBinder.setMatrix(ImgMatrixBean(), mContext)
            pano_view?.setHotspotImgMatrix(ImgMatrixBean())
            if (mImgId != -1) {
                mImgId = -1
                updateProductView()
            }
        } else if (isShowPrompt) {
            showPrompt(
                getString(
                    R.string.live_is_hosting,
                    (mLive?.presenter ?: "").getRoomUserName(length = 10)
                )
            )
        }
    }

    private fun showPanoMap(isShowMap: Boolean) {
        if (isShowMap) {
            pano_view?.showMap()
        } else {
            pano_view?.hideMap()
        }
    }

    private fun showPanoBigMap(isShowBigMap: Boolean) {
        if (isShowBigMap) {
            pano_view?.showBigMap(true)
        } else {
            pano_view?.hideBigMap(true)
        }
    }

    private fun showHotspot(hotspotId: String = "") {
        // A blank id hides the hotspot; otherwise the hotspot data is looked up from mLive.
        if (hotspotId.isBlank()) {
            pano_view?.hideHotSpot(true)
        } else {
            pano_view?.showHotSpot(
                mLive.getHotspotData(hotspotId),
                isShowCloseBtn = false, isLoadMsg = false
            )
        }
    }

    private fun showAlbumImg(imgUrl: String) {
        // Matches when the command URL contains the asset URL. The image already shown is a no-op,
        // no match changes nothing, and a blank URL returns to the grid.
        if (imgUrl.isNotBlank()) {
            mImgPreviewItems.forEach {
                if (imgUrl.contains(it.url)) {
                    if (mImgId == it.id) {
                        return
                    } else {
                        mImgId = it.id
                    }
                    updateProductView()
                    return
                }
            }
        } else {
            mImgId = -1
            updateProductView()
        }
    }

    /**
     * Show Prompt message
     */
    private fun showPrompt(text: String = "", delayed: Long = DELAY_MILLIS) {
        // A new prompt replaces any pending hide, and an empty text hides the prompt at once.
        mHandler.removeCallbacks(mPromptRunnable)

        if (text.isEmpty()) {
            prompt_text?.visibility = View.GONE
            mPromptDelay = 0
        } else {
            prompt_text?.text = text
            prompt_text?.visibility = View.VISIBLE
            mPromptDelay = delayed
            mHandler.postDelayed(mPromptRunnable, if (delayed > System.currentTimeMillis()) System.currentTimeMillis() else delayed)
        }
    }

    /**
     * init Status Product
     */
    private fun playInitStatusProduct(time: Int) {
        // Second 0 resets everything to the first product in its default scene with nothing
        // overlaid.
        if (time == 0) {
            mProduct = mLive!!.products[0]
            mSceneId = -1
            mImgId = -1
            isFreeMode = false
            pano_view?.hideHotSpot(true)
            pano_view?.hideMap()
            pano_view?.hideBigMap(true)
            showImgView(false)
            updateProductView()
            return
        }
        // Collects commands strictly before the target second, then reverses them so the newest
        // comes first.
        val statusList = arrayListOf<RoomImMsgBean>()
        for (command in mCommands) {
            if (command.offsetTime >= time) break
            statusList.add(command)
        }
        statusList.reverse()

        // commands from the newest one back to the last product switch
        val imgList = arrayListOf<RoomImMsgBean>()
        // Keeps commands from the newest back to and including the last product switch. E.g.
        // switches at 5 s and 40 s, a look-to at 20 s and a seek to 45: statusList is 40, 20, 5
        // and imgList is 40 only.
        for (command in statusList) {
            imgList.add(command)

            if (command.type == 0 && command.action == 0) {
                break
            }
        }
        // Free mode comes from the whole history, not just the commands since the last switch.
        isFreeMode = statusList.isFreeMode()
        updateFreeMode(false)

        val ids = imgList.getProductId()
        // Without a product switch before the target second, nothing more is restored. Otherwise
        // ids holds the product id and then the scene id.
        if (ids.isNullOrEmpty()) return
        val productId = ids[0]
        val sceneId = ids[1]
        mLive?.products?.find { it.id == productId }?.let {
            // The product is reloaded only when product or scene differs from what is shown.
            if (mProduct == null || mProduct!!.id != productId || mSceneId != sceneId) {
                mProduct = it
                mImgId = -1
                mSceneId = sceneId
                updateProductView()
            }
        }
        if (mProduct != null && mProduct!!.type == EnumProductType.TYPE_PANO.type) {
            val lookToMsg = imgList.getKrpanoLookto()
            if (lookToMsg.isNotBlank()) {
                mLastKrLookToMsg = lookToMsg
                pano_view?.callKrpano(lookToMsg)
            }
            showPanoMap(statusList.isShowMap())
            showPanoBigMap(imgList.isShowBigMap())

            val link = imgList.getTextGroupLink()
            val hotspotId = imgList.getHotspotId()
            val hotspotIndex = imgList.getHotspotImgIndex()
            // A hotspot takes precedence over a text-group link; with neither, any open hotspot is
            // hidden.
            if (hotspotId.isBlank() && link.isBlank()) {
                showHotspot("")
            } else {
                if (hotspotId.isNotBlank()) {
                    showHotspot(hotspotId)
                    if (hotspotIndex != null) {
                        pano_view?.switchHotspotImg(hotspotIndex)
                    }
                } else if (link.isNotBlank()) {
                    pano_view?.showHotSpot(null, link, isShowCloseBtn = false)
                }
            }

            // Replays the pano commands since the last product switch in recorded order
            Thread(Runnable {
                // asReversed gives oldest-first order, and each type-1 command is posted to the UI
                // thread from this background thread.
                imgList.asReversed().forEach {
                    if (it.type == 1) {
                        activity?.runOnUiThread { checkGroupMsg(it) }
                    }
                }
            }).start()
        } else {
            // Album products restore the image from the commands since the last switch.
            showAlbumImg(imgList.getImgUrl())
        }
    }

    /**
     * Runnable
     */
    private val mContentRunnable by lazy { Runnable { showContentView(false) } }

    private val mPromptRunnable by lazy { Runnable { showPrompt("") } }

    private val mKrpanoInteractiveRunnable by lazy { Runnable { isPanoInteractive = false } }

    override fun showLoading() {
        (activity as LivePlaybackActivity).showLoading()
    }

    override fun hideLoading() {
        return (activity as LivePlaybackActivity).hideLoading()
    }

    /**
     * Manage page shows a dialog and closes the activity when it is dismissed. Join-room and find
     * switch the activity back to its live page instead, and failedMsg is not shown there.
     */
    override fun showFailedMsg(failedMsg: String) {
        if (mFromPageType == LivePlaybackFromPageType.TYPE_PLAYBACK_MANAGE.type) {
            mContext.showOneActionDialog(failedMsg) {
                activity?.finish()
            }
        } else if (mFromPageType == LivePlaybackFromPageType.TYPE_JOIN_ROOM.type || mFromPageType == LivePlaybackFromPageType.TYPE_FIND.type) {
            (activity as LivePlaybackActivity).startLivePage()
            (activity as LivePlaybackActivity).updateSwitchView(true, false)
        }
    }

    override fun errorHandling() {
        showFailedMsg(getString(R.string.playback_data_error))
    }

    override fun noNetHandling() {
        showFailedMsg(getString(R.string.text_net_work_error))
    }

    /**
     * Status bar icons are light on the manage page and dark elsewhere; playback resumes only once
     * the audio is prepared.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        if (mFromPageType == LivePlaybackFromPageType.TYPE_PLAYBACK_MANAGE.type) {
            QMUIStatusBarHelper.setStatusBarLightMode(activity)
        } else {
            QMUIStatusBarHelper.setStatusBarDarkMode(activity)
        }

        pano_view?.onResume()
        if (isPrepared) {
            startPlay()
        }
    }

    /**
     * Pauses the panorama and playback whenever the fragment leaves view.
     */
    override fun onSupportInvisible() {
        super.onSupportInvisible()
        pano_view?.onPause()
        stopPlay()
    }

    /**
     * Closes videos and the panorama through the saved reference, stops and releases the player,
     * and clears every posted runnable and the timer before super.
     */
    override fun onDestroy() {
        mPanoView?.closeAllEmbedVideo()
        mPanoView?.onDestroy()
        if (mMediaPlayer.isPlaying) {
            mMediaPlayer.stop()
        }
        mMediaPlayer.release()
        mHandler.removeCallbacks(mPromptRunnable)
        mHandler.removeCallbacks(mContentRunnable)
        mHandler.removeCallbacks(mKrpanoInteractiveRunnable)
        startAndCancelTimer(false)

        super.onDestroy()
    }

}
