/*
 * Three named operation modes that carry no data or behaviour.
 */
package com.talbemex.android.enums

enum class PanoOperationMode {
    MIX_MODE,
    DRAG_MODE,
    SHAKE_MODE
}
