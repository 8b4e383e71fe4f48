/*
 * Shows the page described by the UmShareBean extra and lets the user share it. initData builds
 * the share object from the bean, initView sets the title and installs the WebViewClient, and
 * loadData loads the bean's url. While a page loads, the client shows empty_view. When the page
 * has finished, it fills in a missing title, and it decides where each followed link opens. mUmWeb
 * is lateinit and is set only in initUm, so the share click and onPageFinished depend on initData
 * having run first.
 */
package com.talbemex.android.ui.activity.web

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri

import com.talbemex.android.R
import com.talbemex.android.baselib.common.Constants
import com.talbemex.android.baselib.ui.activity.BaseActivity
import com.talbemex.android.bean.UmShareBean
import com.talbemex.android.ext.getCompressionImgUrl
import com.talbemex.android.ext.shareWeb
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import kotlinx.android.synthetic.main.activity_web.*

/**
 * 网页
 */
class WebActivity : BaseActivity() {

    // Read once on first use; the non-null cast throws if the extra is missing, so every caller
    // must put a UmShareBean under "key_umshare_data".
    private val mUmShareBean by lazy {
        intent.getSerializableExtra("key_umshare_data") as UmShareBean
    }

    private lateinit var mUmWeb: UMWeb

    override fun onResume() {
        super.onResume()
        // The WebView is paused, resumed and destroyed together with the activity.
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

    override fun initData() {
        initUm()
    }

    private fun initUm() {
        mUmWeb = UMWeb(mUmShareBean.url)
        mUmWeb.setTitle(mUmShareBean.title)
        // A blank imageUrl falls back to the bundled logo as the share thumbnail.
        val umImage = if (mUmShareBean.imageUrl.isBlank()) {
            UMImage(this, R.mipmap.logo)
        } else {
            UMImage(this, mUmShareBean.imageUrl.getCompressionImgUrl())
        }
        umImage.compressFormat = Bitmap.CompressFormat.PNG
        mUmWeb.setThumb(umImage)
        // A blank description is replaced by the url, so a bean with description "" shares its
        // link text as the description.
        mUmWeb.description = if (mUmShareBean.description.isBlank()) {
            mUmShareBean.url
        } else {
            mUmShareBean.description
        }
    }

    override fun initView() {
        tb_view?.setTitleText(mUmShareBean.title)
        initWebView()
    }

    override fun initListener() {
        tb_view?.setBackClickListener {
            finish()
        }
        tb_view?.setRightTextClickListener {
            shareWeb(mUmWeb,mUmShareBean.title,mUmShareBean.url)
        }
    }

    override fun getUi(): Int {
        return R.layout.activity_web
    }

    override fun getPageName(): String {
        return "Web页"
    }

    /**
     * 配置webView
     */
    private fun initWebView() {
        web_view?.webViewClient = object: com.tencent.smtt.sdk.WebViewClient(){
            override fun onPageStarted(webView: com.tencent.smtt.sdk.WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(webView, url, favicon)
                empty_view?.show(true)
            }

            override fun onPageFinished(webView: com.tencent.smtt.sdk.WebView?, url: String?) {
                super.onPageFinished(webView, url)
                empty_view?.hide()
                val title =mUmShareBean.title
                // The page title is used only when the bean came without one.
                if (title.isNullOrBlank() && webView!=null){
                    webView.title?.let {
                        tb_view?.setTitleText(it)
                        // The page title is written back to the bean and to mUmWeb, so later
                        // shares carry it.
                        mUmShareBean.title = it
                        mUmWeb.setTitle(it)
                    }
                }
            }

            override fun shouldOverrideUrlLoading(view: com.tencent.smtt.sdk.WebView, url: String?): Boolean {
                if (url.isNullOrBlank()){
                    view.loadUrl(url)
                }else {
                    if (url.startsWith("http:") || url.startsWith("https:")){
                        // Links containing either of these two addresses are sent to another app
                        // through ACTION_VIEW instead of loading in this view.
                        if (url.contains("https://test-geo.panorama.example") || url.contains("https://pano-geo.panorama.example")) {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            startActivity(intent)
                        } else {
                            view.loadUrl(url)
                        }
                    }else{
                        // 非http链接只在全景页面内交给外部应用打开
                        if (mUmShareBean.url.contains(Constants.URL_PANO(""))){
                            // A non-http link opens externally only when the shown page's url
                            // contains Constants.URL_PANO(""); otherwise it goes nowhere.
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            try {
                                startActivity(intent)
                            } catch (e: ActivityNotFoundException) {
                            }
                        }
                    }
                }
                // Returning true means the client takes charge of each link itself; the WebView
                // never loads it on its own.
                return true
            }
        }
    }

    override fun loadData() {
        web_view?.loadUrl(mUmShareBean.url)
    }

    override fun onBackPressedSupport() {
        // Back first walks the page history and closes the activity only when there is no earlier
        // page.
        if (web_view.canGoBack()){
            web_view.goBack()
        }else{
            finish()
        }
    }

}
