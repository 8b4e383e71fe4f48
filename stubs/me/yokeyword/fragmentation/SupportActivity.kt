// Stand-in for Fragmentation (me.yokeyword.fragmentation), not served by any registry: the members the app calls, on androidx fragments.
package me.yokeyword.fragmentation

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

open class SupportActivity : AppCompatActivity() {

    override fun onBackPressed() {
        onBackPressedSupport()
    }

    /** The top visible fragment handles back first; else the back stack pops; else the activity finishes. */
    open fun onBackPressedSupport() {
        val top = supportFragmentManager.fragments.lastOrNull { it.isVisible && it is ISupportFragment }
        if ((top as? ISupportFragment)?.onBackPressedSupport() == true) return
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            finish()
        }
    }

    fun loadRootFragment(containerId: Int, toFragment: ISupportFragment) {
        val to = toFragment as Fragment
        supportFragmentManager.beginTransaction().add(containerId, to, to.javaClass.name).commitAllowingStateLoss()
    }

    fun loadMultipleRootFragment(containerId: Int, showPosition: Int, vararg toFragments: ISupportFragment) {
        val transaction = supportFragmentManager.beginTransaction()
        toFragments.forEachIndexed { index, fragment ->
            val to = fragment as Fragment
            transaction.add(containerId, to, to.javaClass.name)
            if (index != showPosition) transaction.hide(to)
        }
        transaction.commitAllowingStateLoss()
    }

    /** Like the Java original, takes the fragments as platform types; a null showFragment fails at the cast. */
    fun showHideFragment(showFragment: ISupportFragment?, hideFragment: ISupportFragment?) {
        val transaction = supportFragmentManager.beginTransaction().show(showFragment as Fragment)
        if (hideFragment != null && hideFragment !== showFragment) transaction.hide(hideFragment as Fragment)
        transaction.commitAllowingStateLoss()
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : ISupportFragment> findFragment(fragmentClass: Class<T>): T? =
        supportFragmentManager.findFragmentByTag(fragmentClass.name) as T?
}
