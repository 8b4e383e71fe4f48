// Stand-in for JPush (cn.jpush.android), which is not served and needs its push service: the members the app calls.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    private static String alias;

    /** The registration id the push service would hand out: one per installation. */
    public static String getRegistrationID(Context context) {
        return "stand-in-" + context.getPackageName();
    }

    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
    }

    /** The alias last set: what the push service would route this device's notifications by. */
    public static String getAlias() {
        return alias;
    }
}
