/*
 * Shows a paged list of articles with a popup for filtering them by category, acting as the view
 * half of a presenter that reads the page and category from here and reports results back. The
 * first load starts on the first resume. Pull-to-refresh restarts at page 1, load-more moves to
 * the next page, and picking a category (from the popup or from an article) resets to page 1 and
 * reloads. Each successful response replaces or appends articles, rebuilds the category list with
 * the "all" entry first, and clears the main activity's message dot. The page number, the selected
 * category and the refresh flag are shared between the listeners and the presenter callbacks.
 */
package com.talbemex.android.ui.fragment.msg

import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import com.drakeet.multitype.MultiTypeAdapter
import com.orhanobut.hawk.Hawk
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.showError
import com.talbemex.android.baselib.ext.showFailedTip
import com.talbemex.android.baselib.ext.showNetWorkError
import com.talbemex.android.baselib.ext.showNoData
import com.talbemex.android.baselib.ui.fragment.BaseMvpFragment
import com.talbemex.android.baselib.widget.tool.LinearSpacingItemDecoration
import com.talbemex.android.bean.ArticlesBean
import com.talbemex.android.bean.ArticlesBean.ArticleBean
import com.talbemex.android.bean.ArticlesBean.CategoryBean
import com.talbemex.android.bean.UmShareBean
import com.talbemex.android.ext.startWebAct
import com.talbemex.android.presenter.msg.MsgPresenter
import com.talbemex.android.presenter.msg.view.IMsgView
import com.talbemex.android.ui.activity.main.MainActivity
import com.talbemex.android.ui.multitype.msg.MsgArticleBinder
import com.talbemex.android.ui.multitype.msg.MsgCategoryBinder
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIDisplayHelper

import kotlinx.android.synthetic.main.fragment_msg.*
import kotlinx.android.synthetic.main.view_msg_category.view.*

class MsgFragment : BaseMvpFragment<MsgPresenter>(), IMsgView {

    // Set by the pull-to-refresh and load-more gestures so that showLoading skips the full-screen
    // loading view; hideLoading resets it to false.
    private var isRefresh = false

    // Assigned in initData, which must run before switchCategory or getCategoryId, or this
    // lateinit access throws.
    private lateinit var mSelectedCategoryBean: CategoryBean

    private val mArticleItems by lazy { arrayListOf<ArticleBean>() }

    private val mArticleAdapter by lazy { MultiTypeAdapter(mArticleItems) }

    private val mCategoryItems by lazy { arrayListOf<CategoryBean>() }

    private val mCategoryAdapter by lazy { MultiTypeAdapter(mCategoryItems) }

    private val mPopupView by lazy { View.inflate(mContext, R.layout.view_msg_category, null) }

    private val mPopup by lazy {
        PopupWindow(
            mPopupView,
            QMUIDisplayHelper.getScreenWidth(mContext) - dip(30),
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )
    }

    // Synthetic entry that is always put first in the category list; when it is selected,
    // getCategoryId returns its id 0.
    private val mDefaultCategory by lazy {
        CategoryBean(
            0,
            getString(R.string.msg_all),
            1,
            true
        )
    }

    // Read by the presenter through getPage; a value of 1 makes the next successful response
    // replace the list instead of appending to it.
    private var mPage = 1

    // Makes onResume start the initial load only once per fragment instance.
    private var isFirst = true

    override fun getPageName() = getString(R.string.msg_name)

    override fun getUi() = R.layout.fragment_msg

    override fun initPresenter() {
        mPresenter = MsgPresenter()
        mPresenter.mView = this
    }

    override fun initData() {
        mCategoryItems.add(mDefaultCategory)
        mSelectedCategoryBean = mDefaultCategory
    }

    override fun initView() {
        initAdapter()
        initPopup()
    }

    private fun initAdapter() {
        mArticleAdapter.register(
            ArticleBean::class.java,
            MsgArticleBinder({
                // Tapping an article's category selects the listed category with the same id; if
                // no listed category matches, nothing happens.
                for (bean in mCategoryItems) {
                    if (bean.id == it.categoryId) {
                        switchCategory(bean)
                        break
                    }
                }
            }, { mContext.startWebAct(UmShareBean(it.title, it.url, it.imageUrl, it.description)) })
        )
        recycler_view?.addItemDecoration(LinearSpacingItemDecoration(dip(15), dip(15), dip(10), dip(20)))
        recycler_view?.adapter = mArticleAdapter
    }

