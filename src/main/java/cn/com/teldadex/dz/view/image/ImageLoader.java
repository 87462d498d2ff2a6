package cn.com.teldadex.dz.view.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

/**
 * Loads images through Glide: a URL, file path or drawable id, with a placeholder and an error
 * drawable. The shape code 1 rounds the corners, 3 crops to a circle, any other leaves the image
 * as it is.
 */
public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    private static RequestOptions options(Context context, int placeholder, int error, int shape) {
        RequestOptions options = new RequestOptions().placeholder(placeholder).error(error);
        if (shape == 1) {
            options = options.transform(new RoundedCorners(
                    (int) (4 * context.getResources().getDisplayMetrics().density)));
        } else if (shape == 3) {
            options = options.transform(new CircleCrop());
        }
        return options;
    }

    public void displayImage(Context context, ImageView view, Object model, int placeholder, int error, int shape) {
        Glide.with(context).load(model).apply(options(context, placeholder, error, shape)).into(view);
    }

    public void loadBitmap(Context context, Object model, int placeholder, int error,
                           Target<Bitmap> target, int shape) {
        RequestBuilder<Bitmap> request = Glide.with(context).asBitmap().load(model);
        request.apply(options(context, placeholder, error, shape)).into(target);
    }
}
