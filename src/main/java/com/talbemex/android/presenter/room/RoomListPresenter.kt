/*
 * Drives the room list screen. Each method calls a RoomRepository, ProductRepository,
 * YunRepository or UserRepository singleton with a listener, and each outcome is routed to the
 * view. Where a loading view was shown, it is hidden before the outcome is reported. Creating a
 * room as a copy chains four calls: createRoom, then getProducts on the source room, then
 * copyProducts into the new room, then editRoom to set a default product. Each step passes the new
 * RoomBean forward, and any later failure still reports createRoomSuccess with the copy flag true.
 * Ending a live room, checking for updates and saving device info drop their failures silently.
 */
package com.talbemex.android.presenter.room

import cn.jpush.android.api.JPushInterface
import com.talbemex.android.App
import com.talbemex.android.baselib.data.listener.IBaseApiResultListener
import com.talbemex.android.baselib.data.listener.IBaseUserApiResultListener
import com.talbemex.android.baselib.presenter.BasePresenter
import com.talbemex.android.bean.CheckForUpdateResult
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.data.protocol.CopyProductsReq
import com.talbemex.android.data.protocol.SaveDeviceInfoReq
import com.talbemex.android.data.repository.ProductRepository
import com.talbemex.android.data.repository.RoomRepository
import com.talbemex.android.data.repository.UserRepository
import com.talbemex.android.data.repository.YunRepository
import com.talbemex.android.presenter.room.view.IRoomListView

/**
 * 房间列表页面
 */
class RoomListPresenter: BasePresenter<IRoomListView>() {

    /**
     * 获取房间列表
     */
    fun getRoomList() {
        // When checkNetWork fails, the method returns before any loading view is shown, so the
        // view gets no callback at all from this call.
        if (!checkNetWork()) return
        mView.showLoading()
        // Every branch hides the full-screen loading first, so the indicator never stays up
        // whichever of the five outcomes arrives.
        RoomRepository.INSTANCE.getRooms(object : IBaseUserApiResultListener{
            override fun successful(result: Any) {
                mView.hideLoading()
                // The cast is unchecked because generic element types are erased at runtime, so a
                // list holding other elements would only fail where the view reads an item.
                mView.getRoomListSuccess(result as ArrayList<RoomBean>)
            }

            override fun loginFailure() {
                mView.hideLoading()
                mView.loginFailure()
            }

            override fun failed(failedMsg: String) {
                mView.hideLoading()
                mView.showFailedMsg(failedMsg)
            }

            override fun error() {
                mView.hideLoading()
                mView.errorHandling()
            }

            override fun noNet() {
                mView.hideLoading()
                mView.noNetHandling()
            }
        })
    }

    /**
     * 删除房间
     */
    fun deleteRoom(room: RoomBean, position: Int){
        if (!checkNetWork()) return
        mView.showTipLoadingView()
        // Only room.id goes to the server; position is never sent and is just echoed back with the
        // same room to deleteRoomSuccess so the view can drop that row.
        RoomRepository.INSTANCE.deleteRoom(room.id, object : IBaseUserApiResultListener {
            override fun loginFailure() {
                mView.hideTipLoadingView()
                mView.loginFailure()
            }

            override fun successful(result: Any) {
                mView.hideTipLoadingView()
                mView.deleteRoomSuccess(room,position)
            }

            override fun failed(failedMsg: String) {
                mView.hideTipLoadingView()
                mView.showFailedMsg(failedMsg)
            }

            override fun error() {
                mView.hideTipLoadingView()
                mView.errorHandling()
            }

            override fun noNet() {
                mView.hideTipLoadingView()
                mView.noNetHandling()
            }

        })
    }

    /**
     * 创建房间 isCopy：是否是复制创建
     */
    fun createRoom(copyRoomId: Int = -1, name: String, presenter: String, isCopy: Boolean = false){
        // copyRoomId defaults to -1 and is read only when isCopy is true. Because a defaulted
        // parameter comes first, a call like createRoom("a", "b") does not compile, so callers
        // must either name name and presenter or pass copyRoomId positionally.
        if (!checkNetWork()) return
        mView.showTipLoadingView()
        RoomRepository.INSTANCE.createRoom(name,presenter,object : IBaseUserApiResultListener{
            override fun loginFailure() {
                mView.hideTipLoadingView()
                mView.loginFailure()
            }

            override fun successful(result: Any) {
                val roomBean = result as RoomBean
                // In the copy path the tip loading view stays visible; it is hidden only at
                // whichever later step in getProducts, copyProducts or editRoom ends the chain.
                if(isCopy){
                    getProducts(copyRoomId,roomBean)
                }else{
                    mView.hideTipLoadingView()
                    // The false flag tells the view this is a plain creation, while every
                    // copy-path ending passes true.
                    mView.createRoomSuccess(roomBean,false)
                }
            }

            override fun failed(failedMsg: String) {
                mView.hideTipLoadingView()
                mView.showFailedMsg(failedMsg)
            }

            override fun error() {
                mView.hideTipLoadingView()
                mView.errorHandling()
            }

            override fun noNet() {
                mView.hideTipLoadingView()
                mView.noNetHandling()
            }
        })
    }

