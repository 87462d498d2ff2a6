// Stand-in for the FBReader engine's Android image data: encoded image bytes decoded to a Bitmap.
package org.geometerplus.zlibrary.ui.android.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ZLAndroidImageData {
    private final byte[] myBytes;

    public ZLAndroidImageData(byte[] bytes) {
        myBytes = bytes;
    }

    /** Decodes the image, scaled down (never up) to fit maxWidth x maxHeight; null if it can't be decoded. */
    public Bitmap getBitmap(int maxWidth, int maxHeight) {
        final Bitmap bitmap = BitmapFactory.decodeByteArray(myBytes, 0, myBytes.length);
        if (bitmap == null || maxWidth <= 0 || maxHeight <= 0
                || (bitmap.getWidth() <= maxWidth && bitmap.getHeight() <= maxHeight)) {
            return bitmap;
        }
        final float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true);
    }
}
