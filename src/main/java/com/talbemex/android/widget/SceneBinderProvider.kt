/*
 * Builds a scene-list binder whose callback loads the chosen scene into the panorama view.
 */
package com.talbemex.android.widget

import com.talbemex.android.bean.ProductBean
import com.talbemex.android.widget.adapter.PanoSceneBinder

internal class SceneBinderProvider(private val panoView: PanoPreviewView) : () -> PanoSceneBinder {
    override fun invoke(): PanoSceneBinder = PanoSceneBinder(object : (ProductBean.PanoBean.ScenesBean.GroupsBean.SceneBean) -> Unit {
        override fun invoke(it: ProductBean.PanoBean.ScenesBean.GroupsBean.SceneBean) {
            panoView.loadXml(it)
            // Refreshes every scene row once loading returns.
            panoView.mSceneAdapter.notifyDataSetChanged()
        }
    })
}
