// Stand-in for Umeng share (com.umeng.socialize.bean.SHARE_MEDIA): the share platforms the callers
// name.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA, WEIXIN, WEIXIN_CIRCLE, WEIXIN_FAVORITE, QQ, QZONE
}
