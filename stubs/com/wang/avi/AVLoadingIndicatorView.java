// Stand-in for com.wang.avi.AVLoadingIndicatorView (not served by a registry): a loading
// indicator, three dots that pulse in turn while it is shown.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean running;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The color is fixed and attrs are ignored, while the library reads the indicator's kind
        // and color from its XML attributes.
        paint.setColor(0xFF999999);
    }

    public void show() {
        setVisibility(VISIBLE);
        running = true;
        invalidate();
    }

    public void hide() {
        running = false;
        setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float cy = getHeight() / 2f;
        float r = Math.min(w / 10f, getHeight() / 4f);
        long phase = SystemClock.uptimeMillis() / 250 % 3;
        for (int i = 0; i < 3; i++) {
            canvas.drawCircle(w * (i + 1) / 4f, cy, i == phase ? r : r * 0.6f, paint);
        }
        if (running) {
            postInvalidateDelayed(250);
        }
    }
}
