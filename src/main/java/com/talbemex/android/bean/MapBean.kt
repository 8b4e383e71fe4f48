/*
 * Describes a map image by its size and URL, with a current spot and other spots as PoitBean
 * points at x and y; both types are Serializable.
 */
package com.talbemex.android.bean

import java.io.Serializable
import java.util.ArrayList

data class MapBean(
        val imageWidth: Int,
        val fullscreen: Boolean,
        val imageUrl: String,
        val otherSpots: ArrayList<PoitBean>,
        val imageHeight: Int,
        val currentSpot: PoitBean?): Serializable {

    data class PoitBean(
            val showName: Boolean,
            val name: String,
            val x: Float,
            val sceneId: Int?,
            val y: Float,
            val offsetAngle : Float?
    ): Serializable
}
