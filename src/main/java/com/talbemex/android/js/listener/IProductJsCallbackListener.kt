/*
 * Declares nine callbacks an implementer receives; position and field values arrive as strings
 * that implementers must parse themselves, and status changes arrive as booleans.
 */
package com.talbemex.android.js.listener

interface IProductJsCallbackListener {

    fun krpSceneChange(sceneID: String)
    fun krpViewChange(hlookat: String, vlookat: String, fov: String)
    fun krpFlagClick(hlookt: String, vlookat: String)
    fun krpHotspotClick(hotspotID: String)
    fun thumbListStatusDidChangeCallback(status: Boolean)
    fun radarMapStatusDidChangeCallback(status: Boolean)
    fun onRadarMapEnabledCallback(status: Boolean)
    fun overlayDidShowCallback()
    fun overlayDidHideCallback()
}
