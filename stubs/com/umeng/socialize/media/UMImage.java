// Stand-in for Umeng share (com.umeng.socialize.media.UMImage): an image to share, here a drawable.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final int resId;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }
}
