/*
 * Callbacks through which FindPresenter hands the view the find list for a requested page and the
 * advertisement list.
 */
package com.talbemex.android.presenter.find.view

import com.talbemex.android.baselib.presenter.view.IBaseView
import com.talbemex.android.bean.AdvertisementBean
import com.talbemex.android.bean.FindBean

import java.util.ArrayList

interface IFindView : IBaseView {

    fun getFindListSuccess(findList: ArrayList<FindBean>)

    fun getAdvertisementsSuccess(advertisements: ArrayList<AdvertisementBean>)

}
