// Stand-in for Umeng share (com.umeng.socialize.shareboard.SnsPlatform): one entry of the share
// board; mShowWord is the entry's label key.
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SnsPlatform {

    public String mShowWord;

    public SHARE_MEDIA mPlatform;
}
