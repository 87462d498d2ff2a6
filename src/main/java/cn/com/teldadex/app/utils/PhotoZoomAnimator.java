/*
 * Shows an image full-screen in a PhotoView over a dimmed overlay, zooming it out from a
 * thumbnail's on-screen rectangle and back. openBitmap or openUrl first records that rectangle in
 * setOriginBounds, which derives the start scale and translation. showOverlay then adds the
 * overlay to the container, loads the image, and runs a 520 ms scale-and-translate animation to
 * identity while the overlay fades in. close runs the same animation in reverse and removes the
 * views when it ends. The animating flag is set when the overlay opens and cleared only when close
 * finishes, so a second open while one is showing adds nothing.
 */
package cn.com.teldadex.app.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import cn.com.teldadex.dz.view.photoview.OnViewTapListener;
import cn.com.teldadex.dz.view.photoview.PhotoView;

public class PhotoZoomAnimator {

    private Activity activity;
    private ViewGroup container;
    private RelativeLayout overlay;
    private PhotoView photoView;

    private float offsetX;
    private float offsetY;
    /**
     * Static, so every instance shares it; the latest setOriginBounds of any instance decides the
     * start and end scale for all of them.
     */
    private static float scaleRatio;
    private int originWidth;
    private int originHeight;
    private int originLeft;
    private int originTop;
    private int originBottom;
    private int originRight;
    /**
     * True from showOverlay until the closing animation ends; while set, open calls do not add
     * another overlay.
     */
    private boolean animating = false;

    public PhotoZoomAnimator(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
    }

