/*
 * Builds a Runnable that, when run, asks the presenter for info on the activity's current live by
 * its id.
 */
package com.talbemex.android.ui.activity.room

class LoadDataRunnableProvider(private val activity: LiveActivity) : Function0<Runnable> {
    override fun invoke(): Runnable {
        return Runnable {
            //获取直播最新状态
            activity.mPresenter.getLiveInfo(activity.mLive.id)
        }
    }
}
