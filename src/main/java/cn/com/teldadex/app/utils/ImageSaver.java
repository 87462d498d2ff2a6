/*
 * Downloads an image with Glide as a Bitmap, re-encodes it as JPEG and writes the bytes to a file
 * in a given directory. downloadImageToFile starts the load and returns at once. The Glide
 * target's callback later calls saveBytesToFile with the encoded bytes.
 */
package cn.com.teldadex.app.utils;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ImageSaver {
    private Context appContext;

    public ImageSaver(Context context) {
        // Keeping only the application context means the saver holds no reference to an Activity
        // passed in.
        this.appContext = context.getApplicationContext();
    }

    public void saveBytesToFile(String path, String filename, byte[] imageBytes) throws Exception {
        // The directory must already exist, because createNewFile does not create parents and
        // throws otherwise. An existing file is overwritten.
        String filePath = path + "/" + filename; // 文件保存到指定路径
        File file = new File(filePath);
        if (!file.exists()){
            file.createNewFile(); // 创建文件
        }
        FileOutputStream fos = new FileOutputStream(filePath);
        fos.write(imageBytes);
        fos.close();

    }
    public void downloadImageToFile(final String path,final String filename,String url) {
        GlideHelper.getContextRequestManager(appContext)
                .asBitmap()
                .load(url)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // Get the image bytes from the resource
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // JPEG at quality 100 drops any alpha channel. Write errors are printed
                        // and not reported to the caller.
                        resource.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        byte[] imageBytes = stream.toByteArray();

                        // Call the saveBytesToFile method with the image bytes
                        try {
                            saveBytesToFile(path, filename, imageBytes);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