    /**
     * Reads the products of the source room copyRoomId, not of the new room. It runs only inside
     * the copy chain, while the tip loading view is still showing.
     */
    fun getProducts(copyRoomId: Int,roomBean: RoomBean){
        ProductRepository.INSTANCE.getProducts(copyRoomId,object : IBaseUserApiResultListener{
            override fun loginFailure() {
                mView.hideTipLoadingView()
                mView.loginFailure()
            }

            override fun successful(result: Any) {

                val list = result as ArrayList<ProductBean>

                if(list.size > 0){
                    // sort() uses ProductBean's own Comparable ordering, so the copy requests are
                    // built in that order.
                    list.sort()
                    val newList = arrayListOf<CopyProductsReq.ProductReq>()
                    for (productBean in list){
                        // Each request pairs the new room's id with one source product id. For
                        // example, a new room 42 and sorted products 7 and 9 give requests (42, 7)
                        // and (42, 9).
                        newList.add(CopyProductsReq.ProductReq(roomBean.id, productBean.id))
                    }
                    copyProducts(CopyProductsReq(newList), roomBean)
                }else{
                    // An empty source room leaves nothing to copy, so the chain ends here as a
                    // finished copy.
                    mView.hideTipLoadingView()
                    mView.createRoomSuccess(roomBean,true)
                }
            }

            // The new room already exists at this point, so a failure to read products is not
            // shown as an error. The view still gets the created room with the copy flag set.
            override fun failed(failedMsg: String) {
                mView.hideTipLoadingView()
                mView.createRoomSuccess(roomBean,true)
            }

            override fun error() {
                mView.hideTipLoadingView()
                mView.createRoomSuccess(roomBean,true)
            }

            override fun noNet() {
                mView.hideTipLoadingView()
                mView.createRoomSuccess(roomBean,true)
            }

        })
    }

    /**
     * Sends all product pairs in one request. The returned list is the products now in the new
     * room, and it feeds the default-product step.
     */
    fun copyProducts(copyProductsReq: CopyProductsReq, roomBean: RoomBean){
        ProductRepository.INSTANCE.copyProducts(copyProductsReq,object : IBaseUserApiResultListener{
            override fun loginFailure() {
                mView.hideTipLoadingView()
                mView.loginFailure()
            }

            override fun successful(result: Any) {
                val list = result as ArrayList<ProductBean>
                list.sort()
                if (list.size > 0){
                    // After sorting, list[0] is the first product in ProductBean's ordering, and
                    // its id becomes the new room's default goods id.
                    editRoom(list[0].id, roomBean)
                }else{
                    mView.hideTipLoadingView()
                    mView.createRoomSuccess(roomBean,true)
                }
            }

            // As in getProducts, a failed copy still reports the already created room rather than
            // an error.
            override fun failed(failedMsg: String) {
                mView.hideTipLoadingView()
                mView.createRoomSuccess(roomBean,true)
            }

            override fun error() {
                mView.hideTipLoadingView()
                mView.createRoomSuccess(roomBean,true)
            }

            override fun noNet() {
                mView.hideTipLoadingView()
                mView.createRoomSuccess(roomBean,true)
            }

        })
    }

    fun editRoom(defaultGoodsId: Int, roomBean: RoomBean){
        // Only defaultGoodsId and roomId are passed by name, so every other editRoom parameter
        // takes its declared default.
        RoomRepository.INSTANCE.editRoom(defaultGoodsId = defaultGoodsId, roomId = roomBean.id,listener = object : IBaseUserApiResultListener{
            override fun loginFailure() {
                mView.hideTipLoadingView()
                mView.loginFailure()
            }

            override fun successful(result: Any) {
                mView.hideTipLoadingView()
                // On success the view receives the RoomBean returned by this edit. The failure
                // branches fall back to the RoomBean held since creation.
                mView.createRoomSuccess(result as RoomBean,true)
            }

            override fun failed(failedMsg: String) {
                mView.hideTipLoadingView()
                mView.createRoomSuccess(roomBean,true)
            }

            override fun error() {
                mView.hideTipLoadingView()
                mView.createRoomSuccess(roomBean,true)
            }

            override fun noNet() {
                mView.hideTipLoadingView()
                mView.createRoomSuccess(roomBean,true)
            }

        })
    }

