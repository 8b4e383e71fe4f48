/*
 * Hosts a panorama web view and layers its overlay UI on top: scene and group tab lists, a
 * text-group tab list, a small and a full-screen sand map with clickable points and a heading
 * arrow, a hotspot panel (web page, text, image pager, native or iframe video, looping audio), a
 * timed prompt and a joystick knob. Events from the panorama arrive through the PanoView callback
 * object, update local state such as view angles, the embedded-video map and the embedded-image
 * position, and are then forwarded to the IPanoListener given to setListener. Public methods work
 * the other way and drive the panorama or toggle overlays. mOperationMode, mShowMode,
 * isOnlyShowPano and the clickable flags are shared by touch, click and button-visibility logic.
 * setPanoBean has to run before loadScene or a hotspot click can find scene data, and onDestroy
 * releases the player, the web views and pending handler work.
 */
package com.talbemex.android.widget

import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.widget.ViewPager2
import cn.jzvd.JZUtils
import cn.jzvd.JzvdStd
import com.drakeet.multitype.MultiTypeAdapter
import com.google.android.material.tabs.TabLayout
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.load
import com.talbemex.android.baselib.widget.DragImageView
import com.talbemex.android.baselib.widget.PanoView
import com.talbemex.android.baselib.widget.ZoomView
import com.talbemex.android.baselib.widget.tool.HorizontalSpacingItemDecoration
import com.talbemex.android.bean.HotspotBean
import com.talbemex.android.bean.ImgMatrixBean
import com.talbemex.android.bean.ProductBean.PanoBean
import com.talbemex.android.bean.ProductBean.PanoBean.ScenesBean
import com.talbemex.android.enums.EnumPanoHotspotType
import com.talbemex.android.enums.PanoOperationMode
import com.talbemex.android.enums.PanoViewMode
import com.talbemex.android.ext.addCurrentPoint
import com.talbemex.android.ext.addPoint
import com.talbemex.android.ext.getDefaultScene
import com.talbemex.android.ext.getDefaultSceneId
import com.talbemex.android.ext.getHotspotData
import com.talbemex.android.ext.getSceneListTabTextView
import com.talbemex.android.ext.hasEmbedVideoPlaying
import com.talbemex.android.util.HtmlUtil
import com.talbemex.android.widget.adapter.HotspotImgBinder
import com.talbemex.android.widget.adapter.PanoSceneBinder
import com.talbemex.android.widget.js.JsPanoVideoCallback
import com.talbemex.android.widget.listener.IPanoListener
import com.talbemex.android.widget.listener.PanoListener
import com.qmuiteam.qmui.kotlin.onClick
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.WebViewClient
import java.text.DecimalFormat
import kotlinx.android.synthetic.main.widget_pano_preview.view.*
import org.jetbrains.anko.dip

/**
 * Custom FrameLayout whose first child is the inflated layout and whose last two children are the
 * joystick images, so the joystick draws above the panorama.
 */
class PanoPreviewView : FrameLayout {

    companion object {
        /**
         * Used twice: as the delay of the trailing view-change report and as the minimum gap
         * between immediate reports in krpViewChangeCallback.
         */
        const val VIEW_DELAY_MILLIS = 500L
        /**
         * In SHAKE_MODE the knob appears this long after a touch down; releasing sooner cancels
         * it.
         */
        const val OPERATION_SHAKE_DELAY_MILLIS = 200L
        /**
         * In MIX_MODE a press must be held this long before the joystick takes over from normal
         * dragging.
         */
        const val OPERATION_MIX_DELAY_MILLIS = 1000L
        /**
         * Default time a prompt text stays visible before mPromptRunnable hides it.
         */
        const val PROMPT_DELAY_MILLIS = 5000L
    }

    /**
     * Inflated with a null root, so the layout's own root params are ignored and the constructors
     * add it with MATCH_PARENT. The unqualified synthetic ids used in this class (scene_tab,
     * hotspot_web, …) are looked up in this view's hierarchy, so they only resolve once mView has
     * been added.
     */
    internal val mView by lazy { LayoutInflater.from(context).inflate(R.layout.widget_pano_preview, null) }

    //地图角度指示标
    private lateinit var mSmallMapAngleView: ImageView
    /**
     * Two arrow views exist because a single View can have only one parent; the small map and the
     * big map each hold their own, and both are rotated together on every view change.
     */
    private lateinit var mBigMapAngleView: ImageView
    /**
     * Both map image views are reused for every scene; addPoints removes all children from the
     * point layouts before adding them again.
     */
    private val mMapImgView by lazy { ImageView(context) }
    private val mBigMapImgView by lazy { ImageView(context) }

    //模式控制图标
    internal val mOperationCenterImg by lazy { DragImageView(context) }
    /**
     * mOperationImg is the knob that follows the finger, while mOperationCenterImg holds the
     * touch-down point; the joystick speed is the distance between their currentX/currentY values.
     */
    internal val mOperationImg by lazy { DragImageView(context) }

    //屏幕宽度与高度
    private val mScreenWidth by lazy {
        val wm = context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(metrics)
        metrics.widthPixels
    }
    private val mScreenHeight by lazy {
        val wm = context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(metrics)
        metrics.heightPixels
    }

    //视角改变数据回传
    var mHlookat = 0f
    var mVlookat = 0f
    var mFov = 0f
    /**
     * Time of the last view change forwarded to the listener, used to throttle forwarding to one
     * per VIEW_DELAY_MILLIS.
     */
    var mViewTime = 0L

    //地图角度值
    private var mMapAngle = 0f

    //移动速率值
    var mHSpeed = 0f
    var mVSpeed = 0f

    //是否是第一次打开场景列表
    private var isFirst = true

    //地图区域是否可以点击
    internal var isMapClickable = true
    private var isMapCloseClickable = true

    //热点区域是否可以点击
    internal var isHotSpotClickable = true
    private var isHotSpotCloseClickable = true

    //模式控制
    private var mShowMode = PanoViewMode.MODE_DEFAULT
    /**
     * Held as the enum's toString() value, and every comparison in this class uses toString() as
     * well, so setOperationMode must receive strings in that form.
     */
    internal var mOperationMode = PanoOperationMode.DRAG_MODE.toString()

    //热点状态
    var mTextGroupLink = ""

    /**
     * In MODE_LIVE, false hides both the scene button and the text-group button.
     */
    var isControlSwitchBtn = true

    //场景数据
    private var mPanoBean: PanoBean? = null
    /**
     * Scene last loaded through loadXml with a non-blank xml, or the default scene after
     * setPanoBean; text-group checks and tabs read from it.
     */
    private var mShowScene: ScenesBean.GroupsBean.SceneBean? = null
    /**
     * Backing list of mSceneAdapter; it is cleared and refilled in place when a group tab is
     * selected, so the adapter keeps the same list instance.
     */
    private lateinit var mSceneItems: ArrayList<ScenesBean.GroupsBean.SceneBean>
    internal lateinit var mSceneAdapter: MultiTypeAdapter
    private val mSceneBinder by lazy { SceneBinderProvider(this)() }

    //热点Id
    var mTextGroupId = ""

    //当前Embed视频Id
    private var mEmbedVideoIdByStop = ""
    /**
     * Embedded video id to playing status, filled from krpEmbedVideoToggleCallback and cleared on
     * every scene load.
     */
    val mEmbedVideoMap by lazy { hashMapOf<String, Boolean>() }

    //Embed视频轮播开关
    var isUpdateVideoByHotspot = true

    //Embed图片轮播参数
    var mEmbedImgId = ""
    var mEmbedImgIndex = 0

    //图片热点数据及Matrix
    internal val mHotspotImgItems by lazy { arrayListOf<HotspotBean.ImgTextBean>() }
    internal val mHotspotImgAdapter by lazy { MultiTypeAdapter(mHotspotImgItems) }
    /**
     * Page last seen by onPageSelected; the image matrix is reset only when the selected page
     * differs from it.
     */
    internal var mHotspotImgLastPosition = 0
    private val mHotspotImgBinder by lazy { PanoPreviewViewHotspotImgBinder2(this)() }

    //热点音频
    private val mMediaPlayer by lazy { MediaPlayer() }

    //提示界面Handler
    private val mHandler by lazy { Handler() }
    /**
     * Hides the prompt; showPrompt cancels it before posting it again.
     */
    private val mPromptRunnable by lazy {
        Runnable {
            pano_prompt_text?.visibility = View.GONE
        }
    }

