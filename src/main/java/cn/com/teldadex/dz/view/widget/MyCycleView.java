/*
 * Draws a bitmap as a filled circle through a BitmapShader, scaled so its shorter side fills the
 * view's shorter side, and centred. It spins continuously while attached: a ten-second linear full
 * turn, repeated without end, started on attach and cancelled on detach.
 */
package cn.com.teldadex.dz.view.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Round cover of the floating player ball: draws the given bitmap cropped to a circle and turns
 * it slowly while shown.
 */
public class MyCycleView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private ObjectAnimator rotation;

    public MyCycleView(Context context) {
        super(context);
    }

    public MyCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitMap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // A null bitmap clears the shader too; onDraw then returns early, so the null shader is
        // never used.
        paint.setShader(bitmap == null ? null
                : new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new animator is made on each attach, so re-attaching restarts the spin from 0 degrees.
        rotation = ObjectAnimator.ofFloat(this, View.ROTATION, 0f, 360f);
        rotation.setDuration(10000);
        rotation.setRepeatCount(ValueAnimator.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (rotation != null) {
            // Cancelling stops the endless animator from running while the view is off screen.
            rotation.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float size = Math.min(getWidth(), getHeight());
        // Scales by the bitmap's shorter side, so the circle is always covered. For a 100x100 view
        // and a 200x300 bitmap, scale is 100 / 200 = 0.5.
        float scale = size / Math.min(bitmap.getWidth(), bitmap.getHeight());
        Matrix m = new Matrix();
        m.setScale(scale, scale);
        // Centres the scaled bitmap. In the example above, the scaled size is 100x150, so the
        // offset is (0, -25) and the middle of the picture lies under the circle.
        m.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f,
                (getHeight() - bitmap.getHeight() * scale) / 2f);
        paint.getShader().setLocalMatrix(m);
        // The radius is half the shorter view side, so in a non-square view the circle touches
        // only the shorter edges.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, size / 2f, paint);
    }
}
