/*
 * Carries one flag, isShowToast, which is true when the caller omits it.
 */
package com.talbemex.android.event

class LoginFailureEvent(val isShowToast: Boolean = true)
