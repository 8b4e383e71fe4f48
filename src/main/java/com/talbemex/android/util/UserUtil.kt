/*
 * Saves, reads and clears the logged-in user in Hawk. Whether KEY_LOCAL_USER exists is the whole
 * test for being logged in, and every getter rereads the stored user through getUser.
 */
package com.talbemex.android.util

import com.orhanobut.hawk.Hawk
import com.talbemex.android.bean.UserBean
import com.talbemex.android.event.LoginSuccessEvent
import org.greenrobot.eventbus.EventBus

object UserUtil {
    /**
     * onSaveSuccess runs only when Hawk.put of the user returns true. The mobile is saved whatever
     * the result, and deleteUser leaves it in place.
     */
    fun saveUserGetResult(userBean: UserBean, onSaveSuccess: () -> Unit) {

        if (Hawk.contains(HawkUtil.KEY_LOCAL_USER)) {
            Hawk.delete(HawkUtil.KEY_LOCAL_USER)
        }
        val result = Hawk.put(HawkUtil.KEY_LOCAL_USER, userBean)

        Hawk.put(HawkUtil.KEY_LAST_USER_MOBILE, userBean.mobile)

        if (result) {
            onSaveSuccess()
        }

    }

    fun saveUserGetResult(
        isLoginSuccess: Boolean,
        userBean: UserBean,
        onSaveSuccess: () -> Unit
    ) {

        // The login event is posted after the save, whether or not the save succeeded.
        saveUserGetResult(userBean,onSaveSuccess)

        if (isLoginSuccess) {
            EventBus.getDefault().post(LoginSuccessEvent())
        }
    }

    fun deleteUser() {
        Hawk.delete(HawkUtil.KEY_LOCAL_USER)
        Hawk.delete(KeyUtil.KEY_UNREAD_MSG_COUNT)
    }

    fun getUser(): UserBean {
        return if (isLogin())
            Hawk.get(HawkUtil.KEY_LOCAL_USER)
        else {
            // A logged-out call gets a placeholder built from fixed default values instead of
            // null.
            UserBean(0L, "", "", 0L, -1, "", "")
        }
    }


    fun isLogin(): Boolean {
        return Hawk.contains(HawkUtil.KEY_LOCAL_USER)
    }

    fun getToken(): String {
        return getUser().token
    }

    fun getAvatar(): String {
        return if (getUser().avatar.isNullOrBlank()) "" else getUser().avatar!!
    }

    fun getNickname(): String {
        return getUser().nickname
    }

    fun getId(): Int {
        return getUser().id
    }

    fun getMobile(): String {
        return getUser().mobile
    }

}
