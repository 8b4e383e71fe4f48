/*
 * View callbacks that deliver a single PlaybackBean and, separately, a PlaybackDataBean to the
 * implementing screen.
 */
package com.talbemex.android.presenter.room.view

import com.talbemex.android.baselib.presenter.view.IBaseView

interface IPlaybackView : IBaseView {
    fun getPlaybackSuccess(playbackBean: com.talbemex.android.bean.PlaybackBean)

    fun getPlaybackDataSuccess(playbackDataBean: com.talbemex.android.bean.PlaybackDataBean)

}