    //队列进行视角变化回调
    private val mViewChangeRunnable by lazy {
        // Trailing report: posted again on each view change and run VIEW_DELAY_MILLIS after the
        // last one, so the final resting angle reaches the listener even when the throttle dropped
        // it. It is skipped in SHAKE_MODE and while the center image is shown.
        Runnable {
            if (mOperationMode != PanoOperationMode.SHAKE_MODE.toString() && !mOperationCenterImg.isShown) {
                val mTime = System.currentTimeMillis()
                mViewTime = mTime
                mListener?.krpViewChangeCallback(mHlookat, mVlookat, mFov)
            }
        }
    }

    //PANO模式正在进入模式控制标识
    private val mOperationRunnable by lazy {
        // Runs when a press has been held long enough (see the delay constants); ACTION_UP removes
        // it, so a short press never reaches this code.
        Runnable {  //模式控制
            when (mOperationMode) {
                PanoOperationMode.SHAKE_MODE.toString() -> {
                    mOperationImg.visibility = View.VISIBLE
                }
                // In MIX_MODE the panorama stops taking drag input so the finger steers through
                // the knob; ACTION_UP restores user control.
                PanoOperationMode.MIX_MODE.toString() -> {
                    mListener?.mixOperationPromptCallback("已开启摇杆模式")
                    mView.pano_view?.krpSetUserControl(false)
                    mListener?.krpSetUserControlCallback(false)
                    mOperationImg.visibility = View.VISIBLE
                }
            }
        }
    }

    //PANO界面状态监听
    internal var mListener: IPanoListener? = null

    //PANO界面是否只显示720图
    private var isOnlyShowPano = false

    /**
     * addView must come before initView and initListener because they reach child views through
     * synthetic ids that resolve inside this view's hierarchy.
     */
    constructor(context: Context) : super(context) {
        addView(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        initView()
        initListener()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        addView(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        initView()
        initListener()
    }

    //初始化View
    private fun initView() {
        // Scene list and map arrows are built before hideMap and hideBigMap; mListener is still
        // null here, so those calls send no status callbacks.
        initSceneListView()
        initMapView()
        initHotspotImgView()

        //PANO模式视图配置
        hideMap()
        hideBigMap()
        hotspot_video_web?.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))

        //控制模式视图附加
        mOperationCenterImg.setImageResource(R.mipmap.ic_pano_control_center_point)
        mOperationImg.setImageResource(R.mipmap.ic_pano_control)
        mOperationCenterImg.visibility = View.GONE
        mOperationImg.visibility = View.GONE
        // Added after mView, so both joystick images sit above the panorama in drawing order; they
        // start GONE.
        addView(mOperationCenterImg)
        addView(mOperationImg)
    }

    //初始化场景列表View
    private fun initSceneListView() {
        mSceneItems = arrayListOf()
        mSceneAdapter = MultiTypeAdapter(mSceneItems)
        // The single binder renders every SceneBean; its mSelectedId marks the active scene.
        mSceneAdapter.register(ScenesBean.GroupsBean.SceneBean::class.java, mSceneBinder)

        val mLayoutManager = LinearLayoutManager(context)
        mLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        scene_recycler_view?.layoutManager = mLayoutManager
        // 10dp horizontal gap between scene thumbnails.
        scene_recycler_view?.addItemDecoration(HorizontalSpacingItemDecoration(context.dip(10)))
        scene_recycler_view?.adapter = mSceneAdapter
    }

    //初始化地图View
    private fun initMapView() {
        mSmallMapAngleView = ImageView(context)
        mSmallMapAngleView.setImageResource(R.mipmap.ic_pano_map_current)
        // Rotation uses this pivot (25dp, 38dp) inside the arrow image instead of the view center,
        // and the same values are set on the big map arrow.
        mSmallMapAngleView.pivotX = context.dip(25).toFloat()
        mSmallMapAngleView.pivotY = context.dip(38).toFloat()
        mBigMapAngleView = ImageView(context)
        mBigMapAngleView.setImageResource(R.mipmap.ic_pano_map_current)
        mBigMapAngleView.pivotX = context.dip(25).toFloat()
        mBigMapAngleView.pivotY = context.dip(38).toFloat()
    }