    /**
     * True when the window carries FLAG_FULLSCREEN, in which case no status bar height is added to
     * the top bound.
     */
    private boolean isFullscreen() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)
                != 0;
    }

    private void showOverlay(Bitmap bitmap, final String url) {
        animating = true;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams plp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.END_OF);
        plp.addRule(RelativeLayout.END_OF);
        overlay = new RelativeLayout(container.getContext());
        // Translucent black backdrop behind the image; clicking it closes the view.
        overlay.setBackgroundColor(0x88000000);
        photoView = new PhotoView(container.getContext());
        container.addView(overlay, lp);
        overlay.addView(photoView, plp);
        // An empty or null url shows the given bitmap directly; otherwise the url is loaded into
        // the view through Glide.
        if(TextUtils.isEmpty(url)){
            BitmapDrawable drawable = new BitmapDrawable(container.getContext().getResources(),bitmap);
            photoView.setImageDrawable(drawable);
            photoView.setImageBitmap(bitmap);
        }else{
            GlideHelper.getActivityRequestManager(activity).load(url).into(photoView);
        }
        AnimatorSet set = new AnimatorSet();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Animation ani = new AlphaAnimation(0, 1);
                ani.setDuration(520);
                overlay.startAnimation(ani);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.setTarget(photoView);
        // Starting at scaleRatio and at minus the offsets places the full-size view over the
        // thumbnail, so the image appears to grow out of it.
        ObjectAnimator scaleXBehavior = ObjectAnimator.ofFloat(photoView, "scaleX", scaleRatio, 1.0f);
        ObjectAnimator scaleYBehavior = ObjectAnimator.ofFloat(photoView, "scaleY", scaleRatio, 1.0f);
        ObjectAnimator scaleXTranslateBehavior = ObjectAnimator.ofFloat(photoView, "translationX", 0 - offsetX, 0);
        ObjectAnimator scaleYTranslateBehavior = ObjectAnimator.ofFloat(photoView, "translationY", 0 - offsetY, 0);
        set.setDuration(520);
        set.playTogether(
                scaleXBehavior,
                scaleYBehavior,
                scaleXTranslateBehavior,
                scaleYTranslateBehavior
        );
        set.start();
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        photoView.setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                // A tap on a zoomed image first resets the zoom with animation; only a tap at
                // scale 1 closes.
                if(photoView.getScale() != 1f) {
                    photoView.setScale(1f, true);
                }else{
                    close();
                }
            }
        });
    }

    /**
     * Works in pixels. In portrait on a 1080x1920 screen, with left 100, top 400, right 400 and
     * bottom 800, the width is 300 and the height 400, scaleRatio is 300/1080 ≈ 0.278, offsetX is
     * 540-150-100 = 290 and offsetY is 960-200-400 = 360. The animation therefore starts at
     * translation (-290, -360), which centres the view at (250, 600), the thumbnail's centre.
     */
    private void setOriginBounds(int left, int top, int right, int bottom) {
        originLeft = left;
        originTop = top + 24;
        if (!isFullscreen()) {
            originTop += DensityUtils.getStatusBarHeight(activity);
        }
        originRight = right;
        originBottom = bottom;

        float screenWidth = getScreenWidth();
        float screenHeight = getScreenHeight();

        originWidth = originRight - originLeft;
        originHeight = originBottom - top;

        // scaleRatio is the thumbnail's share of the screen width in portrait and of the screen
        // height in landscape.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            scaleRatio = (float) originWidth / screenWidth;
        } else {
            scaleRatio = (float) originHeight / screenHeight;
        }
        offsetY = (screenHeight / 2) - (originHeight / 2f) - top;
        offsetX = screenWidth / 2 - originWidth / 2f - left;
    }

    /**
     * Sizes the PhotoView to fit the bitmap on screen with its aspect kept, using the smaller of
     * the two ratios; photoView must already exist from showOverlay. Example: a 500x1000 bitmap on
     * a 1080x1920 screen gives ratios 2.16 and 1.92, so the else branch sets 960x1920.
     */
    private void fitImageToScreen(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int screenWidth = getScreenWidth();
        int screenHeight = getScreenHeight();

        float widthRatio = ((float) screenWidth / (float) width);
        float heightRatio = ((float) screenHeight / (float) height);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) photoView.getLayoutParams();

        if (heightRatio > widthRatio) {
            lp.height = (int) (height * widthRatio);
            lp.width = screenWidth;
        } else {
            lp.height = screenHeight;
            lp.width = (int) (width * heightRatio);
        }
        lp.addRule(RelativeLayout.END_OF);
        photoView.setLayoutParams(lp);
        photoView.setImageBitmap(bitmap);
    }

    /**
     * Shrinks toward the scaleRatio and offsets current at call time, so a setOriginBounds made
     * while showing changes where the image returns. overlay and photoView must exist, so this is
     * valid only after an open.
     */
    public void close() {
        AnimatorSet set = new AnimatorSet();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Animation ani = new AlphaAnimation(1, 0);
                ani.setDuration(520);
                overlay.startAnimation(ani);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Views are removed and animating is cleared only once the shrink finishes, so a
                // new open before then is not shown.
                container.removeView(overlay);
                container.removeView(photoView);
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.setTarget(photoView);

        ObjectAnimator scaleXBehavior = ObjectAnimator.ofFloat(photoView, "scaleX", 1f, scaleRatio);
        ObjectAnimator scaleYBehavior = ObjectAnimator.ofFloat(photoView, "scaleY", 1f, scaleRatio);
        ObjectAnimator scaleXTranslateBehavior = ObjectAnimator.ofFloat(photoView, "translationX", 0, 0 - offsetX);
        ObjectAnimator scaleYTranslateBehavior = ObjectAnimator.ofFloat(photoView, "translationY", 0, 0 - offsetY);

        set.setDuration(520);
        set.playTogether(
                scaleXBehavior,
                scaleYBehavior,
                scaleXTranslateBehavior,
                scaleYTranslateBehavior
        );
        set.start();
    }

    /**
     * Reads the default display size in pixels through the container's context; it is queried
     * again on every setOriginBounds.
     */
    public int getScreenHeight() {
        WindowManager wm = (WindowManager) container.getContext().getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight();
    }

    public int getScreenWidth() {
        WindowManager wm = (WindowManager) container.getContext().getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    public boolean isAnimating() {
        return animating;
    }


    /**
     * Bounds are recorded even while animating, so calling this while an image is showing only
     * changes where close will shrink to.
     */
    public void openBitmap(Bitmap bitmap, int left, int top, int right, int bottom) {
        setOriginBounds(left, top, right, bottom);
        if (!animating) {
            showOverlay(bitmap,null);
        }
    }

    public void openUrl(String url, int left, int top, int right, int bottom) {
        setOriginBounds(left, top, right, bottom);
        if (!animating) {
            showOverlay(null,url);
        }
    }

}
