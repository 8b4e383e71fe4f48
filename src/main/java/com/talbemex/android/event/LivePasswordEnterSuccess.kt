/*
 * Bundles a password string with a LiveBean in two read-only properties.
 */
package com.talbemex.android.event

import com.talbemex.android.bean.LiveBean

class LivePasswordEnterSuccess(val password: String, val liveBean: LiveBean)