    //初始化图片热点View
    private fun initHotspotImgView() {
        mHotspotImgAdapter.register(HotspotBean.ImgTextBean::class.java, mHotspotImgBinder)
        hotspot_img_view_pager?.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        hotspot_img_view_pager?.adapter = mHotspotImgAdapter
        hotspot_img_view_pager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Updates the page label with a 1-based index, e.g. position 2 of 5 items gives
            // arguments 3 and 5, and resets the zoom matrix only when the page actually changed.
            override fun onPageSelected(position: Int) {
                hotspot_img_index_text?.text = context.getString(R.string.pano_preview_hotspot_img_index, position + 1, mHotspotImgItems.size)
                if (mHotspotImgLastPosition != position) {
                    mHotspotImgLastPosition = position
                    setHotspotImgMatrix()
                }
            }
        })
    }

    //初始化相关监听
    private fun initListener() {
        //初始化WEB相关监听
        initWebViewListener()
        //初始化场景相关监听
        initSceneListener()
        //初始化文本组相关监听
        initTextGroupListener()
        //初始化地图相关监听
        initMapListener()
        //初始化热点监听
        initHotspotListener()
    }

    //初始化WEB相关监听
    private fun initWebViewListener() {
        // Bridge from the panorama page: each event updates local state where needed, then goes to
        // mListener.
        mView.pano_view?.callback = object : PanoView.OnJsCallback {
            override fun krpReadyCallback() {
                mListener?.krpReadyCallback()
            }

            // Angles and arrow rotation are updated in every mode. Outside SHAKE_MODE reports are
            // both throttled and trailed. Example with mViewTime long past: calls at 0, 100, 300
            // and 700 ms forward at 0 and 700 only, then the runnable posted at 700 fires at 1200
            // and forwards the latest stored angles.
            override fun krpViewChangeCallback(hlookat: Float, vlookat: Float, fov: Float) {
                mHlookat = hlookat
                mVlookat = vlookat
                mFov = fov
                //地图指示标角度变更
                mSmallMapAngleView.rotation = mMapAngle + hlookat
                mBigMapAngleView.rotation = mMapAngle + hlookat

                // In SHAKE_MODE the joystick moves the view, so nothing is forwarded here;
                // ACTION_UP posts one report once the knob is released.
                if (mOperationMode == PanoOperationMode.SHAKE_MODE.toString()) {
                    return
                }
                //队列进行视角变化回调
                mHandler.removeCallbacks(mViewChangeRunnable)
                mHandler.postDelayed(mViewChangeRunnable, VIEW_DELAY_MILLIS)


                //限制大于0.5S才产生回调
                val mTime = System.currentTimeMillis()
                if (mTime - mViewTime >= VIEW_DELAY_MILLIS && !mOperationCenterImg.isShown) {
                    mViewTime = mTime
                    mListener?.krpViewChangeCallback(hlookat, vlookat, fov)
                }
            }

            override fun krpSendCommandCallback(command: String) {
                mListener?.krpSendCommandCallback(command)
            }

            // The listener hears every hotspot click, but the panel opens only when the view is
            // not pano-only and hotspots are clickable.
            override fun krpHotspotClickCallback(hotspotId: String) {
                mListener?.krpHotspotClickCallback()
                if (!isOnlyShowPano && isHotSpotClickable) {
                    showHotSpot(mPanoBean.getHotspotData(hotspotId))
                }
            }

            // Text links reuse the hotspot click callback and open the link in the hotspot web
            // panel.
            override fun krpTextLinkClickCallback(link: String) {
                mListener?.krpHotspotClickCallback()
                if (!isOnlyShowPano && isHotSpotClickable) {
                    showHotSpot(null, link)
                }
            }

            override fun krpImageGroupChangeCallback(hotspotId: String, index: Int) {
                mEmbedImgId = hotspotId
                mEmbedImgIndex = index
                mListener?.krpImageGroupChangeCallback(hotspotId, index)
            }

            override fun krpSceneLoadedCallback() {

            }

            // When a video starts and another id is reported as playing, that other video is
            // stopped first, unless isUpdateVideoByHotspot is false. The new status is stored
            // afterwards, so the stop call cannot pick the starting video.
            override fun krpEmbedVideoToggleCallback(hotspotId: String, status: Boolean) {
                //切换视频终止正在播放的Embed视频
                val tempId = mEmbedVideoMap.hasEmbedVideoPlaying()
                if (status && tempId.isNotBlank() && tempId != hotspotId && isUpdateVideoByHotspot) {
                    toggleEmbedVideo(tempId, false)
                }
                mEmbedVideoMap[hotspotId] = status

                mListener?.krpEmbedVideoToggleCallback(hotspotId, status)
            }

            override fun krpUserInteractiveCallback() {
                mListener?.krpUserInteractiveCallback()
            }

            override fun krpUserDeactiveCallback() {
                mListener?.krpUserDeactiveCallback()
            }

        }

        // Touch handling drives the joystick; it returns false, so the panorama still gets every
        // event for its own dragging.
        mView.pano_view?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Both joystick modes record the touch-down point on both images and
                        // schedule mOperationRunnable, only with different delays.
                        if (mOperationMode == PanoOperationMode.SHAKE_MODE.toString()) {
                            mOperationCenterImg.currentX = event.x
                            mOperationCenterImg.currentY = event.y
                            mOperationImg.currentX = event.x
                            mOperationImg.currentY = event.y
                            //进行长按事件处理
                            mHandler.postDelayed(mOperationRunnable, OPERATION_SHAKE_DELAY_MILLIS)
                        } else if (mOperationMode == PanoOperationMode.MIX_MODE.toString()) {
                            mOperationCenterImg.currentX = event.x
                            mOperationCenterImg.currentY = event.y
                            mOperationImg.currentX = event.x
                            mOperationImg.currentY = event.y
                            //进行长按事件处理,认为1S为长按
                            mHandler.postDelayed(mOperationRunnable, OPERATION_MIX_DELAY_MILLIS)
                        }
                    }
                    // Moves only while the knob is visible, i.e. after the long-press delay
                    // passed.
                    MotionEvent.ACTION_MOVE -> {
                        //控制
                        if (mOperationImg.isShown) {
                            mOperationImg.currentX = event.x
                            mOperationImg.currentY = event.y
                            mOperationImg.invalidate()
                            // Offsets are divided by half the screen width for both axes, clamped
                            // to [-1, 1] and formatted to one decimal. Example: width 1080, finger
                            // 270px right gives 270/540 = 0.5; 800px gives 1.48, clamped to 1.
                            // Rounding to tenths means small moves often yield the same pair,
                            // which setMoveForce then skips.
                            val hSpeedOrg = mOperationImg.currentX - mOperationCenterImg.currentX
                            val vSpeedOrg = mOperationImg.currentY - mOperationCenterImg.currentY
                            val defWidth = mScreenWidth / 2f
                            val hSpeed = DecimalFormat("0.0").format(if (hSpeedOrg / defWidth > 1) 1f else if (hSpeedOrg / defWidth < -1) -1f else hSpeedOrg / defWidth).toFloatOrNull()
                                    ?: 0f
                            val vSpeed = DecimalFormat("0.0").format(if (vSpeedOrg / defWidth > 1) 1f else if (vSpeedOrg / defWidth < -1) -1f else vSpeedOrg / defWidth).toFloatOrNull()
                                    ?: 0f
                            setMoveForce(hSpeed, vSpeed)
                        }
                    }
                    MotionEvent.ACTION_UP -> {
                        // A press shorter than 200 ms counts as a tap and fires this view's own
                        // click listener.
                        if (event.eventTime - event.downTime < 200) {
                            callOnClick()
                        }

                        // On release in a joystick mode the pending long press is cancelled. If
                        // the joystick was active, movement is zeroed, the images hidden, MIX_MODE
                        // hands drag control back, and one view report is posted.
                        if (mOperationMode == PanoOperationMode.SHAKE_MODE.toString() || mOperationMode == PanoOperationMode.MIX_MODE.toString()) {
                            mHandler.removeCallbacks(mOperationRunnable)
                            if (mOperationImg.isShown || mOperationCenterImg.isShown) {
                                setMoveForce(0f, 0f)
                                mOperationCenterImg.visibility = View.GONE
                                mOperationImg.visibility = View.GONE
                                if (mOperationMode == PanoOperationMode.MIX_MODE.toString()) {
                                    mListener?.mixOperationPromptCallback("已退出摇杆模式")
                                    mView.pano_view?.krpSetUserControl(true)
                                    mListener?.krpSetUserControlCallback(true)
                                }
                                //回调一次角度变化
                                mHandler.post(mViewChangeRunnable)
                            }
                        }
                    }
                }
                return false
            }
        })

        mView.pano_view?.webViewClient = object : WebViewClient() {}
    }

    //场景监听内容
    private fun initSceneListener() {
        //打开/关闭场景列表
        scene_layout?.onClick { showSceneListView(!scene_list_layout.isShown) }
        //点击空白处关闭列表
        scene_list_layout?.onClick { showSceneListView(false) }
        //解决点击事件穿透问题
        scene_content_layout?.onClick { }
        //相关滚动条事件
        scene_tab?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // Rebuilds the group tabs for the chosen scene category. Adding the first tab to an
            // empty TabLayout selects it, which triggers the group listener below and fills the
            // scene list. The group row is hidden when there is one group or none.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    // The list index is the tab position because updateThumbListView adds one tab
                    // per scene category in list order.
                    mPanoBean?.scenes?.get(tab.position)?.let {
                        group_tab?.removeAllTabs()
                        for (group in it.groups) {
                            group_tab.newTab().apply {
                                customView = context.getSceneListTabTextView(group.name)
                                group_tab?.addTab(this)
                            }
                        }
                    }
                }

                //判断是否需要两级列表切换
                if (group_tab?.tabCount!! <= 1) {
                    group_divider?.visibility = View.GONE
                    group_tab?.visibility = View.GONE
                } else {
                    group_divider?.visibility = View.VISIBLE
                    group_tab?.visibility = View.VISIBLE
                }

                //刷新场景切换按钮状态
                isShowSceneBtn(true)
            }

        })
        //相关滚动条事件
        group_tab?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // Replaces the thumbnails with the scenes of the chosen group inside the category
            // currently selected in scene_tab.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    mPanoBean?.scenes?.get(scene_tab.selectedTabPosition)?.groups?.get(tab.position)?.let {
                        mSceneItems.clear()
                        mSceneItems.addAll(it.scenes)
                        mSceneAdapter.notifyDataSetChanged()
                    }
                }

                //刷新场景切换按钮状态
                isShowSceneBtn(true)
            }

        })
    }

    //文本组相关监听
    private fun initTextGroupListener() {
        //打开/关闭文本组列表
        text_group_layout?.onClick { showTextGroupView(!text_group_list_layout.isShown) }
        //点击空白处关闭列表
        text_group_list_layout?.onClick { showTextGroupView(false) }
        //解决点击事件穿透问题
        text_group_content_layout?.onClick { }
        //相关滚动条事件
        text_group_tab?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // Tab tags hold "" for the all tab and a group id otherwise. showTextGroup selects
            // tabs itself, and its same-id check stops that selection from looping back here.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    showTextGroup(it.tag.toString())
                }
            }

        })
    }

    //地图相关监听
    private fun initMapListener() {
        //打开/关闭地图
        map_content_layout?.onClick {
            // A click toggles between showMap and hideMap, both of which report the new state to
            // the listener.
            if (isMapClickable) {
                if (isShowMap()) {
                    hideMap()
                } else {
                    showMap()
                }
            }
        }
        //展示大地图界面
        full_screen_text?.onClick {
            if (isMapClickable) {
                showBigMap()
            }
        }
        //关闭大地图界面
        map_close_img?.onClick {
            if (isMapCloseClickable) {
                hideBigMap()
            }
        }
        //解决点击事件穿透问题
        big_map_layout?.onClick { }
        mask_layout?.onClick { }
        //大地图拖拽
        mView.big_point_layout?.setListener(object : ZoomView.OnCallback {
            // Viewport values are fractions of the big map. NaN or values outside [0, 1) fall back
            // to the full view: x and y become 0, width and height become 1. Example: rw 1.2
            // becomes 1 and rx 1.0 becomes 0.
            override fun onViewChanged(rx: Float, ry: Float, rw: Float, rh: Float) {
                mListener?.bigMapChangedCallback(
                    if (rx.isNaN() || rx >= 1 || rx < 0) 0f else rx,
                    if (ry.isNaN() || ry >= 1 || ry < 0) 0f else ry,
                    if (rw.isNaN() || rw >= 1 || rw < 0) 1f else rw,
                    if (rh.isNaN() || rh >= 1 || rh < 0) 1f else rh
                )
            }

        })
    }

    //热点相关监听
    private fun initHotspotListener() {
        //关闭热点界面
        hotspot_close_img?.onClick {
            // The close button has its own flag, so it can stay usable while blank-area closing is
            // off.
            if (isHotSpotCloseClickable) {
                hideHotSpot()
            }
        }

        //音频热点事件
        hotspot_audio_check?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // The checkbox is the single switch for hotspot audio: toggling it starts or
                // pauses the shared player and reports the new state.
                mMediaPlayer.start()
            } else {
                mMediaPlayer.pause()
            }

            mListener?.hotspotAudioStatusCallback(isChecked)
        }
        hotspot_audio_check?.onClick { }
        // Playback begins once async preparation ends, and only when the checkbox is visible and
        // checked, so a hotspot opened with isPlayAudio false stays silent until the user checks
        // it.
        mMediaPlayer.setOnPreparedListener { mp ->
            if (hotspot_audio_check.isShown && hotspot_audio_check.isChecked) {
                mMediaPlayer.start()
            }
        }

        //空白处关闭热点界面
        hotspot_layout?.onClick {
            // The blank-click callback goes to the listener even when closing is disabled.
            if (isHotSpotClickable) {
                hideHotSpot()
            }
            mListener?.onHotspotBlankClickListener()
        }

        // Exposes an object named "videolistener" to the page in hotspot_video_web; its closeVideo
        // acts like a blank-area click. onDestroy removes the same name.
        hotspot_video_web?.addJavascriptInterface(JsPanoVideoCallback(object : JsPanoVideoCallback.Callback {
            override fun closeVideo() {
                if (isHotSpotClickable) {
                    hideHotSpot()
                }
                mListener?.onHotspotBlankClickListener()
            }

        }), "videolistener")
    }

    /**
     * 产品片主动初始化加载
     */
    fun initLoad() {
        //初始化
        mView.pano_view?.initLoad()
    }

    /**
     * 设置PANO界面画面监听
     */
    fun setListener(viewListener: PanoListener) {
        // Stored as IPanoListener, which is the only type the rest of the class calls.
        mListener = viewListener
    }

    /**
     * 设置PANO界面数据
     */
    fun setPanoBean(panoBean: PanoBean?) {
        // Replaces the data and rebuilds the scene tabs but loads no scene; a later loadScene or
        // loadXml shows one. A null or blank logoUrl falls back to the bundled logo.
        mPanoBean = panoBean

        if (mPanoBean?.logoUrl == null || mPanoBean?.logoUrl?.isBlank() == true) {
            mView.logo_img?.setImageResource(R.mipmap.ic_720yun_logo)
        } else {
            mView.logo_img?.load(mPanoBean!!.logoUrl, false)
        }
        mView.nickname_text?.text = mPanoBean?.author
        //获取默认场景
        mShowScene = mPanoBean.getDefaultScene()
        //初始化选择场景列表
        updateThumbListView()
    }

    //更新场景切换列表
    private fun updateThumbListView() {
        // The first addTab selects tab 0, cascading through both tab listeners into the scene
        // list. mSelectedId is set after that refresh, so the highlight appears on the next
        // adapter refresh, such as the one posted on the first opening of the list.
        scene_tab?.removeAllTabs()
        mPanoBean?.scenes?.let {
            for (scene in it) {
                scene_tab.newTab().apply {
                    customView = context.getSceneListTabTextView(scene.name)
                    scene_tab?.addTab(this)
                }
            }
        }
        mSceneBinder.mSelectedId = mPanoBean.getDefaultSceneId()

        //判断是否需要两级列表切换
        if (scene_tab.tabCount <= 1) {
            // A single scene category needs no category row, so the tab bar and its divider are
            // hidden.
            scene_divider?.visibility = View.GONE
            scene_tab?.visibility = View.GONE
        } else {
            scene_divider?.visibility = View.VISIBLE
            scene_tab?.visibility = View.VISIBLE
        }

        //刷新场景切换按钮状态
        isShowSceneBtn(true)
    }

    /**
     * 设置可视度
     */
    override fun setVisibility(visibility: Int) {
        // Any value other than VISIBLE, including INVISIBLE, runs hide() and collapses the
        // overlays.
        super.setVisibility(visibility)
        if (visibility == View.VISIBLE) {
            show()
        } else {
            hide()
        }
    }

    //展示初始内容
    private fun show() {
        //展示主界面
        mView.pano_view?.visibility = View.VISIBLE
        // In pano-only mode only the panorama is made visible; overlays left hidden by hide() stay
        // hidden.
        if (isOnlyShowPano) {
            return
        }

        isShowSceneBtn(true)
        isShowTextGroupBtn(true)
        // Live mode keeps nickname and logo hidden, matching setSceneAndTextBtnMode.
        if (mShowMode != PanoViewMode.MODE_LIVE) {
            mView.nickname_layout?.visibility = View.VISIBLE
            mView.logo_layout?.visibility = View.VISIBLE
        }
        // Both lists start closed; their early-return checks make these calls no-ops when already
        // closed.
        showSceneListView(false)
        showTextGroupView(false)
    }

    //关闭所有UI界面
    private fun hide() {
        //隐藏主界面
        mView.pano_view?.visibility = View.GONE
        // Map layout is hidden too, and it comes back only when loadXml finds a current map spot.
        mView.nickname_layout?.visibility = View.GONE
        isShowSceneBtn(false)
        isShowTextGroupBtn(false)
        mView.logo_layout?.visibility = View.GONE
        mView.map_layout?.visibility = View.GONE
        //收回相关列表
        showSceneListView(false)
        showTextGroupView(false)
    }

    /**
     * 设置是否只显示全景图
     */
    fun isOnlyShowPano(isEnable: Boolean) {
        // hide() then show() reapplies visibility under the new flag.
        isOnlyShowPano = isEnable
        hide()
        show()
    }

    /**
     * 设立场景切换按钮是否可见
     */
    fun isShowSceneBtn(isShow: Boolean) {
        // Visible only when not offline, not live with isControlSwitchBtn false, and no list is
        // open unless the mode is MODE_DEFAULT. Example: MODE_LIVE with the scene list open gives
        // GONE; MODE_DEFAULT with it open gives VISIBLE. isShown also needs every ancestor
        // visible.
        if (isShow) {
            if (isOnlyShowPano) {
                return
            }

            //离线不展示场景切换按钮
            mView.scene_layout?.visibility = if (mShowMode == PanoViewMode.MODE_OFFLINE) View.GONE else if (mShowMode == PanoViewMode.MODE_LIVE && !isControlSwitchBtn) View.GONE else if ((scene_list_layout.isShown || text_group_list_layout.isShown) && mShowMode != PanoViewMode.MODE_DEFAULT) View.GONE else View.VISIBLE
        } else {
            mView.scene_layout?.visibility = View.GONE
        }
    }

    /**
     * 展示/隐藏场景切换列表
     */
    fun showSceneListView(isShow: Boolean = true) {
        // Returning when the list is already in the requested state makes this idempotent. It also
        // ends the mutual calls between this method and showTextGroupView. Only the list's own
        // visibility is checked, not that of its ancestors.
        if (scene_list_layout.visibility == View.VISIBLE && isShow) {
            return
        } else if (scene_list_layout.visibility != View.VISIBLE && !isShow) {
            return
        }

        // Opening one list closes the other, and the early-return check at the top stops the two
        // methods calling each other forever.
        if (isShow) {
            //打开场景列表
            scene_list_layout?.visibility = View.VISIBLE
            //关闭文本组列表
            showTextGroupView(false)
            // Passing false in non-default modes hides both buttons while a list is open; default
            // mode passes true and the rules in isShowSceneBtn keep them shown.
            isShowSceneBtn(mShowMode == PanoViewMode.MODE_DEFAULT)
            isShowTextGroupBtn(mShowMode == PanoViewMode.MODE_DEFAULT)
            mListener?.sceneListStatusCallback(true)

            //首次打开时刷新场景列表
            if (isFirst) {
                isFirst = false
                // The background thread only posts back, so the refresh runs later on the view's
                // message queue, after this call returns.
                Thread {
                    post { mSceneAdapter.notifyDataSetChanged() }
                }.start()
            }
        } else {
            scene_list_layout?.visibility = View.GONE
            // Closing offers both buttons again except in offline mode, still subject to each
            // button's own rules.
            isShowSceneBtn(mShowMode != PanoViewMode.MODE_OFFLINE)
            isShowTextGroupBtn(mShowMode != PanoViewMode.MODE_OFFLINE)
            mListener?.sceneListStatusCallback(false)
        }
    }

    /**
     * 展示/隐藏场景切换列表(旧版直播页)
     */
    fun updateSceneListView(isShow: Boolean) = showSceneListView(isShow)

    /**
     * 离线或直播时的场景切换按钮(旧版直播页)
     */
    fun setSceneBtnMode(isOffline: Boolean) =
        setSceneAndTextBtnMode(if (isOffline) PanoViewMode.MODE_OFFLINE else PanoViewMode.MODE_LIVE)

    /**
     * 播放/暂停热点音频(旧版直播页)
     */
    fun playHotspotAudio(isPlay: Boolean) {
        // Setting the checkbox goes through its change listener, so the player and
        // hotspotAudioStatusCallback react only when the value actually changes.
        hotspot_audio_check?.isChecked = isPlay
    }

    /**
     * 设立文本组按钮是否可见
     */
    fun isShowTextGroupBtn(isShow: Boolean) {
        // Shown only in MODE_LIVE with isControlSwitchBtn true and text groups present, and hidden
        // while either list is open. Example: live mode, two groups, no list open gives VISIBLE;
        // opening the scene list gives GONE.
        if (isShow) {
            if (isOnlyShowPano) {
                return
            }

            //仅直播模式展示按钮
            mView.text_group_layout?.visibility = if (isEmptyTextGroup() || mShowMode != PanoViewMode.MODE_LIVE || (mShowMode == PanoViewMode.MODE_LIVE && !isControlSwitchBtn)) View.GONE else if ((text_group_list_layout.isShown || scene_list_layout.isShown) && mShowMode != PanoViewMode.MODE_DEFAULT) View.GONE else View.VISIBLE
        } else {
            mView.text_group_layout?.visibility = View.GONE
        }
    }

    /**
     * 当前场景无热点数据
     */
    fun isEmptyTextGroup(): Boolean {
        // True when no scene is current or it has no hotspot groups; updateTextListView and the
        // text-group button depend on it.
        return if (mShowScene == null) {
            true
        } else {
            if (mShowScene?.hotspotsGroup.isNullOrEmpty()) {
                true
            } else {
                mShowScene?.hotspotsGroup?.size ?: 0 <= 0
            }
        }
    }

    /**
     * 展示/隐藏文本组切换列表
     */
    fun showTextGroupView(isShow: Boolean = true) {
        // Mirror of showSceneListView for the text-group list, with the same early returns that
        // end their mutual calls.
        if (text_group_list_layout.visibility == View.VISIBLE && isShow) {
            return
        } else if (text_group_list_layout.visibility != View.VISIBLE && !isShow) {
            return
        }

        if (isShow) {
            //打开列表
            text_group_list_layout?.visibility = View.VISIBLE
            //关闭场景切换列表
            showSceneListView(false)
            isShowTextGroupBtn(mShowMode == PanoViewMode.MODE_DEFAULT)
            isShowSceneBtn(mShowMode == PanoViewMode.MODE_DEFAULT)
            mListener?.textGroupListStatusCallback(true)
        } else {
            text_group_list_layout?.visibility = View.GONE
            isShowTextGroupBtn(mShowMode != PanoViewMode.MODE_OFFLINE)
            isShowSceneBtn(mShowMode != PanoViewMode.MODE_OFFLINE)
            mListener?.textGroupListStatusCallback(false)
        }
    }

    /**
     * 展示直播或离线或默认（全部显示）按钮
     */
    fun setSceneAndTextBtnMode(
        mode: PanoViewMode = PanoViewMode.MODE_DEFAULT,
        nicknamePaddingBottom: Int = context.dip(40),
        logoPaddingBottom: Int = 0
    ) {
        // Live mode anchors the scene button to the right with 75dp bottom margin and hides
        // nickname and logo; other modes anchor it left with 15dp and apply the given paddings. A
        // value of -1 clears a constraint. Button visibility is not recomputed here; it follows
        // the new mode on the next isShowSceneBtn or isShowTextGroupBtn call, e.g. from show().
        mShowMode = mode
        val layoutParams = scene_layout.layoutParams as ConstraintLayout.LayoutParams
        if (mShowMode == PanoViewMode.MODE_LIVE) {
            layoutParams.leftToLeft = -1
            layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams.bottomMargin = context.dip(75)
            nickname_layout?.visibility = View.GONE
            logo_layout?.visibility = View.GONE
        } else {
            layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams.rightToRight = -1
            layoutParams.bottomMargin = context.dip(15)
            nickname_layout?.visibility = View.VISIBLE
            nickname_layout?.setPadding(0, 0, 0, nicknamePaddingBottom)
            logo_layout?.visibility = View.VISIBLE
            logo_layout?.setPadding(0, 0, 0, logoPaddingBottom)
        }
        scene_layout.layoutParams = layoutParams
    }

    /**
     * 加载场景
     */
    fun loadScene(sceneId: Int, isLoadMsg: Boolean = false) {
        // Searches categories, then groups, then scenes, and acts on the first match only. An
        // unknown id changes nothing. Example: a match in category 1, group 2 selects category tab
        // 1 (its listener rebuilds groups and auto-selects group 0), then group tab 2, then loads
        // the scene.
        mPanoBean?.scenes?.forEachIndexed { index, it ->
            it.groups.forEachIndexed { groupIndex, itC ->
                itC.scenes.forEach { itD ->
                    if (sceneId == itD.id) {
                        scene_tab?.getTabAt(index)?.select()
                        group_tab?.getTabAt(groupIndex)?.select()
                        mSceneBinder.mSelectedId = sceneId
                        mSceneAdapter.notifyDataSetChanged()

                        loadXml(itD, isLoadMsg)
                        return
                    }
                }
            }
        }
    }

    //主动调用加载场景
    fun loadXml(sceneBean: ScenesBean.GroupsBean.SceneBean?, isLoadMsg: Boolean = false) {
        // With a blank xml the panorama is not reloaded, mShowScene and embed state are kept and
        // no scene callback fires, yet the text tabs and map are still rebuilt, the tabs from the
        // previous mShowScene and the map from sceneBean.
        if (sceneBean == null) {
            return
        }

        if (sceneBean.xml.isNotBlank()) {
            mView.pano_view?.loadXml(sceneBean.xml)
            mShowScene = sceneBean

            // Embedded video and image state belongs to the old scene's hotspots, so it is reset
            // before the listener hears of the change.
            mEmbedVideoIdByStop = ""
            mEmbedVideoMap.clear()
            mEmbedImgId = ""
            mEmbedImgIndex = 0

            //场景切换回调
            mListener?.sceneChangedCallback(sceneBean, isLoadMsg)
        }

        updateTextListView()
        //存在当前点位时展示地图
        if (sceneBean.sandMap != null && sceneBean.sandMap.currentSpot != null) {
            // The map is shown only when the scene has a sand map with a current spot; a missing
            // offset angle counts as 0.
            mView.map_layout?.visibility = View.VISIBLE
            map_name?.text = sceneBean.sandMap.currentSpot.name
            mMapAngle = sceneBean.sandMap.currentSpot.offsetAngle ?: 0f
            addPoints(sceneBean)
        } else {
            mView.map_layout?.visibility = View.GONE
        }
    }

    //更新文本组切换列表
    private fun updateTextListView() {
        // Tab 0 is the all entry with tag "", and each group sits at its list index plus one,
        // which showTextGroup relies on when selecting. Adding the first tab selects it, so the
        // tab listener calls showTextGroup("").
        text_group_tab?.removeAllTabs()
        //如果存在热点数据
        if (!isEmptyTextGroup()) {
            //先添加一个ALL选项
            text_group_tab.newTab().apply {
                customView = context.getSceneListTabTextView("全部")
                setTag("")
                text_group_tab?.addTab(this)
            }
            mShowScene?.hotspotsGroup?.let {
                for (group in it) {
                    text_group_tab.newTab().apply {
                        customView = context.getSceneListTabTextView(group.name)
                        setTag(group.id)
                        text_group_tab?.addTab(this)
                    }
                }
            }
        }

        //刷新文本组按钮状态
        isShowTextGroupBtn(true)
    }

    //进入标点模式
    fun enterMarkMode() {
        mView.pano_view?.enterMarkMode()
    }

    //退出标点模式
    fun exitMarkMode() {
        mView.pano_view?.exitMarkMode()
    }

    /**
     * 设置自由移动模式
     */
    fun krpSetFreeControlMode(isFreeControl: Boolean) {
        mView.pano_view?.krpSetFreeControlMode(isFreeControl)
    }

    //调用krpano相关指令
    fun callKrpano(message: String) {
        // While the joystick knob is visible, commands containing "lookto" are dropped so they
        // cannot fight the joystick; all other commands pass through.
        if (message.contains("lookto") && mOperationImg.isShown) {
            return
        }
        mView.pano_view?.callKrpano(message)
    }

    //设置到演示模式
    fun krpSetToPresenter() {
        mView.pano_view?.krpSetToPresenter()
    }

    //展示文本组
    fun showTextGroup(groupID: String = "") {
        // Same-id calls return at once. Otherwise the panorama and listener are told, and the
        // matching tab is selected: tab 0 for "", or group index plus one. An id not in the
        // current scene selects no tab.
        if (mTextGroupId == groupID) {
            return
        }
        mTextGroupId = groupID
        mView.pano_view?.showTextGroup(groupID)
        mListener?.switchTextGroup(groupID)
        if (groupID.isBlank()) {
            text_group_tab?.getTabAt(0)?.select()
        } else {
            mShowScene?.hotspotsGroup?.forEachIndexed { index, it ->
                if (it.id == groupID) {
                    text_group_tab?.getTabAt(index + 1)?.select()
                }
            }
        }
    }

    //轮播切换Embed图片
    fun toNextImageGroup(hotspotId: String, index: Int) {
        // Stored before telling the panorama so the local position matches even before the
        // panorama reports back.
        mEmbedImgId = hotspotId
        mEmbedImgIndex = index
        mView.pano_view?.toNextImageGroup(hotspotId, index)
    }

    //轮播开关视频
    fun toggleEmbedVideo(hotspotId: String, status: Boolean) {
        mView.pano_view?.toggleEmbedVideo(hotspotId, status)
    }

    /**
     * 允许用户自由拖动
     */
    fun krpSetUserControl(isUserControl: Boolean) {
        mView.pano_view?.krpSetUserControl(isUserControl)
    }

    /**
     * 设置移动速度
     */
    fun krpSetMoveForce(hSpeed: Float, vSpeed: Float) {
        mView.pano_view?.krpSetMoveForce(hSpeed, vSpeed)
    }

    //关闭正在播放的视频
    fun closeAllEmbedVideo() {
        // Asks the panorama to stop each video marked playing; the map itself changes only when
        // the panorama reports back through krpEmbedVideoToggleCallback.
        mEmbedVideoMap.forEach {
            if (it.value) {
                //取消播放所有的Embed视频
                toggleEmbedVideo(it.key, false)
            }
        }
    }

    /**
     * 显示大地图
     */
    fun showBigMap(isLoadMsg: Boolean = false) {
        // The zoom is reset even when the big map is already open; the early return only avoids a
        // repeated status callback.
        mView.big_point_layout?.setInitScale()
        if (big_map_layout?.isShown == true) {
            return
        }
        mView.big_map_layout?.visibility = View.VISIBLE
        mListener?.bigMapStatusCallback(true, isLoadMsg)
    }

    /**
     * 隐藏大地图
     */
    fun hideBigMap(isLoadMsg: Boolean = false) {
        // Returns only when the layout is known not to be shown; the callback fires once per
        // actual hide.
        if (big_map_layout?.isShown == false) {
            return
        }
        mView.big_map_layout?.visibility = View.GONE
        mListener?.bigMapStatusCallback(false, isLoadMsg)
    }

    /**
     * 显示地图
     */
    fun showMap() {
        // The label is updated before the early return so it matches the state even when the map
        // was already open.
        map_text?.text = context.getString(R.string.pano_preview_map, "开")
        if (map_img_layout?.isShown == true) {
            return
        }
        map_img_layout?.visibility = View.VISIBLE
        mListener?.mapStatusCallback(true)
    }

    /**
     * 隐藏地图
     */
    fun hideMap() {
        map_text?.text = context.getString(R.string.pano_preview_map, "关")
        if (map_img_layout?.isShown == false) {
            return
        }
        map_img_layout?.visibility = View.GONE
        mListener?.mapStatusCallback(false)
    }

    //设置地图Btn是否可见
    fun isShowMapBtn(isShowBtn: Boolean) {
        // Hides both the map toggle and the full-screen entry together.
        map_content_layout?.visibility = if (isShowBtn) View.VISIBLE else View.GONE
        full_screen_text?.visibility = if (isShowBtn) View.VISIBLE else View.GONE
    }

    /**
     * 设置大地图拖动位置
     */
    fun setMapScale(rx: Float, ry: Float, rw: Float, rh: Float) {
        // Applies a viewport in the same fractional form that bigMapChangedCallback reports.
        big_point_layout.setScaleAndTranslation(rx, ry, rw, rh)
    }

    /**
     * 地图是否处于展示中
     */
    fun isShowMap(): Boolean {
        return map_img_layout.visibility == View.VISIBLE
    }

    /**
     * 大地图是否处于展示中
     */
    fun isShowBigMap(): Boolean {
        return big_map_layout.visibility == View.VISIBLE
    }

    /**
     * 设置地图点击显示按钮（悬浮窗口控制模式下：关闭地图按钮不能点击，地图点击时不会弹出大地图）
     */
    fun setMapClickable(isClick: Boolean, isClickClose: Boolean = true) {
        // The mask swallows clicks over the map while the map is not clickable.
        isMapClickable = isClick
        isMapCloseClickable = isClickClose
        mask_layout?.visibility = if (isMapClickable) View.GONE else View.VISIBLE
    }

    /**
     * 设置大地图距离顶部边距
     */
    fun setFullScreenTopMargin(top: Int) {
        // Applies the same top margin to the map and hotspot headers and their close buttons, and
        // top plus 9dp to the prompt; the other margins of these views are set to 0.
        val mapNameParams = map_name.layoutParams as ConstraintLayout.LayoutParams
        mapNameParams.setMargins(0, top, 0, 0)
        map_name?.layoutParams = mapNameParams
        val mapCloseParams = map_close_img.layoutParams as ConstraintLayout.LayoutParams
        mapCloseParams.setMargins(0, top, 0, 0)
        map_close_img?.layoutParams = mapCloseParams

        val hotspotNameParams = hotspot_name_text.layoutParams as ConstraintLayout.LayoutParams
        hotspotNameParams.setMargins(0, top, 0, 0)
        hotspot_name_text?.layoutParams = hotspotNameParams
        val hotspotCloseParams = hotspot_close_img.layoutParams as ConstraintLayout.LayoutParams
        hotspotCloseParams.setMargins(0, top, 0, 0)
        hotspot_close_img?.layoutParams = hotspotCloseParams

        val promptParams = pano_prompt_text.layoutParams as ConstraintLayout.LayoutParams
        promptParams.setMargins(0, top + context.dip(9), 0, 0)
        pano_prompt_text?.layoutParams = promptParams
    }

    /**
     * 设置热点点击显示按钮
     */
    fun setHotSpotClickable(isClick: Boolean, isClickClose: Boolean = true) {
        // Non-clickable mode also blocks swiping the image pager and makes the binder draw its
        // mask; the adapter refresh applies that to visible pages.
        isHotSpotClickable = isClick
        isHotSpotCloseClickable = isClickClose
        hotspot_img_view_pager?.isUserInputEnabled = isClick
        mHotspotImgBinder.isShowMask = !isClick
        mHotspotImgAdapter.notifyDataSetChanged()
    }

    /**
     * 隐藏热点界面
     */
    fun hideHotSpot(isLoadMsg: Boolean = false) {
        // Returns unless the panel is visible, so teardown and callbacks run once per open panel.
        // Blanking both web views ends their pages, audio is stopped, player videos are released
        // and their saved progress cleared.
        if (!isShowHotspot()) {
            return
        }

        mView.hotspot_layout?.visibility = View.GONE
        mView.hotspot_web?.visibility = View.GONE
        mView.hotspot_text_view?.visibility = View.GONE
        mView.hotspot_img_layout?.visibility = View.GONE
        mView.hotspot_img_index_text?.visibility = View.GONE
        mView.hotspot_video_view?.visibility = View.GONE
        mView.hotspot_video_web?.visibility = View.GONE
        mView.hotspot_audio_check?.visibility = View.GONE
        mView.hotspot_web?.loadUrl("about:blank")
        mView.hotspot_video_web?.loadUrl("about:blank")

        if (mMediaPlayer.isPlaying) {
            mMediaPlayer.stop()
        }

        //暂停所有视频视频
        JzvdStd.backPress()
        JzvdStd.releaseAllVideos()
        JZUtils.clearSavedProgress(context, null)
        // A call with no text hides the prompt and cancels its pending timer.
        showPrompt()
        // A text-link panel and a regular hotspot report closure through different callbacks.
        if (mTextGroupLink.isNotBlank()) {
            mListener?.textLinkStatusCallback(false, "")
        } else {
            mListener?.hotspotStatusCallback(false, null, null, isLoadMsg)
        }
        mTextGroupLink = ""
        //如果存在因切换视频热点而暂停的Embed视频继续开启
        if (mEmbedVideoIdByStop.isNotBlank() && isUpdateVideoByHotspot) {
            toggleEmbedVideo(mEmbedVideoIdByStop, true)
            mEmbedVideoIdByStop = ""
        }
    }

    /**
     * 显示热点界面（hotspot->参数热点对象 textGroupLink->文本组跳转链接（不为空时，hotspot参数可以不填））
     */
    fun showHotSpot(
        hotspotBean: HotspotBean?,
        textGroupLink: String = "",
        isShowCloseBtn: Boolean = true,
        isPlayAudio: Boolean = true,
        isLoadMsg: Boolean = false
    ) {
        // Any open panel is closed first so its audio, videos and link state are torn down and the
        // listener is told before the new content shows.
        if (isShowHotspot()) {
            hideHotSpot(isLoadMsg)
        }

        // A null hotspot with a blank link only closes the current panel.
        if (hotspotBean == null) {  //文本组跳转
            if (textGroupLink.isNotBlank()) {
                hotspot_web?.setPadding(0, 0, 0, 0)
                hotspot_web?.loadUrl(textGroupLink)
                hotspot_web?.visibility = View.VISIBLE
                hotspot_layout?.visibility = View.VISIBLE
                hotspot_name_text?.text = ""
                if (isShowCloseBtn) hotspot_close_img?.visibility = View.VISIBLE else hotspot_close_img?.visibility = View.GONE
                mTextGroupLink = textGroupLink
                mListener?.textLinkStatusCallback(true, textGroupLink)
                //如果存在正在播放的Embed视频则暂停
                if (mEmbedVideoMap.hasEmbedVideoPlaying().isNotBlank() && isUpdateVideoByHotspot) {
                    mEmbedVideoIdByStop = mEmbedVideoMap.hasEmbedVideoPlaying()
                    toggleEmbedVideo(mEmbedVideoIdByStop, false)
                }
            }
            return
        }

        when (hotspotBean.type) {
            // 跳转场景
            EnumPanoHotspotType.TYPE_SCENE_SWITCH.type -> {
                // Scene-switch hotspots open no panel. A target equal to the selected scene does
                // nothing, and a non-numeric id falls back to the default scene.
                hotspotBean.targetSceneId?.let {
                    if (it == mSceneBinder.mSelectedId.toString()) {
                        return
                    }

                    loadScene(it.toIntOrNull() ?: mPanoBean.getDefaultSceneId(), isLoadMsg)
                }
            }
            // Web链接
            EnumPanoHotspotType.TYPE_LINK.type -> {
                hotspotBean.url?.let {
                    hotspot_web?.setPadding(0, 0, 0, 0)
                    hotspot_web?.loadUrl(it)
                    hotspot_web?.visibility = View.VISIBLE
                    showHotSpotView(hotspotBean.type, hotspotBean.id, hotspotBean.title, isShowCloseBtn, isLoadMsg)
                }
            }
            // 图片
            EnumPanoHotspotType.TYPE_IMG.type -> {
                // Plain image lists are wrapped as image-text items with empty text so one binder
                // serves both hotspot types.
                hotspotBean.images?.let {
                    mHotspotImgLastPosition = 0
                    mHotspotImgItems.clear()
                    it.forEach {
                        mHotspotImgItems.add(HotspotBean.ImgTextBean(it, ""))
                    }
                    mHotspotImgAdapter.notifyDataSetChanged()
                    // The last position is already 0, so onPageSelected will not reset the matrix
                    // for page 0; the following explicit call does it.
                    hotspot_img_view_pager.setCurrentItem(0, false)
                    setHotspotImgMatrix()
                    hotspot_img_index_text?.text = context.getString(R.string.pano_preview_hotspot_img_index, 1, mHotspotImgItems.size)
                    hotspot_img_layout?.visibility = View.VISIBLE
                    hotspot_img_index_text?.visibility = View.VISIBLE
                    showHotSpotView(hotspotBean.type, hotspotBean.id, hotspotBean.title, isShowCloseBtn, isLoadMsg)
                }
            }
            // 原生视频
            EnumPanoHotspotType.TYPE_VIDEO.type -> {
                // The native player is used when video data exists; otherwise a non-blank videoUrl
                // is embedded as an iframe page. With neither, no panel opens.
                if (hotspotBean.videoData != null) {
                    hotspot_video_view?.setUp(hotspotBean.videoData.videoUrl, "")
                    hotspot_video_view?.posterImageView?.load(hotspotBean.videoData.coverUrl, false)
                    hotspot_video_view?.visibility = View.VISIBLE
                    showHotSpotView(hotspotBean.type, hotspotBean.id, hotspotBean.title, isShowCloseBtn, isLoadMsg)
                } else {
                    hotspotBean.videoUrl?.let {
                        if (it.isNotBlank()) {
                            HtmlUtil.setUrl(hotspot_video_web, HtmlUtil.getVideoIframeHtml(hotspotBean.videoUrl))
                            hotspot_video_web?.visibility = View.VISIBLE
                            showHotSpotView(hotspotBean.type, hotspotBean.id, hotspotBean.title, isShowCloseBtn, isLoadMsg)
                        }
                    }
                }
            }
            // 文本
            EnumPanoHotspotType.TYPE_TEXT.type -> {
                hotspotBean.text?.let {
                    hotspot_text?.text = it
                    hotspot_text_view?.visibility = View.VISIBLE
                    showHotSpotView(hotspotBean.type, hotspotBean.id, hotspotBean.title, isShowCloseBtn, isLoadMsg)
                }
            }
            // 音频
            EnumPanoHotspotType.TYPE_AUDIO.type -> {
                // The checkbox is set first, then the player is reset, given the new looping
                // source and prepared asynchronously; playback starts in the prepared listener.
                hotspotBean.audioUrl?.let {
                    hotspot_audio_check?.visibility = View.VISIBLE
                    hotspot_audio_check?.isChecked = isPlayAudio
                    mMediaPlayer.reset()
                    mMediaPlayer.setDataSource(it)
                    mMediaPlayer.isLooping = true
                    mMediaPlayer.prepareAsync()
                    showHotSpotView(hotspotBean.type, hotspotBean.id, hotspotBean.title, isShowCloseBtn, isLoadMsg)
                }
            }
            // 图文
            EnumPanoHotspotType.TYPE_IMG_TEXT.type -> {
                hotspotBean.data?.let {
                    mHotspotImgLastPosition = 0
                    mHotspotImgItems.clear()
                    mHotspotImgItems.addAll(it)
                    mHotspotImgAdapter.notifyDataSetChanged()
                    hotspot_img_view_pager.setCurrentItem(0, false)
                    setHotspotImgMatrix()
                    hotspot_img_index_text?.text = context.getString(R.string.pano_preview_hotspot_img_index, 1, mHotspotImgItems.size)
                    hotspot_img_layout?.visibility = View.VISIBLE
                    hotspot_img_index_text?.visibility = View.VISIBLE
                    showHotSpotView(hotspotBean.type, hotspotBean.id, hotspotBean.title, isShowCloseBtn, isLoadMsg)
                }
            }
            // 文章
            EnumPanoHotspotType.TYPE_ARTICLE.type -> {
                hotspotBean.html?.let {
                    // Articles get 15dp padding, while links and text-link pages reset it to 0.
                    hotspot_web?.setPadding(context.dip(15), context.dip(15), context.dip(15), context.dip(15))
                    HtmlUtil.setUrl(hotspot_web, HtmlUtil.getArticleHtml(it))
                    hotspot_web?.visibility = View.VISIBLE
                    showHotSpotView(hotspotBean.type, hotspotBean.id, hotspotBean.title, isShowCloseBtn, isLoadMsg)
                }
            }
        }
    }

    //热点界面是否处于展示中
    fun isShowHotspot(): Boolean {
        // Checks only the layout's own visibility, not its ancestors, so it stays true while the
        // whole view is hidden.
        return hotspot_layout.visibility == View.VISIBLE
    }

    //热点图片界面是否处于展示中
    fun isShowHotspotImg(): Boolean {
        return hotspot_img_layout.visibility == View.VISIBLE
    }

    //切换到指定图片热点
    fun switchHotspotImg(index: Int) {
        // Indices outside the current list are ignored.
        if (index < 0 || index >= mHotspotImgItems.size) {
            return
        }

        hotspot_img_view_pager.setCurrentItem(index, false)
        // Reset explicitly because onPageSelected resets the matrix only when the page changes.
        setHotspotImgMatrix()
    }

    //设置图片缩放
    fun setHotspotImgMatrix(matrixBean: ImgMatrixBean = ImgMatrixBean()) {
        // A default ImgMatrixBean is passed when no matrix is given, i.e. on page changes and new
        // content.
        mHotspotImgBinder.setMatrix(matrixBean, context)
    }

    //设置模式
    fun setOperationMode(mode: String) {
        // Setting the current mode again does nothing. Drag and mix modes enable user dragging;
        // shake mode disables it since the joystick steers.
        if (mOperationMode == mode) {
            return
        }
        mOperationMode = mode

        //模式选择
        if (mode == PanoOperationMode.MIX_MODE.toString()) {
            mView.pano_view?.krpSetUserControl(true)
            mListener?.krpSetUserControlCallback(true)
        } else if (mode == PanoOperationMode.DRAG_MODE.toString()) {
            mView.pano_view?.krpSetUserControl(true)
            mListener?.krpSetUserControlCallback(true)
        } else if (mode == PanoOperationMode.SHAKE_MODE.toString()) {
            mView.pano_view?.krpSetUserControl(false)
            mListener?.krpSetUserControlCallback(false)
        }
    }

    /**
     * 展示提示
     */
    fun showPrompt(text: String = "", delay: Long = PROMPT_DELAY_MILLIS) {
        // Any pending hide is cancelled first, so a new prompt gets its full delay. Example: a
        // second prompt shown 4 s after the first stays 5 s more.
        mHandler.removeCallbacks(mPromptRunnable)
        if (text.isBlank()) {
            pano_prompt_text?.visibility = View.GONE
        } else {
            pano_prompt_text?.text = text
            pano_prompt_text?.visibility = View.VISIBLE
            mHandler.postDelayed(mPromptRunnable, delay)
        }
    }

    //展示热点界面
    private fun showHotSpotView(type: Int, hotspotId: String?, title: String, isShowCloseBtn: Boolean, isLoadMsg: Boolean) {
        // Shared tail of every panel type: shows the panel, title and optional close button,
        // reports the open state, then pauses any playing embedded video.
        hotspot_layout?.visibility = View.VISIBLE
        hotspot_name_text?.text = title
        if (isShowCloseBtn) hotspot_close_img?.visibility = View.VISIBLE else hotspot_close_img?.visibility = View.GONE
        mListener?.hotspotStatusCallback(true, type, hotspotId, isLoadMsg)

        //如果存在正在播放的Embed视频则暂停
        if (mEmbedVideoMap.hasEmbedVideoPlaying().isNotBlank() && isUpdateVideoByHotspot) {
            mEmbedVideoIdByStop = mEmbedVideoMap.hasEmbedVideoPlaying()
            toggleEmbedVideo(mEmbedVideoIdByStop, false)
        }
    }

    //添加点位数据
    private fun addPoints(sceneBean: ScenesBean.GroupsBean.SceneBean) {
        // Sizes are in pixels. A missing dimension falls back to 140dp. The thumbnail's longer
        // side is 140dp and the big map spans the screen width. Example with 140dp = 420px, a
        // 1080px screen and an 800×400 image: thumbnail 420×210, big map 1080×540 (integer
        // division).
        mView.point_layout?.removeAllViews()
        mView.big_point_layout?.removeAllViews()
        sceneBean.sandMap?.let { sandMap ->
            val imgWidth = sandMap.imageWidth.let { if (it > 0) it else context.dip(140) }
            val imgHeight = sandMap.imageHeight.let { if (it > 0) it else context.dip(140) }
            var tempWidth = context.dip(140)
            var tempHeight = context.dip(140)

            //缩放后的宽高比例
            if (imgWidth > imgHeight) {
                if (imgWidth > 0) {
                    tempHeight = tempWidth * imgHeight / imgWidth
                }
            } else {
                if (imgHeight > 0) {
                    tempWidth = tempHeight * imgWidth / imgHeight
                }
            }
            mMapImgView.load(sandMap.imageUrl, false)
            mView.point_layout?.addView(mMapImgView, tempWidth, tempHeight)

            //大图信息配置
            var bigWidth = mScreenWidth
            var bigHeight = mScreenWidth * imgHeight / imgWidth
            mBigMapImgView.load(sandMap.imageUrl, false)
            mView.big_point_layout?.addView(mBigMapImgView, bigWidth, bigHeight)

            //必要点位
            for (point in sandMap.otherSpots) {
                //缩略图添加点图位置
                mView.point_layout?.addPoint(
                    tempWidth, tempHeight, point.x / imgWidth, point.y / imgHeight, R.mipmap.ic_pano_map_point, point.sceneId
                        ?: -1, false, null
                ) {
                    loadScene(point.sceneId ?: mPanoBean.getDefaultSceneId())
                }
                //大地图添加点图位置
                mView.big_point_layout?.addPoint(
                    bigWidth, bigHeight, point.x / imgWidth, point.y / imgHeight, R.mipmap.ic_pano_map_point, point.sceneId
                        ?: -1, true, point.name
                ) {
                    loadScene(point.sceneId ?: mPanoBean.getDefaultSceneId())
                }
            }

            //当前点位置移动
            sandMap.currentSpot?.let {
                //缩略图添加点位添加角度图像
                mView.point_layout.addCurrentPoint(tempWidth, tempHeight, mSmallMapAngleView, sandMap, false)

                //大地图添加点位添加角度图像
                mView.big_point_layout.addCurrentPoint(bigWidth, bigHeight, mBigMapAngleView, sandMap, true)
            }
        }
    }

    //设置移动动画
    private fun setMoveForce(hSpeed: Float, vSpeed: Float) {
        // Equal speeds are ignored, so holding the knob still does not resend the same force.
        if (mHSpeed == hSpeed && mVSpeed == vSpeed) {
            return
        }

        mHSpeed = hSpeed
        mVSpeed = vSpeed

        mListener?.krpSetMoveForceCallback(mHSpeed, mVSpeed)
        mView.pano_view?.krpSetMoveForce(hSpeed, vSpeed)
    }

    /**
     * 生命周期
     */
    fun onResume() {
        // Forward host lifecycle to both web views so pages pause and resume with the screen.
        mView.pano_view?.onResume()
        mView.hotspot_web?.onResume()
    }

    fun onPause() {
        mView.pano_view?.onPause()
        mView.hotspot_web?.onPause()
        // The player library is paused with the host.
        JzvdStd.goOnPlayOnPause()
    }

    fun onDestroy() {
        // The player is stopped when it is currently playing, and always released.
        if (mMediaPlayer.isPlaying) {
            mMediaPlayer.stop()
        }
        mMediaPlayer.release()

        // Pending runnables are removed so none runs against destroyed views.
        mHandler.removeCallbacks(mPromptRunnable)
        mHandler.removeCallbacks(mViewChangeRunnable)
        mHandler.removeCallbacks(mOperationRunnable)
        // Each web view is emptied and destroyed; the two X5 views also get tbsWebviewDestroy.
        mView.pano_view?.removeAllViews()
        mView.pano_view?.tbsWebviewDestroy(true)
        mView.pano_view?.destroy()

        mView.hotspot_web?.removeAllViews()
        mView.hotspot_web?.tbsWebviewDestroy(true)
        mView.hotspot_web?.destroy()

        // The JS bridge added in initHotspotListener is removed before that web view is destroyed.
        mView.hotspot_video_web?.removeJavascriptInterface("videolistener")
        mView.hotspot_video_web?.removeAllViews()
        mView.hotspot_video_web?.destroy()

        mOperationCenterImg.onDestroy()
        mOperationImg.onDestroy()
        JzvdStd.releaseAllVideos()

        // Clears X5 web view caches. After onDestroy the player is released and the lazy will not
        // create a new one, so this view is not to be used again.
        QbSdk.clearAllWebViewCache(context, true)
        removeAllViews()
    }
}
