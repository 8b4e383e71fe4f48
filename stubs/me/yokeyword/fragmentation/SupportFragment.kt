// Stand-in for Fragmentation (me.yokeyword.fragmentation), not served by any registry: the members the app calls, on androidx fragments.
package me.yokeyword.fragmentation

import android.os.Bundle
import androidx.fragment.app.Fragment

open class SupportFragment : Fragment(), ISupportFragment {

    var isSupportVisible = false
        private set

    private var mResultCode = 0
    private var mResultData: Bundle? = null
    private var mRequestCode = 0
    private var mResultTo: SupportFragment? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        onEnterAnimationEnd(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        if (!isHidden) dispatchSupportVisible(true)
    }

    override fun onPause() {
        super.onPause()
        dispatchSupportVisible(false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (isResumed) dispatchSupportVisible(!hidden)
    }

    private fun dispatchSupportVisible(visible: Boolean) {
        if (visible == isSupportVisible) return
        isSupportVisible = visible
        if (visible) onSupportVisible() else onSupportInvisible()
    }

    override fun onSupportVisible() {}

    override fun onSupportInvisible() {}

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {}

    override fun onBackPressedSupport(): Boolean = false

    /** Opens [toFragment] in this fragment's container, above this one, on the back stack. */
    fun start(toFragment: ISupportFragment) {
        val to = toFragment as Fragment
        parentFragmentManager.beginTransaction()
            .add(id, to, to.javaClass.name)
            .hide(this)
            .addToBackStack(to.javaClass.name)
            .commitAllowingStateLoss()
    }

    /** Like [start]; the started fragment's result reaches [onFragmentResult] when it pops. */
    fun startForResult(toFragment: ISupportFragment, requestCode: Int) {
        (toFragment as? SupportFragment)?.let { it.mResultTo = this; it.mRequestCode = requestCode }
        start(toFragment)
    }

    open fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {}

    /** Leaves this fragment, back to the one it was started from. */
    fun pop() {
        parentFragmentManager.popBackStack()
        mResultTo?.onFragmentResult(mRequestCode, mResultCode, mResultData)
    }

    fun loadRootFragment(containerId: Int, toFragment: ISupportFragment) {
        val to = toFragment as Fragment
        childFragmentManager.beginTransaction().add(containerId, to, to.javaClass.name).commitAllowingStateLoss()
    }

    fun setFragmentResult(resultCode: Int, bundle: Bundle?) {
        mResultCode = resultCode
        mResultData = bundle
    }
}
