/*
 * View callbacks for managing playbacks: delete, list, set default and mark read results.
 */
package com.talbemex.android.presenter.room.view

import com.talbemex.android.baselib.presenter.view.IBaseUserView

interface IPlayBackManagerView : IBaseUserView {

    fun deletePlayBacksSuccess(result: Any)

    /**
     * Has an empty default body, so an implementer that does not override it silently ignores the
     * list.
     */
    fun getPlayBackManagerListSuccess(dataList: ArrayList<com.talbemex.android.bean.PlaybackBean>) {

    }

    fun setDefaultPlayBackSuccess(room: com.talbemex.android.bean.RoomBean)

    fun setPlayBackIsReadSuccess(result: Any)

}
