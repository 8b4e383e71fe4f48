/*
 * Shows a web article in an in-app WebView and lets the user share it, all driven by one
 * UmShareBean read from the launching intent. The bean supplies the title bar text, the URL the
 * WebView loads, and the title, thumbnail and description of the share payload built in initUm.
 * The WebView client shows empty_view as a loading overlay while a page loads and hides it when
 * loading ends. The activity's resume, pause and destroy are passed on to the WebView. Back first
 * steps through the WebView's history and only then closes the page.
 */
package com.talbemex.android.ui.activity.article

import android.graphics.Bitmap
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.showError
import com.talbemex.android.baselib.ext.showFailedTip
import com.talbemex.android.baselib.ext.showNetWorkError
import com.talbemex.android.baselib.ui.activity.BaseMvpActivity
import com.talbemex.android.bean.UmShareBean
import com.talbemex.android.ext.getCompressionImgUrl
import com.talbemex.android.ext.shareArticle
import com.talbemex.android.presenter.article.ArticlePresenter
import com.talbemex.android.presenter.article.view.IArticleView
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import kotlinx.android.synthetic.main.activity_article.*

/**
 * 文章页
 */
class ArticleActivity : BaseMvpActivity<ArticlePresenter>(), IArticleView {
    override fun getPageName(): String = getString(R.string.article_name)

    //分享网页内容体
    private lateinit var mUmWeb: UMWeb

    /**
     * 分享文章的数据
     */
    private val mUmShareBean by lazy {
        // The cast fails if the extra is missing or holds another type, and because the value is
        // lazy this only happens on first use, in initUm or initView.
        intent.getSerializableExtra("key_umshare_data") as UmShareBean
    }

    override fun getUi(): Int = R.layout.activity_article

    override fun initPresenter() {
        mPresenter = ArticlePresenter()
        mPresenter.mView = this
    }

    override fun initData() {
        initUm()
    }

    // mUmWeb is lateinit and assigned only here, so the share click in initListener throws unless
    // initData has run first.
    private fun initUm() {
        //从网络引入
        mUmWeb = UMWeb(mUmShareBean.url)
        mUmWeb.setTitle(mUmShareBean.title)
        //无图片地址时使用应用图标
        val image = if (mUmShareBean.imageUrl.isBlank()) {
            UMImage(this, R.mipmap.logo)
        } else {
            UMImage(this, mUmShareBean.imageUrl.getCompressionImgUrl())
        }
        //压缩为png格式的字节流
        image.compressFormat = Bitmap.CompressFormat.PNG
        mUmWeb.setThumb(
            image
        )  //缩略图
        //描述
        mUmWeb.setDescription(
            if (mUmShareBean.description.isBlank()) {
                mUmShareBean.url
            } else {
                mUmShareBean.description
            }
        )
    }

    override fun initView() {
        top_view?.setTitleText(mUmShareBean.title)
        val mUserAgent = web_view?.settings?.userAgentString
        // Keeps the WebView's default user agent and appends the app token, so pages receive both;
        // the safe-call assignment is skipped if the settings are null.
        web_view?.settings?.userAgentString = "$mUserAgent TalbeMexAppForAndroid "
    }

    override fun initListener() {
        top_view?.setBackClickListener {
            finish()
        }
        top_view?.setRightTextClickListener {
            shareArticle(mUmWeb, mUmShareBean.title, mUmShareBean.url)
        }

        web_view?.webViewClient = object : WebViewClient() {
            override fun onPageStarted(
                webView: WebView?,
                url: String?,
                favicon: Bitmap?
            ) {
                super.onPageStarted(webView, url, favicon)
                // Fires on every page start, including links followed inside the WebView, so the
                // overlay returns on each navigation until onPageFinished hides it.
                showLoading()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                hideLoading()
            }
        }
    }

    override fun loadData() {
        web_view?.loadUrl(mUmShareBean.url)
    }

    override fun showLoading() {
        empty_view?.show(true)
    }

    override fun hideLoading() {
        empty_view?.hide()
    }

    override fun showFailedMsg(failedMsg: String) {
        showFailedTip(failedMsg)
    }

    override fun errorHandling() {
        empty_view?.showError {
        }
    }

    override fun noNetHandling() {
        empty_view?.showNetWorkError {
        }
    }

    override fun onResume() {
        super.onResume()
        web_view?.onResume()
    }

    override fun onPause() {
        super.onPause()
        web_view?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        web_view?.destroy()
    }

    override fun onBackPressedSupport() {
        // When the WebView has pages behind the current one, back goes to the previous page; on
        // the first page it closes the activity.
        if (web_view.canGoBack()) {
            web_view.goBack()
        } else {
            finish()
        }
    }
}
