// Stand-in for UMeng social sharing and WeChat sign-in (com.umeng.socialize), which are not served and need WeChat: the members the app calls.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE
}
