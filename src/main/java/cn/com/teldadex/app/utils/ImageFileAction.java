/*
 * Shows an in-book image in a zoom overlay. run receives the image URL and its on-screen bounds,
 * loads a bitmap sized to those bounds and hands it to the PhotoZoomAnimator. That animator is
 * built once in the constructor from the reader's activity and the given view group.
 */
package cn.com.teldadex.app.utils;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import org.geometerplus.android.fbreader.IReader;
import org.geometerplus.fbreader.fbreader.FBAction;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.image.ZLFileImage;
import org.geometerplus.zlibrary.core.image.ZLImageManager;
import org.geometerplus.zlibrary.ui.android.image.ZLAndroidImageData;

/**
 * 图片预览动作类：重写父类（FB内部类）的run方法，完成查看图片功能
 */
public class ImageFileAction extends FBAction {

    private PhotoZoomAnimator imageOverlay;

    public ImageFileAction(final FBReaderApp fbRead,
                           final IReader reader, ViewGroup actions) {
        super(fbRead);
        imageOverlay = new PhotoZoomAnimator(reader.getIActivity(), actions);
    }

    /**
     * 通过url的路径加载本地图片
     */
    private Bitmap loadBitmap(String url,
                              int left, int top, int right, int bottom) {
        if (url == null || !url.startsWith("imagefile://")) {
            return null;
        }

        final ZLFileImage image = ZLFileImage.byUrlPath
                (url.substring("imagefile://".length()));
        if (image == null) {
            return null;
        }
        try {
            // A failed cast, or null image data reaching getBitmap, throws here; the catch turns
            // either into a null result.
            final ZLAndroidImageData data = (ZLAndroidImageData)
                    ZLImageManager.Instance().getImageData(image);
            return data.getBitmap(right - left, bottom - top);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 父类方法，重新赋予新的功能
     */
    @Override
    protected void run(Object... params) {
        // Each param goes through String.valueOf and parseInt, so Integer and numeric String
        // values both work; fewer than five params or a non-numeric one throws.
        String url = String.valueOf(params[0]);
        int left = Integer.parseInt(String.valueOf(params[1]));
        // The 24 offset also shrinks the bitmap height: top 100 and bottom 400 give a height of
        // 276.
        int top = Integer.parseInt(String.valueOf(params[2])) + 24;
        int right = Integer.parseInt(String.valueOf(params[3]));
        int bottom = Integer.parseInt(String.valueOf(params[4]));
        // Taps that arrive while the overlay is still animating are ignored.
        if (imageOverlay != null && !imageOverlay.isAnimating()) {
            Bitmap bitmap = loadBitmap(url, left, top, right, bottom);
            if (bitmap != null) {
                imageOverlay.openBitmap(bitmap, left, top, right, bottom);
            }
        }
    }
}