    /**
     * 结束直播房间
     */
    fun endRoomStatus(roomId: Int){
        // Sends roomId with the fixed values 2 and 0 and three nulls. There is no network check or
        // loading view here, and only success and login failure reach the view.
        RoomRepository.INSTANCE.updateLiveStatus(roomId, 2, 0, null,null,null,object :IBaseUserApiResultListener{
            override fun loginFailure() {
                mView.loginFailure()
            }

            override fun successful(result: Any) {
                mView.endLiveRoomSuccess()
            }

            // Failures while ending the room are dropped, so the view gets no callback for them.
            override fun failed(failedMsg: String) {

            }

            override fun error() {

            }

            override fun noNet() {

            }

        })
    }

    /**
     * 检测更新app
     */
    fun checkForUpdate() {
        // IBaseApiResultListener has no loginFailure branch. Only a successful result reaches the
        // view, and every failure is ignored.
        if (!checkNetWork()) return
        YunRepository.INSTANCE.checkForUpdate(object : IBaseApiResultListener{
            override fun successful(result: Any) {
                mView.checkForUpdateAppSuccess(result as CheckForUpdateResult)
            }

            override fun failed(failedMsg: String) {

            }

            override fun error() {

            }

            override fun noNet() {

            }
        })
    }

    /**
     * 保存设备信息
     */
    fun saveDeviceInfo() {
        // The push registration id is read from JPush using the App.instanse context. It is sent
        // without a network check, and every outcome is ignored.
        val registrationId = JPushInterface.getRegistrationID(App.instanse)

        val saveDeviceInfoReq = SaveDeviceInfoReq(registrationId)
        UserRepository.INSTANCE.saveDeviceInfo(saveDeviceInfoReq, object : IBaseUserApiResultListener{
            override fun successful(result: Any) {

            }

            override fun loginFailure() {

            }

            override fun failed(failedMsg: String) {

            }

            override fun error() {

            }

            override fun noNet() {

            }

        })

    }

    /**
     * 获取房间信息
     */
    fun getRoomInfo(roomId: Int,position: Int) {
        if (!checkNetWork()) return
        mView.showTipLoadingView()
        // position is not sent. It is handed back with the fetched RoomBean so the view can update
        // that item in place.
        RoomRepository.INSTANCE.getRoom(roomId, object : IBaseUserApiResultListener {
            override fun loginFailure() {
                mView.hideTipLoadingView()
                mView.loginFailure()
            }

            override fun successful(result: Any) {
                mView.hideTipLoadingView()
                mView.getRoomInfoSuccess(result as RoomBean,position)
            }

            override fun failed(failedMsg: String) {
                mView.hideTipLoadingView()
                mView.showFailedMsg(failedMsg)
            }

            override fun error() {
                mView.hideTipLoadingView()
                mView.errorHandling()
            }

            override fun noNet() {
                mView.hideTipLoadingView()
                mView.noNetHandling()
            }

        })
    }

    /**
     * 修改房间分享
     */
    fun shareEditRoom(shareTitle: String,shareDes: String,roomBean: RoomBean) {
        // Only the share title, share description and roomId are named, so the remaining editRoom
        // parameters keep their declared defaults.
        RoomRepository.INSTANCE.editRoom(sharedTitle = shareTitle, sharedDescription = shareDes,
            roomId = roomBean.id, listener = object : IBaseUserApiResultListener{
                override fun loginFailure() {
                    mView.hideTipLoadingView()
                    mView.loginFailure()
                }

                override fun successful(result: Any) {
                    mView.hideTipLoadingView()
                    // The RoomBean returned by the server goes to shareRoomInfoSuccess, not the
                    // roomBean that was passed in.
                    mView.shareRoomInfoSuccess(result as RoomBean)
                }

                override fun failed(failedMsg: String) {
                    mView.hideTipLoadingView()
                    mView.showFailedMsg(failedMsg)

                }

                override fun error() {
                    mView.hideTipLoadingView()
                    mView.errorHandling()
                }

                override fun noNet() {
                    mView.hideTipLoadingView()
                    mView.noNetHandling()
                }

            })
    }

}
