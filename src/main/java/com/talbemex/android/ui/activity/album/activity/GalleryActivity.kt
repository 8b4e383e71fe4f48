/*
 * Shows the device's local images as time-grouped sections in a three-column grid, tracks which
 * ones the user checks, and hands them to the upload list screen. initView either asks for storage
 * permission or loads images at once; AlbumUtils then fills mTimeItemBeans, which the adapter
 * shares by reference, so every reload clears and refills that same list before notifying. The
 * adapter's selection listener and the result of request code 3 both keep selectImageTimeItemBeans
 * in step with the checked flags. On upload, the Constants flags choose a chain through the
 * presenter: create a room, then an album, then open the list; or create only the album; or open
 * the list directly. The success callbacks clear those flags and store the new ids in Hawk, so a
 * later upload skips steps already done.
 */
package com.talbemex.android.ui.activity.album.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.PopupWindow

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.orhanobut.hawk.Hawk
import com.talbemex.android.App
import com.talbemex.android.R
import com.talbemex.android.baselib.common.Constants
import com.talbemex.android.baselib.ext.getDateTimeFromMilliSecond
import com.talbemex.android.baselib.ext.createLoadingTip
import com.talbemex.android.baselib.ext.showOneActionDialog
import com.talbemex.android.baselib.ui.activity.BaseMvpActivity
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.enums.EnumProductType
import com.talbemex.android.ui.activity.album.adapter.LocalAlbum.TimeAlbumLocalAdapter
import com.talbemex.android.ui.activity.album.adapter.SelectLocalAlbumAdapter
import com.talbemex.android.ui.activity.album.bean.ImageTimeItemBean
import com.talbemex.android.ui.activity.album.bean.ImgFolderBean
import com.talbemex.android.ui.activity.album.bean.TimeItemBean
import com.talbemex.android.ui.activity.album.presenter.GalleryPersenter
import com.talbemex.android.ui.activity.album.upload.PhotoUpload
import com.talbemex.android.ui.activity.album.utils.AlbumUtils
import com.talbemex.android.ui.activity.album.utils.DateUtils
import com.talbemex.android.ui.activity.album.view.IGalleryContentView
import com.talbemex.android.util.UserUtil
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.truizlop.sectionedrecyclerview.SectionedSpanSizeLookup

import kotlinx.android.synthetic.main.activity_gallery.*
import kotlinx.android.synthetic.main.view_popup_album.view.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

/**
 * 自定义相册页面
 */
class GalleryActivity : BaseMvpActivity<GalleryPersenter>(), IGalleryContentView {

    /**
     * Request code sent with the storage permission request; onRequestPermissionsResult only acts
     * on results carrying this code.
     */
    var PERMISSIONS_REQUEST_STORAGE = 7//读写内存卡权限code
    private lateinit var selectLocalAlbumAdapter: SelectLocalAlbumAdapter
    /**
     * Index into mTimeItemBeans of the section that a request-code-3 result updates in
     * onActivityResult.
     */
    var selectSection = 0
    var albumUtils = AlbumUtils()//本地相册
    /**
     * The adapter keeps this exact list, so reloads must change it in place with clear and addAll
     * rather than assign a new list.
     */
    var mTimeItemBeans = ArrayList<TimeItemBean>()
    /**
     * Checked images, kept free of duplicates by the contains checks before each add.
     */
    var selectImageTimeItemBeans = ArrayList<ImageTimeItemBean>()//选中图片
    var mTimeAlbumLocalAdapter: TimeAlbumLocalAdapter? = null
    var viewPool: RecyclerView.RecycledViewPool? = null
    private val mPopupView: View by lazy { View.inflate(this, R.layout.view_popup_album, null) }
    /**
     * Width is the screen width less 30dp; the last argument makes the popup focusable.
     */
    internal val mPopup: PopupWindow by lazy {
        PopupWindow(mPopupView, QMUIDisplayHelper.getScreenWidth(this) - dip(30), WRAP_CONTENT, true)
    }

