/*
 * Progress bar whose indeterminate drawable is a CircularProgressDrawable configured from XML
 * attributes. The constructor reads a colour, stroke width, sweep and rotation speeds, sweep angle
 * bounds and an optional colour array, each with a resource default, and builds the drawable from
 * them. The public methods then reach that drawable through getCircularDrawable.
 */
package cn.com.teldadex.dz.view.widget.progress;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import cn.com.teldadex.dz.R;

public class CircularProgressBar extends ProgressBar {

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        // The default style comes from the cpbStyle theme attribute.
        this(context, attrs, R.attr.cpbStyle);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // In the layout editor, styled attributes are not read and the drawable comes from the
        // two-argument Builder.
        if (isInEditMode()) {
            setIndeterminateDrawable(new CircularProgressDrawable.Builder(context, true).build());
        } else {
            final Resources res = context.getResources();
            final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircularProgressBar, defStyleAttr, 0);

            // Styleable indices of the CircularProgressBar attributes
            int color = typedArray.getColor(1,
                    res.getColor(R.color.cpb_default_color));

            float strokeWidth = typedArray.getDimension(6,
                    res.getDimension(R.dimen.cpb_default_stroke_width));

            float sweepSpeed = typedArray.getFloat(7,
                    Float.parseFloat(res.getString(R.string.cpb_default_sweep_speed)));

            float rotationSpeed = typedArray.getFloat(5,
                    Float.parseFloat(res.getString(R.string.cpb_default_rotation_speed)));

            // A resource id of 0 means no colour array was given.
            int colorsId = typedArray.getResourceId(2,
                    0);

            int minSweepAngle = typedArray.getInteger(4,
                    res.getInteger(R.integer.cpb_default_min_sweep_angle));

            int maxSweepAngle = typedArray.getInteger(3,
                    res.getInteger(R.integer.cpb_default_max_sweep_angle));

            // The TypedArray is recycled once every value has been copied out; the colour array is
            // then read from Resources, which does not need it.
            typedArray.recycle();
            int[] colors = null;
            if (colorsId != 0) {
                colors = res.getIntArray(colorsId);
            }

            CircularProgressDrawable.Builder builder = new CircularProgressDrawable.Builder(context)
                    .sweepSpeed(sweepSpeed)
                    .rotationSpeed(rotationSpeed)
                    .strokeWidth(strokeWidth)
                    .minSweepAngle(minSweepAngle)
                    .maxSweepAngle(maxSweepAngle);

            // A non-empty colour array takes priority over the single colour; an empty array falls
            // back to it.
            if (colors != null && colors.length > 0) {
                builder.colors(colors);
            } else {
                builder.color(color);
            }

            setIndeterminateDrawable(builder.build());
        }
    }

    private CircularProgressDrawable getCircularDrawable() {
        final Drawable indeterminateDrawable = getIndeterminateDrawable();
        // Throws if the indeterminate drawable was replaced by another kind, so stopSpinning and
        // setProgressListener fail the same way.
        if (indeterminateDrawable != null && indeterminateDrawable instanceof CircularProgressDrawable) {
            return (CircularProgressDrawable) indeterminateDrawable;
        }
        throw new RuntimeException("The drawable is not a CircularProgressDrawable");
    }

    /**
     * Stop spinning progress
     */
    public void stopSpinning() {
        getCircularDrawable().stopSpinning();
    }

    /**
     * Set a progress listener
     */
    public void setProgressListener(CircularProgressDrawable.ProgressListener mProgressListener) {
        getCircularDrawable().setProgressListener(mProgressListener);
    }

}