    private fun initPopup() {
        mCategoryAdapter.register(
            CategoryBean::class.java,
            MsgCategoryBinder {
                switchCategory(it)
                mPopup.dismiss()
            }
        )
        mPopupView.recycler_view?.addItemDecoration(LinearSpacingItemDecoration(dip(15)))
        mPopupView.recycler_view?.adapter = mCategoryAdapter
    }

    private fun switchCategory(it: CategoryBean) {
        // Reselecting the current category does nothing, which avoids a redundant reload.
        if (mSelectedCategoryBean.id == it.id) return
        choose_text?.text = it.title
        // Clears every other category's flag so that exactly one entry is marked in the popup.
        for (bean in mCategoryItems) {
            bean.isSelected = bean.id == it.id
        }
        mSelectedCategoryBean = it
        mCategoryAdapter.notifyDataSetChanged()
        mPage = 1
        mPresenter.getArticles()
    }

    override fun initListener() {
        refresh_layout?.setOnRefreshListener {
            isRefresh = true
            initLoad()
        }
        refresh_layout?.setOnLoadMoreListener {
            // Also set on load-more so that the full-screen loader stays hidden while paging.
            isRefresh = true
            mPage++
            mPresenter.getArticles()
        }
        choose_layout?.onClick {
            mPopup.showAsDropDown(choose_layout, 0, dip(5))
        }
    }

    private fun initLoad() {
        mPage = 1
        mPresenter.getArticles()
    }

    override fun getArticlesSuccess(articlesBean: ArticlesBean) {
        if (mPage == 1) {
            mArticleItems.clear()
        }
        mArticleItems.addAll(articlesBean.articles)
        mArticleAdapter.notifyDataSetChanged()
        if (mPage == 1) recycler_view?.scrollToPosition(0)
        // The category list is rebuilt from each response, and selection flags are recomputed by
        // id, so the chosen category stays marked after the rebuild.
        mCategoryItems.clear()
        mDefaultCategory.isSelected = mSelectedCategoryBean.id == mDefaultCategory.id
        mCategoryItems.add(mDefaultCategory)
        for (bean in articlesBean.categories) {
            bean.isSelected = mSelectedCategoryBean.id == bean.id
            mCategoryItems.add(bean)
            // Fills categoryName only on this response's articles; articles appended from earlier
            // pages keep the names set at that time.
            for (s in articlesBean.articles) {
                if (s.categoryId == bean.id) {
                    s.categoryName = bean.title
                }
            }
        }
        mCategoryAdapter.notifyDataSetChanged()
        if (mArticleItems.isEmpty()) {
            empty_view?.showNoData()
        } else {
            empty_view?.hide()
        }
        // A page with fewer than 30 articles is treated as the last one; for example, 12 results
        // disable further load-more.
        refresh_layout?.setNoMoreData(articlesBean.articles.size<30)
        if(mArticleItems.isNotEmpty()){
            // Stores the createdAt of the first item in the list under this key.
            Hawk.put("key_new_article_time",mArticleItems[0].createdAt)
        }
        (activity as MainActivity).showMsgDot(false)
    }

    override fun getPage(): Int {
        return mPage
    }


    override fun getCategoryId(): Int {
        return mSelectedCategoryBean.id
    }

    override fun showLoading() {
        if (!isRefresh) empty_view?.show(true)
    }

    override fun hideLoading() {
        empty_view?.hide()
        // Both are finished because either gesture may have started the request.
        refresh_layout?.finishRefresh()
        refresh_layout?.finishLoadMore()
        isRefresh = false
    }

    override fun showFailedMsg(failedMsg: String) {
        mContext.showFailedTip(failedMsg)
    }

    override fun errorHandling() {
        // Retrying goes through initLoad, so it always restarts from page 1 with the current
        // category.
        empty_view?.showError { initLoad() }
    }

    override fun noNetHandling() {
        empty_view?.showNetWorkError { initLoad() }
    }

    override fun onResume() {
        super.onResume()
        if (isFirst) {
            isFirst = false
            initLoad()
        }
    }
}
