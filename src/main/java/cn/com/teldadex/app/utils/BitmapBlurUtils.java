/*
 * Blurs a bitmap by running a horizontal average and then a vertical average three times over an
 * ARGB pixel array. blur prepares a mutable ARGB_8888 bitmap and two buffers, and boxBlur does one
 * direction of one pass. clamp repeats the edge pixels for window positions that fall outside a
 * row or column.
 */
package cn.com.teldadex.app.utils;

import android.graphics.Bitmap;

/**
 * 图片模糊, 用于封面的模糊背景
 */
public final class BitmapBlurUtils {

    private BitmapBlurUtils() {
    }

    /**
     * 返回模糊后的图片(三次盒式模糊, 近似高斯模糊)
     *
     * @param source           原图
     * @param radius           模糊半径(像素)
     * @param canReuseInBitmap 为true且原图可修改时直接在原图上模糊
     */
    public static Bitmap blur(Bitmap source, int radius, boolean canReuseInBitmap) {
        if (source == null) {
            return null;
        }
        // In any other case a mutable ARGB_8888 copy is made and the source is left unchanged. The
        // copy may be null, and that null is returned as is.
        Bitmap bitmap = canReuseInBitmap && source.isMutable() && source.getConfig() == Bitmap.Config.ARGB_8888
                ? source : source.copy(Bitmap.Config.ARGB_8888, true);
        // A radius below 1 returns the bitmap, possibly a copy, without blurring it.
        if (bitmap == null || radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // The radius is split across the three passes. For example, radius 10 gives r = 3 and a
        // window of 7, and radii 1 to 5 all give r = 1.
        int r = Math.max(1, radius / 3);
        for (int pass = 0; pass < 3; pass++) {
            // Each pass reads pixels into temp row by row, then reads temp back into pixels column
            // by column, so the result ends up in pixels.
            boxBlur(pixels, temp, w, h, r, true);
            boxBlur(temp, pixels, w, h, r, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * 一维滑动窗口平均, horizontal为false时按列处理
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        // For rows, a line is one image row walked with step 1. For columns, a line starts at
        // index line and steps by w to reach the next row.
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int base = horizontal ? line * w : line;
            // The first window covers positions -r..r with clamping, so the first output pixel
            // counts the edge pixel r+1 times.
            long a = 0, red = 0, green = 0, blue = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[base + clamp(i, len) * step];
                // An unsigned shift keeps alpha in 0..255 even though the packed int may be
                // negative.
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                green += (p >> 8) & 0xff;
                blue += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                // Each output is the integer mean of the current window. The window then slides by
                // adding the entering pixel (i+r+1) and removing the leaving one (i-r), so each
                // step costs the same whatever r is.
                out[base + i * step] = (int) (a / window) << 24 | (int) (red / window) << 16
                        | (int) (green / window) << 8 | (int) (blue / window);
                int add = in[base + clamp(i + r + 1, len) * step];
                int sub = in[base + clamp(i - r, len) * step];
                a += (add >>> 24) - (sub >>> 24);
                red += ((add >> 16) & 0xff) - ((sub >> 16) & 0xff);
                green += ((add >> 8) & 0xff) - ((sub >> 8) & 0xff);
                blue += (add & 0xff) - (sub & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
