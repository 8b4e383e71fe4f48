package com.talbemex.android.presenter.find

import com.talbemex.android.baselib.data.listener.IBaseApiResultListener
import com.talbemex.android.baselib.presenter.BasePresenter
import com.talbemex.android.bean.AdvertisementBean
import com.talbemex.android.bean.FindBean
import com.talbemex.android.data.repository.OmsRepository
import com.talbemex.android.presenter.find.view.IFindView

import java.util.ArrayList

/**
 * Loads the find feed and advertisements. Every outcome hides the loading indicator before it
 * reaches the view.
 */
class FindPresenter : BasePresenter<IFindView>() {


    /**
     * page goes to OmsRepository unchanged, and no paging state is kept here.
     */
    fun getFindList(page: Int) {
        // Returns before showLoading, so no indicator is left open when offline.
        if (!checkNetWork()) {
            return
        }

        getMView().showLoading()

        OmsRepository.INSTANCE.getFindList(page, object : IBaseApiResultListener {
            override fun error() {
                getMView().hideLoading()
                getMView().errorHandling()
            }

            override fun successful(result: Any) {
                getMView().hideLoading()
                // The repository must deliver an ArrayList<FindBean>. The cast checks only the
                // list type, so a wrong element type fails later where the items are read.
                getMView().getFindListSuccess(result as ArrayList<FindBean>)
            }

            override fun failed(failedMsg: String) {
                getMView().hideLoading()
                getMView().showFailedMsg(failedMsg)
            }

            override fun noNet() {
                getMView().hideLoading()
                getMView().noNetHandling()
            }

        })
    }

    /**
     * Each call sets off its own showLoading/hideLoading pair. If this runs alongside getFindList,
     * the first reply to arrive hides the indicator.
     */
    fun getAdvertisements() {
        if (!checkNetWork()) {
            return
        }

        getMView().showLoading()

        OmsRepository.INSTANCE.getAdvertisements(object : IBaseApiResultListener {
            override fun error() {
                getMView().hideLoading()
                getMView().errorHandling()
            }

            override fun successful(result: Any) {
                getMView().hideLoading()
                // This unchecked cast works the same way as the one in getFindList.
                getMView().getAdvertisementsSuccess(result as ArrayList<AdvertisementBean>)
            }

            override fun failed(failedMsg: String) {
                getMView().hideLoading()
                getMView().showFailedMsg(failedMsg)
            }

            override fun noNet() {
                getMView().hideLoading()
                getMView().noNetHandling()
            }

        })
    }

}
