/*
 * Wraps a single read-only ProductBean and nothing else at all here.
 */
package com.talbemex.android.event

import com.talbemex.android.bean.ProductBean

class RoomProductSwitchEvent(val productBean: ProductBean)
