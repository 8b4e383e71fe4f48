/*
 * Click action for a map point: only while map clicks are allowed does it switch the preview to
 * the point's scene and close the big map.
 */
package com.talbemex.android.widget

import com.talbemex.android.bean.MapBean
import kotlin.jvm.internal.Ref

class PanoPreviewViewAddPointsLambda2(private val bean: MapBean.PoitBean, private val view: PanoPreviewView, private val imgWidth:Ref.IntRef, private val imgHeight:Ref.IntRef, private val mapImageWidth:Int,private val mapImageHeight:Int,private val bigImgWidth:Int,private val bigImgHeight:Int) : () -> Unit {
    override operator fun invoke() {
        if (view.isMapClickable) {
            // A null scene id falls back to -1, and the big map is hidden after the load call.
            view.loadScene(bean.sceneId ?: -1)
            view.hideBigMap()
        }
    }

}
