// Stand-in for UMeng social sharing and WeChat sign-in (com.umeng.socialize), which are not served and need WeChat: the members the app calls.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private final int resId;
    private final String url;

    public UMImage(Context context, int resId) {
        this.resId = resId;
        this.url = null;
    }

    public UMImage(Context context, String url) {
        this.resId = 0;
        this.url = url;
    }

    /** The drawable resource shared, or 0 for an image URL. */
    public int getResId() {
        return resId;
    }

    /** The image URL shared, or null for a drawable resource. */
    public String getUrl() {
        return url;
    }
}