    internal var imgFolderBeans = ArrayList<ImgFolderBean>()
    /**
     * Bumped on each pull-to-refresh and passed to AlbumUtils.loadImages.
     */
    var loadId = 0
    var roomId: Int? = null
    var mProductBean: ProductBean? = null
    var mRoom: RoomBean? = null

    override fun getPageName(): String {
        return javaClass.simpleName
    }

    override fun initPresenter() {
        mPresenter = GalleryPersenter()
        mPresenter.mView = this
    }

    override fun initView() {
        super.initView()
        initPopupView()
        setOnClick()
        // Without the permission, loading is deferred until onRequestPermissionsResult reports a
        // grant.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            //有了权限就不执行
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                PERMISSIONS_REQUEST_STORAGE
            )
        } else {
            loadImages()
        }
        // The refresh listener is set whether or not permission was granted.
        refreshListener()
    }

    fun refreshListener() {
        sf_refresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                loadId++
                loadImages()
            }

        })
    }

    fun refeshTimeAlbumAdapter() {
        // The first call builds the grid and attaches the adapter; later calls only notify, since
        // the adapter already holds mTimeItemBeans.
        if (mTimeAlbumLocalAdapter == null) {
            mTimeAlbumLocalAdapter = TimeAlbumLocalAdapter(this, mTimeItemBeans)
            val glm = GridLayoutManager(this, 3)
            // The sectioned lookup lets section headers and footers span the full row while each
            // image takes one of the three columns.
            glm.spanSizeLookup = SectionedSpanSizeLookup(mTimeAlbumLocalAdapter, glm)
            rc_list.layoutManager = glm
            rc_list.adapter = mTimeAlbumLocalAdapter
            rc_list.setItemViewCacheSize(200)
            rc_list.setHasFixedSize(true)//数据已确定大小
            rc_list.setRecycledViewPool(viewPool)
        } else {
            mTimeAlbumLocalAdapter?.notifyDataSetChanged()
        }

        var index = 0
        // Reassigned on every refresh, so only the newest listener object is in use.
        mTimeAlbumLocalAdapter?.mOnSelectAllImagesListener = object : TimeAlbumLocalAdapter.OnSelectAllImagesListener{
            override fun selectImage(imageTimeItemBean: ImageTimeItemBean) {
                // A checked image is added once; an unchecked one is removed if present.
                if (imageTimeItemBean.isChecked) {
                    if (!selectImageTimeItemBeans.contains(imageTimeItemBean)) {
                        selectImageTimeItemBeans.add(imageTimeItemBean)
                    }
                    index++
                } else {
                    if (selectImageTimeItemBeans.contains(imageTimeItemBean)) {
                        selectImageTimeItemBeans.remove(imageTimeItemBean)
                    }
                }
            }
        }
        // Stops the refresh spinner after both the first load and any pull-to-refresh.
        sf_refresh.setRefreshing(false);
    }

    /**
     *  加载本地图片
     */
    fun loadImages() {
        albumUtils.loadImages(this, loadId)
        albumUtils.setOnGetImagesClickListener(object : AlbumUtils.onGetImagesListener {
            override fun onGetImagesListener(timeItemBeans: MutableList<TimeItemBean>) {
                // Refilled in place so the adapter's reference stays valid.
                mTimeItemBeans.clear()
                mTimeItemBeans.addAll(timeItemBeans)
                refeshTimeAlbumAdapter()
            }
        })
    }

    /**
     *  上传图片：选中图片
     */
    fun uploadImage() {
        // With nothing selected, a dialog is shown and no room, album or upload is created.
        if(selectImageTimeItemBeans.size == 0){
            showOneActionDialog("请先勾选要上传的图片")
           return
        }
        // IS_CREAT_ROOM leads to room, then album, then list; IS_CREAT_ALBUM alone leads to album,
        // then list; otherwise the list opens directly.
        if (Constants.IS_CREAT_ROOM) {
            creatRoom()
        } else if (Constants.IS_CREAT_ALBUM) {
            // Room id stored by createRoomSuccess in an earlier run.
            roomId = Hawk.get("key_room_id")
            creatAlbum()
        } else {
            startUploadImageListActivity()
        }
    }

    fun startUploadImageListActivity() {
        // Numbering continues from the previous size of mSelectedPhotoList, read before it is
        // cleared: with 4 old entries and 2 selected images, the new uploads get indices 4 and 5.
        var index = App.mPhotoController.mSelectedPhotoList.size
        App.mPhotoController.mSelectedPhotoList.clear()
        App.mPhotoController.mUploadingList.clear()
        selectImageTimeItemBeans.forEach { timeimageItemBean ->
            val upload = PhotoUpload()
            upload.imageTimeItemBean = timeimageItemBean
            // Throws if an image has no thumbnailPath.
            upload.name = timeimageItemBean.thumbnailPath!!
            upload.index = index
            App.mPhotoController.addUpload(upload)
            index++
        }
        // On the direct path mProductBean and mRoom can still be null when passed on.
        startActivity<UploadImageListActivity>(
                "key_product_data" to mProductBean,
                "key_room_info" to mRoom)
    }

    /**
     * 初始化PopupWindow
     */
    private fun initPopupView() {
        selectLocalAlbumAdapter = SelectLocalAlbumAdapter(this, imgFolderBeans)
        mPopupView.lv_selectLocalAlbum.adapter = selectLocalAlbumAdapter

        mPopupView.lv_selectLocalAlbum.setOnItemClickListener { parent, view, position, id ->
            val imageFolderBean: ImgFolderBean = imgFolderBeans[position]

            // Picking the album already named in the title just closes the popup without
            // reloading.
            if (btn_nav_title.text == imageFolderBean.name) {
                mPopup.dismiss()
                return@setOnItemClickListener
            } else {
                btn_nav_title.text = imageFolderBean.name
                // Reloads the grid with that album's images; the !! relies on
                // refeshTimeAlbumAdapter having already created the adapter.
                albumUtils.getLocalAlbumsWithAlbumName(imageFolderBean.name, object : AlbumUtils.onGetLocalAlbumsWithAlbumNameCallBack {
                    override fun callBack(timeItemBeans: MutableList<TimeItemBean>) {
                        mTimeItemBeans.clear()
                        mTimeItemBeans.addAll(timeItemBeans)
                        mTimeAlbumLocalAdapter!!.notifyDataSetChanged()
                    }
                })
                mPopup.dismiss()
            }
        }

        mPopupView.lv_selectLocalAlbum?.adapter = selectLocalAlbumAdapter
    }

    /**
     * 查找本地相册
     */
    fun selectLoaclAlbum() {
        // Rebuilt on each open: the device albums, with an all-images entry inserted at index 0.
        imgFolderBeans.clear()
        imgFolderBeans.addAll(albumUtils.getLocalAlbums())
        val imgfolder = ImgFolderBean()
        imgfolder.name = "所有图片"
        imgFolderBeans.add(0, imgfolder)
        // Highlights the entry whose name matches the current title; a null folder name throws
        // here.
        imgFolderBeans.forEach {
            if (it.name!! == btn_nav_title.text) {
                it.textColor = R.color.common_text_color_blue
                it.isSelected = true
            } else {
                it.textColor = R.color.common_text_color_black
                it.isSelected = false
            }
        }

        selectLocalAlbumAdapter.notifyDataSetChanged()

        // Drops the popup below the top bar, offset 15dp right and 3dp down.
        mPopup.showAsDropDown(top_bar_layout, dip(15), dip(3), Gravity.AXIS_SPECIFIED)
    }

    //接受权限回调到此方法，通过判断requestCode确定是哪个权限操作
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A grant for the first permission triggers loading; a denial does nothing; an empty
        // result array only logs.
        if (requestCode == PERMISSIONS_REQUEST_STORAGE) {
            if (grantResults.size > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadImages()
                }
            } else {
                Log.e("授权失败。。。", "...")
            }
        }
    }

    /**
     * 图片检查状态赋值
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each image in the chosen section is first unchecked, then rechecked if the returned list
        // holds a checked entry with the same thumbnailPath. Example: section A, B, C with
        // returned A checked and B unchecked leaves A checked and selected, and B and C unchecked
        // and removed from the selection.
        if (requestCode == 3 && data != null) {
            val list = data.getSerializableExtra("selects") as ArrayList<ImageTimeItemBean>
            val item: TimeItemBean = mTimeItemBeans[selectSection]
            item.itemList.forEach {
                it.isChecked = false
                for (imageLocalTime in list) {
                    if (it.thumbnailPath == imageLocalTime.thumbnailPath) {
                        if (imageLocalTime.isChecked) {
                            Log.e("TAG", "xxx :" + imageLocalTime.isChecked + it.thumbnailPath)
                            it.isChecked = imageLocalTime.isChecked
                            break
                        }
                    }
                }
                if (it.isChecked) {
                    if (!selectImageTimeItemBeans.contains(it)) {
                        selectImageTimeItemBeans.add(it)
                    }
                } else {
                    selectImageTimeItemBeans.remove(it)
                }
            }
            mTimeAlbumLocalAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * 按钮事件
     */
    fun setOnClick() {
        btn_nav_return.onClick {
            finish()
        }
        btn_upload.onClick {
            uploadImage()
        }
        btn_nav_title.onClick {
            selectLoaclAlbum()
        }
    }

    /**
     * 创建纸语
     */
    fun creatRoom() {
        // An empty room name becomes the default name filled with the current time; an empty
        // nickname falls back to the user's nickname.
        val roomName: String? = Hawk.get("key_room_name")
        val nickName = Hawk.get<String>("key_room_nickname")


        val room = if (roomName.isNullOrEmpty())
            getString(
                R.string.room_information_default_room_name,
                System.currentTimeMillis().getDateTimeFromMilliSecond(
                    getString(R.string.room_information_default_room_name_time_format)
                )
            )
        else roomName
        val nicknames = if (nickName.isNullOrEmpty()) UserUtil.getNickname() else nickName
        //创建房间

        mPresenter.createRoom(name = room, presenter = nicknames)
    }

    /*
    * 创建房间成功
    * */
    override fun createRoomSuccess(room: RoomBean, isCopy: Boolean) {
        // Clearing the flag and saving the id keeps a later upload from creating another room; the
        // album step then uses this roomId.
        mRoom = room
        roomId = mRoom?.id
        Constants.IS_CREAT_ROOM = false
        Hawk.put("key_room_id", mRoom?.id)
        creatAlbum()
    }

    /**
     * 创建相册
     */
    fun creatAlbum() {
        // An empty album name becomes the album label followed by the current date.
        val productName: String? = Hawk.get("key_album_name")
        val productNames =
            if (productName.isNullOrEmpty()) getString(R.string.product_content_picture_album) + DateUtils.getNowDate() else productName
        //根据纸语ID创建相册
        mPresenter.addProduct(productNames, EnumProductType.TYPE_ALBUM.type, roomId!!, "")
    }

    /**
     * Clears the album flag, saves the new album id, then opens the upload list with this product.
     */
    override fun addProductSuccess(productBean: ProductBean, isShowTip: Boolean) {
        mProductBean = productBean
        Constants.IS_CREAT_ALBUM = false
        Hawk.put("key_album_id", productBean.id)
        startUploadImageListActivity()
    }

    //显示加载框
    private val mLoadingView: QMUITipDialog by lazy {
        createLoadingTip()
    }

    override fun getUi(): Int {
        return R.layout.activity_gallery
    }

    override fun showLoading() {
    }

    override fun showTipLoadingView() {
        mLoadingView.show()
    }

    override fun hideLoading() {
    }

    override fun hideTipLoadingView() {
        mLoadingView.dismiss()
    }

    override fun showFailedMsg(failedMsg: String) {
    }

    override fun errorHandling() {
    }

    override fun noNetHandling() {
    }

    override fun loginFailure() {
    }
}
