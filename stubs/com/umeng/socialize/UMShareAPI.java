// Stand-in for UMeng social sharing and WeChat sign-in (com.umeng.socialize), which are not served and need WeChat: the members the app calls.
// Sign-in answers as the WeChat account signed in on the phone: uid "stand-in-wechat-uid" unless a test sets another, name "微信用户".
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    public static final String UID = "stand-in-wechat-uid";
    public static final String NAME = "微信用户";
    /** The WeChat account signed in on this phone (tests may switch it). */
    public static String uid = UID;
    private static final int ACTION_GET_PROFILE = 2;
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void setShareConfig(UMShareConfig config) {
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        Map<String, String> info = new HashMap<>();
        info.put("uid", uid);
        info.put("name", NAME);
        listener.onComplete(platform, ACTION_GET_PROFILE, info);
    }
}
