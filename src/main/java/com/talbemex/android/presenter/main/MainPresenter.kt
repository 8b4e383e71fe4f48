/*
 * Starts three requests from the main screen with no network check and no loading indicator: an
 * app update check, a device-info save and an article fetch. Only the successes of the update
 * check and the article fetch reach the view, each cast to its expected result type. Every
 * failure, error and no-network outcome, and every outcome of the device-info save, is dropped in
 * an empty callback. The three methods share no state and can be called in any order.
 */
package com.talbemex.android.presenter.main

import cn.jpush.android.api.JPushInterface

import com.talbemex.android.App
import com.talbemex.android.baselib.data.listener.IBaseApiResultListener
import com.talbemex.android.baselib.data.listener.IBaseUserApiResultListener
import com.talbemex.android.baselib.presenter.BasePresenter
import com.talbemex.android.bean.ArticlesBean
import com.talbemex.android.bean.CheckForUpdateResult
import com.talbemex.android.data.protocol.SaveDeviceInfoReq
import com.talbemex.android.data.repository.OmsRepository
import com.talbemex.android.data.repository.UserRepository
import com.talbemex.android.data.repository.YunRepository
import com.talbemex.android.presenter.main.view.IMainView

class MainPresenter : BasePresenter<IMainView>() {
    fun checkForUpdate() {
        YunRepository.INSTANCE.checkForUpdate(object : IBaseApiResultListener {
            override fun successful(result: Any) {
                mView.checkForUpdateAppSuccess(result as CheckForUpdateResult)
            }

            override fun error() {
            }

            override fun failed(failedMsg: String) {
            }

            override fun noNet() {
            }
        })
    }

    fun saveDeviceInfo() {
        // Uses the JPush registration ID, read through the application instance, as the device
        // info sent to UserRepository.
        val registrationID = JPushInterface.getRegistrationID(App.instanse)
        val req =  SaveDeviceInfoReq(registrationID)
        UserRepository.INSTANCE.saveDeviceInfo(req, object : IBaseUserApiResultListener {
            override fun successful(result: Any) {
            }

            override fun error() {
            }

            override fun failed(failedMsg: String) {
            }

            override fun noNet() {
            }

            // IBaseUserApiResultListener adds loginFailure to the four usual outcomes; it too is
            // ignored here.
            override fun loginFailure() {
            }

        })

    }

    fun getArticles() {
        // the leading paging arguments keep their defaults
        OmsRepository.INSTANCE.getArticles(listener = object : IBaseApiResultListener {
            override fun successful(result: Any) {
                mView.getArticlesSuccess(result as ArticlesBean)
            }

            override fun error() {

            }

            override fun failed(failedMsg: String) {
            }

            override fun noNet() {
            }

        })
    }
}
