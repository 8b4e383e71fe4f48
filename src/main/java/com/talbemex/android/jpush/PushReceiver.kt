/*
 * Handles push notifications from the JPush SDK. When a notification arrives with non-blank
 * extras, an unread counter persisted in Hawk is incremented and shown as the launcher badge. When
 * the user taps it, the "data" object inside the extras is parsed into a JPushBean. If the app
 * still has activities on the stack, the bean is routed through the current activity's
 * jpushOpenedStartAct. Otherwise MainActivity is started in a fresh task carrying the bean. Any
 * exception during this falls back to opening MainActivity with no data.
 */
package com.talbemex.android.jpush

import android.content.Context
import android.content.Intent
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import com.google.gson.Gson
import com.orhanobut.hawk.Hawk
import com.talbemex.android.baselib.base.AppManager
import com.talbemex.android.bean.JPushBean
import com.talbemex.android.ext.jpushOpenedStartAct
import com.talbemex.android.ui.activity.main.MainActivity
import me.leolin.shortcutbadger.ShortcutBadger
import org.json.JSONObject

/**
 * 极光推送 接收类
 */
class PushReceiver : JPushMessageReceiver() {
    /**
     * 点击推送消息，可在此实现，想要展现的页面（Activity），如果app进程已被杀死，则直接打开app的首页面，并在首页面添加intent参数，在首页进行对应的跳转
     *
     * @param context Context
     * @param message NotificationMessage 推送的消息
     */
    override fun onNotifyMessageOpened(context: Context?, message: NotificationMessage?) {
        // Null or blank extras return at once, so a tap on such a notification launches nothing
        // and the parent handler is not called.
        val notificationExtras = message?.notificationExtras
        if (notificationExtras.isNullOrBlank()) {
            return
        }
        try {
            // 1.先用JSONObject解析外层，否则解析不了值
            notificationExtras?.let {
                //这里的it是上面传过来的数据，自己定义的
                val extraJson = JSONObject(it)
                // The extras must be a JSON object, or JSONObject(it) throws and control goes to
                // the catch block.
                val gson = Gson()
                // 1.1 解析一级字段
                val dataJson = extraJson.optString("data")
                // The object is rebuilt and serialized again so that Gson receives plain JSON
                // text, whether "data" was sent as a nested object or as a string.
                val jpushBean = JSONObject(dataJson)
                // 2.再用Gson转换为固定的类
                val bean = gson.fromJson<JPushBean>(jpushBean.toString(), JPushBean::class.java)
                // A non-empty activity stack means the app's UI is alive, so navigation happens
                // from the current activity instead of restarting.
                val activitys = AppManager.getInstance().activityStack
                if (null != activitys && activitys.isNotEmpty()) {
                    AppManager.getInstance().currentActivity().jpushOpenedStartAct(bean)
                } else {
                    val intent = Intent(context, MainActivity::class.java)
                    // NEW_TASK is required because the receiver's context is not an activity, and
                    // CLEAR_TASK makes MainActivity the root of a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    // putExtra with a bean requires JPushBean to be Serializable or Parcelable,
                    // and the extra is read back under this key.
                    intent.putExtra("key_jpush_data", bean)
                    intent.putExtra("key_is_from_jpush", true)
                    context?.startActivity(intent)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // The fallback also runs when parsing succeeded but the launch itself threw.
            super.onNotifyMessageOpened(context, message)
            val intent = Intent(context, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            context?.startActivity(intent)
        }
    }

    /**
     * 通知展示到手机屏幕上之后调用。
     *
     * @param context Context
     * @param message NotificationMessage 推送的消息
     */
    override fun onNotifyMessageArrived(context: Context?, message: NotificationMessage?) {
        super.onNotifyMessageArrived(context, message)
        val notificationExtras = message?.notificationExtras
        if (notificationExtras.isNullOrBlank()) {
            return
        }
        // If no count is stored, the badge starts at 1; if 3 is stored, it becomes 4.
        var badgeCount = 1
        if (Hawk.contains("key_unread_msg_count")) {
            // The value is read as Number and converted with toInt, so any numeric type saved
            // under this key is accepted.
            badgeCount = Hawk.get<Number>("key_unread_msg_count", 0).toInt() + 1
        }
        Hawk.put("key_unread_msg_count", badgeCount)
        // The same value is written to Hawk first, so the next arrival continues from it.
        ShortcutBadger.applyCount(context, badgeCount)
    }
}
