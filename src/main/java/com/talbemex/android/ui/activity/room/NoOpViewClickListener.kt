/*
 * Click handler that accepts any view and does nothing.
 */
package com.talbemex.android.ui.activity.room

import android.view.View

internal object NoOpViewClickListener : (View) -> Unit {
    override fun invoke(view: View) = Unit
}
