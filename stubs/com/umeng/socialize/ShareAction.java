// Stand-in for UMeng social sharing and WeChat sign-in (com.umeng.socialize), which are not served and need WeChat: the members the app calls.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {
    /** Every share handed to WeChat in this process, oldest first: what the WeChat app would receive. */
    public static final List<ShareAction> SHARED = new ArrayList<>();

    private SHARE_MEDIA platform;
    private UMWeb media;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public void share() {
        SHARED.add(this);
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    public UMWeb getMedia() {
        return media;
    }
}
