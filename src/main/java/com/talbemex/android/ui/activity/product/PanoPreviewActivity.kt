/*
 * Shows a panorama in pano_view, taken either from a PanoBean passed in the intent or from demo
 * data that the presenter fetches. initData reads the passed bean and title, initView shows
 * loading, and loadData starts the viewer and gives it the bean. When the viewer reports readiness
 * through krpReadyCallback, the activity either loads the default scene at once or asks the
 * presenter for demo data, which arrives in getDemoDataSuccess. empty_view shows loading, no-data,
 * error and no-network states, and its retries repeat the demo request. Lifecycle calls are
 * forwarded to pano_view, and back can return the checkbox state to the caller.
 */
package com.talbemex.android.ui.activity.product

import android.app.Activity
import android.content.Intent
import cn.jzvd.JzvdStd
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.showError
import com.talbemex.android.baselib.ext.showNetWorkError
import com.talbemex.android.baselib.ext.showNoData
import com.talbemex.android.baselib.ui.activity.BaseMvpActivity
import com.talbemex.android.bean.ProductBean.PanoBean
import com.talbemex.android.event.LoginFailureEvent
import com.talbemex.android.ext.getDefaultSceneId
import com.talbemex.android.presenter.product.PanoPreviewPresenter
import com.talbemex.android.presenter.product.view.IPanoPreviewView
import com.talbemex.android.widget.listener.PanoListener
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_pano_preview.*
import org.greenrobot.eventbus.EventBus

class PanoPreviewActivity : BaseMvpActivity<PanoPreviewPresenter>(), IPanoPreviewView {

    /**
     * Set from the intent in initData and replaced by getDemoDataSuccess, so it stays null when no
     * "key_pano_data" extra is passed.
     */
    private var mPano: PanoBean? = null

    private val isShowCheckBox: Boolean by lazy {
        intent.getBooleanExtra("key_is_show_check_box", false)
    }

    private val isChecked: Boolean by lazy {
        intent.getBooleanExtra("key_is_checked", false)
    }

    private val productId: Int by lazy {
        intent.getIntExtra("key_product_id", -1)
    }

    /**
     * -1 means no demo, so the readiness callback loads the passed bean's scene instead of
     * fetching.
     */
    private val demoId: Int by lazy {
        intent.getIntExtra("key_demo_id", -1)
    }

    override fun getPageName(): String {
        return getString(R.string.pano_preview_view)
    }

    override fun getUi(): Int {
        return R.layout.activity_pano_preview
    }

    override fun initPresenter() {
        mPresenter = PanoPreviewPresenter()
        mPresenter.mView = this
    }


    override fun initData() {
        val data = intent.getSerializableExtra("key_pano_data")
        if (data != null) {
            // The cast throws if the extra is some other Serializable type.
            mPano = data as PanoBean
            top_bar_layout?.setTitleText(mPano!!.name)
        }
    }

    override fun initView() {

        top_bar_layout?.showChecked(isShowCheckBox)

        top_bar_layout?.setChecked(isChecked)

        showLoading()
    }

    override fun initListener() {

        top_bar_layout?.setBackClickListener {
            onBackPressed()
        }

        pano_view?.setListener(object : PanoListener() {
            override fun krpReadyCallback() {
                // For example, with demoId -1 loading is hidden and mPano's default scene is
                // loaded, while with demoId 5 getDemoData(5) runs and the scene loads in
                // getDemoDataSuccess.
                if (demoId == -1) {
                    hideLoading()
                    // getDefaultSceneId is an extension on the nullable bean, so it is called even
                    // when mPano is null.
                    pano_view?.loadScene(mPano.getDefaultSceneId())
                } else {
                    mPresenter.getDemoData(demoId)
                }
            }
        })
    }


    override fun loadData() {
        pano_view?.initLoad()
        pano_view?.setPanoBean(mPano)
    }

    override fun getDemoDataSuccess(panoBean: PanoBean) {
        mPano = panoBean
        // The fetched demo bean replaces the passed one, so the title, the viewer's bean and the
        // scene are all refreshed from it.
        top_bar_layout?.setTitleText(mPano!!.name)
        pano_view?.setPanoBean(mPano)
        pano_view?.loadScene(mPano.getDefaultSceneId())
    }


    override fun onBackPressedSupport() {
        // If the video player takes the back press, the screen stays open.
        if (JzvdStd.backPress()) {
            return
        }

        if (isShowCheckBox) {
            val intent = Intent()
            // The cast picks the Serializable overload of putExtra, so the value is null when the
            // top bar is missing, and without the checkbox no result is set at all.
            intent.putExtra("key_is_checked", top_bar_layout?.getChecked() as Serializable?)
            intent.putExtra("key_product_id", productId)
            setResult(Activity.RESULT_OK, intent)
        }

        finish()
    }


    override fun onResume() {
        super.onResume()
        pano_view?.onResume()
    }

    override fun onPause() {
        super.onPause()
        pano_view?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        pano_view?.onDestroy()
    }

    override fun showLoading() {
        empty_view?.show(true)
    }

    override fun hideLoading() {
        empty_view?.hide()
    }

    override fun showFailedMsg(failedMsg: String) {
        empty_view?.showNoData(failedMsg)
    }

    override fun errorHandling() {
        empty_view?.showError {
            mPresenter.getDemoData(demoId)
        }
    }

    override fun noNetHandling() {
        empty_view?.showNetWorkError {
            mPresenter.getDemoData(demoId)
        }
    }

    override fun loginFailure() {
        // Login failures are posted on the default EventBus for whichever subscribers handle
        // LoginFailureEvent.
        EventBus.getDefault().post(LoginFailureEvent())
    }
}
