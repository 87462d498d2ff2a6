// Stand-in for org.devio.takephoto.app.TakePhotoImpl (TakePhoto, not served by a registry): takes
// a photo through the system camera (into a MediaStore entry) or picks one through the system
// gallery, crops the returned picture in process to the asked size (centre crop), writes it as a
// JPEG to the caller's file and hands that file to takeSuccess; takeFail on an error, takeCancel
// when the user backs out. A call made while a permission is being asked waits for the answer.
package org.devio.takephoto.app;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.model.TakePhotoOptions;
import org.devio.takephoto.permission.PermissionResult;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public class TakePhotoImpl implements PhotoTaker {
    private static final int RC_CAPTURE = 0x3101;
    private static final int RC_PICK = 0x3102;

    private final Activity activity;
    private final TakeResultListener listener;
    private PermissionResult.Decision decision;
    private Uri outPutUri;
    private CropOptions cropOptions;
    private Uri captureUri;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        if (!permitted()) {
            return;
        }
        this.outPutUri = outPutUri;
        this.cropOptions = options;
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            captureUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
            activity.startActivityForResult(intent, RC_CAPTURE);
        } catch (RuntimeException e) {
            listener.takeFail(null, "无法打开相机: " + e.getMessage());
        }
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        if (!permitted()) {
            return;
        }
        this.outPutUri = outPutUri;
        this.cropOptions = options;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        try {
            activity.startActivityForResult(intent, RC_PICK);
        } catch (RuntimeException e) {
            listener.takeFail(null, "无法打开相册: " + e.getMessage());
        }
    }

    // The permission proxy sets the decision before each call: WAIT means the call is made again
    // once the user has answered, DENIED fails it.
    private boolean permitted() {
        if (PermissionResult.Decision.WAIT.equals(decision)) {
            return false;
        }
        if (PermissionResult.Decision.DENIED.equals(decision)) {
            listener.takeFail(null, "没有相机或存储权限");
            return false;
        }
        return true;
    }

    /**
     * The body is empty, so the options passed here have no effect in this stub, unlike TakePhoto,
     * which keeps them for the takes that follow.
     */
    @Override
    public void setTakePhotoOptions(TakePhotoOptions options) {
    }

    /**
     * The body is empty, so this stub never compresses the picture. TakePhoto instead stores the
     * config and compresses the result before it calls takeSuccess.
     */
    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
    }

    @Override
    public void setPermissionDecision(PermissionResult.Decision decision) {
        this.decision = decision;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_CAPTURE && requestCode != RC_PICK) {
            return;
        }
        Uri source = requestCode == RC_CAPTURE ? captureUri : (data == null ? null : data.getData());
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == RC_CAPTURE && captureUri != null) {
                activity.getContentResolver().delete(captureUri, null, null);
            }
            listener.takeCancel();
            return;
        }
        try {
            if (source == null) {
                throw new IllegalStateException("没有返回图片");
            }
            String path = crop(source);
            listener.takeSuccess(new TResult(new TImage(path)));
        } catch (Exception e) {
            listener.takeFail(null, e.getMessage());
        }
    }

    private String crop(Uri source) throws Exception {
        ContentResolver resolver = activity.getContentResolver();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(source)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        int outX = cropOptions != null && cropOptions.getOutputX() > 0 ? cropOptions.getOutputX() : bounds.outWidth;
        int outY = cropOptions != null && cropOptions.getOutputY() > 0 ? cropOptions.getOutputY() : bounds.outHeight;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        while (bounds.outWidth / (opts.inSampleSize * 2) >= outX && bounds.outHeight / (opts.inSampleSize * 2) >= outY) {
            opts.inSampleSize *= 2;
        }
        Bitmap picture;
        try (InputStream in = resolver.openInputStream(source)) {
            picture = BitmapFactory.decodeStream(in, null, opts);
        }
        if (picture == null) {
            throw new IllegalStateException("图片无法读取");
        }
        // Centre crop to the asked aspect, then scale to the asked size.
        int w = picture.getWidth();
        int h = picture.getHeight();
        int cw = w;
        int ch = (int) ((long) w * outY / outX);
        if (ch > h) {
            ch = h;
            cw = (int) ((long) h * outX / outY);
        }
        Bitmap square = Bitmap.createBitmap(picture, (w - cw) / 2, (h - ch) / 2, cw, ch);
        Bitmap result = Bitmap.createScaledBitmap(square, outX, outY, true);
        String path;
        if (outPutUri == null || "file".equals(outPutUri.getScheme())) {
            File file = outPutUri == null
                    ? new File(activity.getCacheDir(), System.currentTimeMillis() + ".jpg") : new File(outPutUri.getPath());
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            try (OutputStream out = new java.io.FileOutputStream(file)) {
                result.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            path = file.getPath();
        } else {
            try (OutputStream out = resolver.openOutputStream(outPutUri)) {
                result.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            path = outPutUri.toString();
        }
        return path;
    }
}
