/*
 * Stores strings on disk with an expiry time, one file per key, named by the MD5 hex of the key,
 * all in one directory. put writes a first line holding the expiry instant in epoch milliseconds,
 * followed by the value. getAsString reads the file back, compares that line with the current
 * time, and deletes the file when it is expired or malformed. Each factory builds a new instance,
 * and the directory is the only state an instance holds.
 */
package cn.com.teldadex.app.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 带有效期的字符串磁盘缓存, 每个key一个文件; 缓存目录为应用缓存目录下的DiskCache, 或调用方给定的目录
 */
public class CacheManager {

    /**
     * The directory holding the cache files; put creates it if it is absent.
     */
    private final File dir;

    private CacheManager(File dir) {
        this.dir = dir;
    }

    public static CacheManager get(Context context) {
        return get(new File(context.getCacheDir(), "DiskCache"));
    }

    public static CacheManager get(File dir) {
        return new CacheManager(dir);
    }

    public static CacheManager getInstance(Context context) {
        return get(context);
    }

    public static CacheManager forContext(Context context) {
        return get(context);
    }

    public static CacheManager forDirectory(File dir) {
        return get(dir);
    }

    /**
     * Hashing gives a fixed-length file name for any key, so keys containing separators or other
     * characters still map to a single file in dir.
     */
    private File fileOf(String key) {
        return new File(dir, Md5Utils.md5(key));
    }

    /**
     * 保存, saveTime为有效秒数
     */
    public void put(String key, String value, int saveTime) {
        if (key == null || value == null) {
            return;
        }
        // If the directory cannot be created, the value is dropped without an error.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // saveTime is in seconds, and the long multiply avoids int overflow; for example, 86400
        // gives now + 86,400,000 ms. A saveTime of 0 or less gives an expiry no later than now.
        long expireAt = System.currentTimeMillis() + saveTime * 1000L;
        File file = fileOf(key);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write((expireAt + "\n" + value).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // After a failed write the partial file is deleted, so a truncated entry is never read
            // back.
            file.delete();
        }
    }

    public void writeString(String key, String value, int saveTime) {
        put(key, value, saveTime);
    }

    /**
     * 读取, 不存在或已过期时返回null(过期的同时删除)
     */
    public String getAsString(String key) {
        if (key == null) {
            return null;
        }
        File file = fileOf(key);
        if (!file.isFile()) {
            return null;
        }
        String content;
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length. The loop stops early at end of stream, and
            // only the bytes actually read are decoded.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            content = new String(bytes, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
        // Content with no newline, or whose first line is not a number, is treated as corrupt and
        // deleted just like an expired entry.
        int newline = content.indexOf('\n');
        try {
            if (newline < 0 || Long.parseLong(content.substring(0, newline)) < System.currentTimeMillis()) {
                file.delete();
                return null;
            }
        } catch (NumberFormatException e) {
            file.delete();
            return null;
        }
        // The value is everything after the first newline, so stored values may contain newlines
        // of their own.
        return content.substring(newline + 1);
    }

    public String getString(String key) {
        return getAsString(key);
    }

    public String readString(String key) {
        return getAsString(key);
    }

    public void remove(String key) {
        if (key != null) {
            fileOf(key).delete();
        }
    }
}
