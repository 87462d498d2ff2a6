/*
 * Empty subclass that adds nothing to the share-callback activity it extends.
 */
package cn.com.teldadex.dz;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
