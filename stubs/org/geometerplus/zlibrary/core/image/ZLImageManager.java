// Stand-in for the FBReader engine's image manager: turns an image file into drawable data.
package org.geometerplus.zlibrary.core.image;

import java.io.IOException;

import org.geometerplus.zlibrary.ui.android.image.ZLAndroidImageData;

public class ZLImageManager {
    private static final ZLImageManager ourInstance = new ZLImageManager();

    public static ZLImageManager Instance() {
        return ourInstance;
    }

    public ZLAndroidImageData getImageData(ZLFileImage image) throws IOException {
        return new ZLAndroidImageData(image.File.readBytes());
    }
}
