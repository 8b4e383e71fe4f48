/*
 * Binds example-pano products in a list where the user picks items with a check box. Each row
 * shows name, author and thumbnail, sends row taps to one callback and check changes to another.
 * Check state is kept in the binder's map by item id, so it survives view recycling and is set
 * again on every bind.
 */
package com.talbemex.android.ui.multitype.product

import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.talbemex.android.R
import com.talbemex.android.baselib.ext.loadThumbnail
import com.talbemex.android.bean.ExamplePanoBean
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIViewHelper
import kotlinx.android.synthetic.main.item_add_example_pano.view.*
import org.jetbrains.anko.dip

class AddExamplePanoBinder(
        private val onItemClickListener: (item: ExamplePanoBean.ProductBean) -> Unit,
        private val onCheckedListener: (item: ExamplePanoBean.ProductBean, checked: Boolean) -> Unit
) : ItemViewBinder<ExamplePanoBean.ProductBean, AddExamplePanoBinder.ViewHolder>() {

    /**
     * Maps item id to checked flag; an id that was never toggled reads back as false.
     */
    var mSelectedMap: SparseBooleanArray

    init {
        mSelectedMap = SparseBooleanArray()
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup) =
            ViewHolder(inflater.inflate(R.layout.item_add_example_pano, parent, false)).apply {
                // Grows the check box's touch area by 20 dp so the small box is easier to hit.
                QMUIViewHelper.expendTouchArea(itemView.choose_check, itemView.context.dip(20))
            }

    override fun onBindViewHolder(holder: ViewHolder, item: ExamplePanoBean.ProductBean) {

        with(holder) {
            with(itemView) {
                name_text?.text = item.name

                // A null or blank thumbnail URL shows the bundled placeholder and loads nothing.
                if (item.thumbUrl.isNullOrBlank()) {
                    thumb_img?.setImageResource(R.mipmap.ic_no_thumb)
                } else {
                    thumb_img?.loadThumbnail(context.dip(50), context.dip(50), item.thumbUrl)
                }

                nickname_text?.text = item.author

                //设置Item的点击事件
                holder.itemView.onClick {
                    onItemClickListener(item)
                }

                // The listener is replaced before the state is restored below. A change from the
                // recycled row's old state is then stored under this item's id, not the previous
                // item's, and also reaches onCheckedListener during binding.
                choose_check?.setOnCheckedChangeListener { _, isChecked ->
                    mSelectedMap.put(item.id, isChecked)
                    onCheckedListener(item, isChecked)
                }
                choose_check?.isChecked = mSelectedMap.get(item.id)
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
