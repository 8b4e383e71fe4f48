package com.talbemex.android.baselib.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * 基础底部弹窗：布局来自getUi()，视图创建后依次调用initData、initView、initListener、loadData
 */
abstract class BaseBottomSheetDialogFragment : BottomSheetDialogFragment() {

    lateinit var mContext: Context

    /**
     * 弹窗是否正在显示
     */
    var isSupportVisible = false
        private set

    abstract fun getUi(): Int

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getUi(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initView()
        initListener()
        loadData()
    }

    override fun onResume() {
        super.onResume()
        isSupportVisible = true
    }

    override fun onPause() {
        super.onPause()
        if (isSupportVisible) {
            isSupportVisible = false
            onSupportInvisible()
        }
    }

    open fun initData() {}

    open fun initView() {}

    open fun initListener() {}

    open fun loadData() {}

    open fun onSupportInvisible() {}

    fun loadRootFragment(containerId: Int, toFragment: Fragment) {
        childFragmentManager.beginTransaction().add(containerId, toFragment, toFragment.javaClass.name).commitAllowingStateLoss()
    }

    /**
     * 查找loadRootFragment或start加入的子fragment
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Fragment> findChildFragment(fragmentClass: Class<T>): T? =
        childFragmentManager.findFragmentByTag(fragmentClass.name) as T?
}
