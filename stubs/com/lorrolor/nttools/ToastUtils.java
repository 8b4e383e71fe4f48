// Stand-in for the customer-service chat SDK (cn.lorrolor / com.lorrolor), which is not served and needs its chat service: the members the app calls.
package com.lorrolor.nttools;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    private static final ToastUtils INSTANCE = new ToastUtils();

    public static ToastUtils getInstance() {
        return INSTANCE;
    }

    public void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
