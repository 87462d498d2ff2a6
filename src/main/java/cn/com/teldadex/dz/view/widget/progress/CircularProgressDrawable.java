/*
 * Draws one arc stroke whose start angle is the rotation plus a running offset and whose length is
 * the current sweep. start() runs two infinite animators that write these fields and invalidate:
 * one turns the rotation, the other grows and shrinks the sweep. The colour moves on at each
 * shrink-to-grow turn. Builder holds the defaults and builds the drawable through the private
 * constructor.
 */
package cn.com.teldadex.dz.view.widget.progress;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

/**
 * Indeterminate spinner: an arc that turns round while its length grows and shrinks between the
 * minimum and maximum sweep angles, taking the next colour at each shrink.
 */
public class CircularProgressDrawable extends Drawable implements Animatable {

    public interface ProgressListener {
        /**
         * Only stopSpinning() calls this; a plain stop() through Animatable does not.
         */
        void onStop();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    /**
     * Must hold at least one colour: the constructor reads index 0 and the repeat listener takes
     * the index modulo the length.
     */
    private final int[] colors;
    private final float sweepSpeed;
    private final float rotationSpeed;
    private final float strokeWidth;
    private final int minSweepAngle;
    private final int maxSweepAngle;

    private ValueAnimator rotationAnimator;
    private ValueAnimator sweepAnimator;
    private float rotation;
    private float sweep;
    /**
     * Only grows, by the amount the arc loses in each shrink phase, so each new growth starts
     * where the last shrink ended.
     */
    private float sweepOffset;
    private int colorIndex;
    private boolean running;
    /**
     * False while the sweep animator runs min to max, true while it runs back; the repeat listener
     * flips it.
     */
    private boolean shrinking;
    private ProgressListener progressListener;

    private CircularProgressDrawable(int[] colors, float sweepSpeed, float rotationSpeed, float strokeWidth,
                                     int minSweepAngle, int maxSweepAngle) {
        this.colors = colors;
        this.sweepSpeed = sweepSpeed;
        this.rotationSpeed = rotationSpeed;
        this.strokeWidth = strokeWidth;
        this.minSweepAngle = minSweepAngle;
        this.maxSweepAngle = maxSweepAngle;
        // Until start() runs, draw() paints an arc of the minimum length at angle 0.
        this.sweep = minSweepAngle;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(colors[0]);
    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    /** Stops the spinner and tells the progress listener. */
    public void stopSpinning() {
        stop();
        if (progressListener != null) {
            progressListener.onStop();
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Insets the arc by half the stroke so the round stroke stays inside the bounds: stroke 8
        // and bounds 0..100 give an arc box of 4..96.
        float half = strokeWidth / 2f;
        arcBounds.set(bounds.left + half, bounds.top + half, bounds.right - half, bounds.bottom - half);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawArc(arcBounds, rotation + sweepOffset, sweep, false, paint);
    }

    @Override
    public void start() {
        // The guard stops a second start() from adding a second pair of animators that would both
        // write the same fields.
        if (running) {
            return;
        }
        running = true;
        shrinking = false;
        rotationAnimator = ValueAnimator.ofFloat(0f, 360f);
        // One full turn takes 2000 ms at speed 1 and 1000 ms at speed 2.
        rotationAnimator.setDuration((long) (2000 / rotationSpeed));
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimator.addUpdateListener(a -> {
            rotation = (Float) a.getAnimatedValue();
            invalidateSelf();
        });
        sweepAnimator = ValueAnimator.ofFloat(minSweepAngle, maxSweepAngle);
        // One grow or shrink pass takes 600 ms at speed 1; with the defaults, 20 to 300 degrees.
        sweepAnimator.setDuration((long) (600 / sweepSpeed));
        sweepAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        sweepAnimator.setRepeatCount(ValueAnimator.INFINITE);
        sweepAnimator.setRepeatMode(ValueAnimator.REVERSE);
        sweepAnimator.addUpdateListener(a -> {
            float value = (Float) a.getAnimatedValue();
            if (shrinking) {
                // The tail catches up, so the arc's start moves forward.
                sweepOffset += sweep - value;
            }
            sweep = value;
            invalidateSelf();
        });
        sweepAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                // With REVERSE, each repeat turns the direction, so the flag follows it. The
                // colour changes only when a new growth begins.
                shrinking = !shrinking;
                if (!shrinking) {
                    colorIndex = (colorIndex + 1) % colors.length;
                    paint.setColor(colors[colorIndex]);
                }
            }
        });
        rotationAnimator.start();
        sweepAnimator.start();
    }

    @Override
    public void stop() {
        // Guarded by running, so stop() before any start() never touches the null animators.
        // Fields are not reset, so a later start() goes on from the last angles.
        if (!running) {
            return;
        }
        running = false;
        rotationAnimator.cancel();
        sweepAnimator.cancel();
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Only the arc is painted, and the rest of the bounds stays transparent.
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        private int[] colors = {0xff33b5e5};
        private float sweepSpeed = 1f;
        private float rotationSpeed = 1f;
        private float strokeWidth;
        private int minSweepAngle = 20;
        private int maxSweepAngle = 300;

        public Builder(Context context) {
            this(context, false);
        }

        /** In edit mode (layout preview) only built-in defaults are used. */
        public Builder(Context context, boolean editMode) {
            // Default stroke of 4 dp: at density 2 this is 8 px.
            strokeWidth = 4 * context.getResources().getDisplayMetrics().density;
        }

        public Builder color(int color) {
            colors = new int[]{color};
            return this;
        }

        public Builder colors(int[] colors) {
            this.colors = colors;
            return this;
        }

        public Builder sweepSpeed(float sweepSpeed) {
            this.sweepSpeed = sweepSpeed;
            return this;
        }

        public Builder rotationSpeed(float rotationSpeed) {
            this.rotationSpeed = rotationSpeed;
            return this;
        }

        public Builder strokeWidth(float strokeWidth) {
            this.strokeWidth = strokeWidth;
            return this;
        }

        public Builder minSweepAngle(int minSweepAngle) {
            this.minSweepAngle = minSweepAngle;
            return this;
        }

        public Builder maxSweepAngle(int maxSweepAngle) {
            this.maxSweepAngle = maxSweepAngle;
            return this;
        }

        public CircularProgressDrawable build() {
            return new CircularProgressDrawable(colors, sweepSpeed, rotationSpeed, strokeWidth,
                    minSweepAngle, maxSweepAngle);
        }
    }
}
