// Stand-in for com.hanks.htextview.rainbow.RainbowTextView (HTextView, not served by a registry):
// a TextView whose text is painted with a rainbow gradient that slides along it.
package com.hanks.htextview.rainbow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

public class RainbowTextView extends TextView {
    private static final int[] COLORS = {0xFFFF2B22, 0xFFFF7F22, 0xFFEDFF22, 0xFF22FF22, 0xFF22F4FF, 0xFF2239FF, 0xFF5400F7};
    private final Matrix matrix = new Matrix();
    private LinearGradient gradient;
    private float shift;

    public RainbowTextView(Context context) {
        this(context, null);
    }

    /**
     * HTextView reads colorSpace and colorSpeed from these attributes; here they only reach
     * TextView, and the gradient follows the view width instead.
     */
    public RainbowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        gradient = new LinearGradient(0, 0, Math.max(w, 1), 0, COLORS, null, Shader.TileMode.MIRROR);
        getPaint().setShader(gradient);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (gradient != null) {
            shift = (shift + getWidth() / 40f) % (2f * Math.max(getWidth(), 1));
            matrix.setTranslate(shift, 0);
            gradient.setLocalMatrix(matrix);
            postInvalidateDelayed(100);
        }
        super.onDraw(canvas);
    }
}
