/*
 * Pairs each view mode with an integer code from 0 to 2, kept in a mutable property.
 */
package com.talbemex.android.enums

enum class PanoViewMode(var mode: Int) {
    MODE_DEFAULT(0),
    MODE_LIVE(1),//直播
    MODE_OFFLINE(2);//录播

}
