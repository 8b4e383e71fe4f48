/*
 * Wrappers that call EmptyView.show with preset icons and texts for three states: no data, a
 * generic error and a network error. The two error states add a retry button whose click runs the
 * given lambda.
 */
package com.talbemex.android.baselib.ext

import android.view.View
import com.talbemex.android.baselib.R
import com.talbemex.android.baselib.widget.EmptyView

/**
 * textColor is a color resource id, not a resolved color value.
 */
fun EmptyView.showNoData(
		titleText: String = context.getString(R.string.empty_view_no_data_text),
		showIconImage: Boolean = false,
		textColor: Int = R.color.common_text_color_gray
) {
	// When no icon is wanted, -1 is passed in place of a drawable id.
	val id = if (showIconImage) R.mipmap.ic_empty else -1
	show(id, titleText, textColor)
}

fun EmptyView.showError(onReLoadListener: () -> Unit) {
	show(R.mipmap.ic_empty, context.getString(R.string.empty_view_error_text), context.getString(R.string.empty_view_retry),
			View.OnClickListener {
				onReLoadListener()
			})
}

fun EmptyView.showNetWorkError(onReLoadListener: () -> Unit) {
	show(R.mipmap.ic_empty, context.getString(R.string.empty_view_net_work_error_text), context.getString(R.string.empty_view_retry),
			View.OnClickListener {
				onReLoadListener()
			})
}
