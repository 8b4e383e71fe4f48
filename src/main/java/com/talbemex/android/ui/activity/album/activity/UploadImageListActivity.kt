/*
 * Shows the photos that are still uploading and updates the list as progress callbacks arrive from
 * the upload manager. photoUploads is copied from App.mPhotoController when the screen opens. The
 * same list backs the adapter. Each upload is removed from it when its progress reaches 100. When
 * the list is empty, the service is stopped and a finished label appears. Leaving by back key or
 * nav button while uploads remain asks whether to wait or abort. Either exit path refreshes the
 * album list and product screens beneath this one. onDestroy detaches the listener.
 */
package com.talbemex.android.ui.activity.album.activity

import android.app.Activity
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.talbemex.android.App
import com.talbemex.android.R
import com.talbemex.android.baselib.base.AppManager
import com.talbemex.android.baselib.ext.showTwoActionDialog
import com.talbemex.android.baselib.ui.activity.BaseActivity
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.ui.activity.album.adapter.UploadProgressAdapter
import com.talbemex.android.ui.activity.album.bean.ImageTimeItemBean
import com.talbemex.android.ui.activity.album.upload.PhotoUpload
import com.talbemex.android.ui.activity.album.utils.QiNiuUploadManager
import com.talbemex.android.ui.activity.product.ProductContentActivity
import com.qmuiteam.qmui.kotlin.onClick
import java.util.Stack

/**
 * @description : 正在上传的图片列表
 */
class UploadImageListActivity : BaseActivity() {

    var datas:ArrayList<ImageTimeItemBean> = ArrayList<ImageTimeItemBean>()
    /**
     * Backing list of the adapter. It shrinks as uploads finish, and its size decides whether
     * leaving needs confirmation.
     */
    var photoUploads:ArrayList<PhotoUpload> = ArrayList<PhotoUpload>()
    var adapter:UploadProgressAdapter?=null


    override fun initView() {
        super.initView()

        //开启服务
        App.instanse?.startService()
        // This is a one-time copy. Uploads added to the controller later do not appear here.
        photoUploads.addAll(App.mPhotoController.uploadingUploads)
        QiNiuUploadManager.getInstance(this).mUploadProgressListener = object : QiNiuUploadManager.UploadProgressListener {
            override fun getUploadProgress(progress: Double, imageTimeItemBean: ImageTimeItemBean,photoUpload: PhotoUpload) {
                // Completion is an exact comparison, so only a reported value of exactly 100.0
                // removes the row.
                if (progress == 100.0)
                {
                    photoUploads.remove(photoUpload)
                    // The upload is also dropped from the selected list and the controller, so it
                    // is not listed again if the screen is reopened.
                    App.mPhotoController.mSelectedPhotoList.remove(photoUpload)
                    App.mPhotoController.removeUpload(photoUpload)
                }

                // Runs for partial progress too, so each row's progress redraws on every callback.
                adapter!!.notifyDataSetChanged()
                // Only true after the last finished upload was removed above.
                if (photoUploads.size == 0)
                {
                    Log.e("全部上传完成","...")
                    //关闭服务
                    App.instanse?.stopService()
                    var tv_uploaFinish = findViewById<TextView>(R.id.tv_uploaFinish)
                    tv_uploaFinish.visibility = View.VISIBLE

                }
            }

            // Only clears the controller entry. The row itself leaves the list through the 100
            // progress path.
            override fun uploadAssetSuccess(progress: Double, imageTimeItemBean: ImageTimeItemBean,upload: PhotoUpload) {
                App.mPhotoController.removeUpload(upload)
            }

        }



        // On first initView the adapter is created over photoUploads and attached to the list
        // view.
        if (adapter == null)
        {
            adapter = UploadProgressAdapter(this, photoUploads)
            var lv_upload_list = findViewById<ListView>(R.id.lv_upload_list)
            lv_upload_list.adapter = adapter
        }else{
            adapter!!.notifyDataSetChanged()
        }

        initClick()

    }

    fun initClick(){
        var btn_nav_return = findViewById<Button>(R.id.btn_nav_return)
        btn_nav_return.onClick {
            if (photoUploads.size != 0){
                // "Wait" restarts the service and stays here. "Abort" stops the service, resets
                // the controller and then refreshes the screens below.
                showTwoActionDialog("有内容这在上传, 确认退出？","退出后, 所有内容将被终止", "等待完成", "终止并退出", {
                    //等待完成
                    App.instanse?.startService()
                }, {
                    //单独关闭服务
                    App.instanse!!.stopService()
                    //重置上传控制器
                    App.mPhotoController.reset()
                    refreshAlbumListActivityData()
                })
            }else{
                refreshAlbumListActivityData()
            }
        }
    }



    override fun getUi(): Int {
        return R.layout.activity_upload_list
    }

    override fun getPageName(): String {
        return javaClass.simpleName
    }

    override fun onDestroy() {
        // Cleared so the manager stops calling back into this destroyed activity.
        QiNiuUploadManager.getInstance(this).mUploadProgressListener = null
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if (photoUploads.size != 0){
                showTwoActionDialog("有内容这在上传, 确认退出？","退出后, 所有内容将被终止", "等待完成", "终止并退出", {
                    //等待完成
                    App.instanse?.startService()
                }, {
                    //单独关闭服务
                    App.instanse!!.stopService()
                    //重置上传控制器
                    App.mPhotoController.reset()
                    refreshAlbumListActivityData()
                })
                // Returns without calling super, so the back press does not close the screen while
                // the dialog decides.
                return false
            }else{
                refreshAlbumListActivityData()
            }
        }
        return super.onKeyDown(keyCode, event)
    }


    //重新加载相册列表
    fun refreshAlbumListActivityData(){

        AppManager.getInstance().finishActivity(2)
        val mActivitys:Stack<Activity> =  AppManager.getInstance().activityStack
        // After finishActivity(2), the top of the stack must be AlbumListActivity and the one
        // under it ProductContentActivity, or these casts throw.
        val activity = mActivitys[mActivitys.size-1] as AlbumListActivity
        if (intent.getSerializableExtra("key_product_data") != null){
            activity.productBean = intent.getSerializableExtra("key_product_data") as ProductBean
        }
        //更新数据
        activity.loadData()

        val productContentActivity = mActivitys[mActivitys.size-2] as ProductContentActivity
        if (intent.getSerializableExtra("key_room_info") != null){
            productContentActivity.mRoom = intent.getSerializableExtra("key_room_info") as RoomBean
            productContentActivity.mRoom.defaultProduct = activity.productBean
        }
        //更新数据
        productContentActivity.loadData()

    }

}
