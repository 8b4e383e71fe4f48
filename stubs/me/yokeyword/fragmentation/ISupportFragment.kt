// Stand-in for Fragmentation (me.yokeyword.fragmentation), not served by any registry: the members the app calls, on androidx fragments.
package me.yokeyword.fragmentation

import android.os.Bundle

interface ISupportFragment {
    fun onSupportVisible()
    fun onSupportInvisible()
    fun onEnterAnimationEnd(savedInstanceState: Bundle?)
    fun onBackPressedSupport(): Boolean
}
