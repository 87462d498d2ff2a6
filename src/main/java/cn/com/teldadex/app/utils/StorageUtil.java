/*
 * Returns the free bytes on the file system holding target, retrying StatFs on a path under
 * /mnt/sdcard/ when the first attempt throws.
 */
package cn.com.teldadex.app.utils;

import android.os.StatFs;

public class StorageUtil {
    public static long getAvailableBytes(String target) {
        StatFs stat; //StatFs是Android的Api提供的类，可以用来获取和SDCard相关信息
        try {
            stat = new StatFs(target);
        } catch (Exception e) {
            // fall back to the same relative path under /mnt/sdcard/
            String path = target.substring(target.indexOf(".bookan"));
            stat = new StatFs("/mnt/sdcard/" + path);
        }
        // 1L forces long arithmetic: 1,000,000 blocks of 4096 bytes is 4,096,000,000, beyond the
        // int range.
        return 1L * stat.getAvailableBlocks() * stat.getBlockSize();
    }
}
