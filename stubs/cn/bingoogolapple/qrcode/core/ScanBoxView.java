// Stand-in for BGA QRCode's ScanBoxView (cn.bingoogolapple.qrcode.core.ScanBoxView), part of the
// QR camera device: the frame drawn over the preview, of the width and height set.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class ScanBoxView extends View {

    private int rectWidth;

    private int rectHeight;

    private final Paint paint = new Paint();

    public ScanBoxView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
    }

    public void setRectWidth(int rectWidth) {
        this.rectWidth = rectWidth;
        requestLayout();
    }

    public void setRectHeight(int rectHeight) {
        this.rectHeight = rectHeight;
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = (getWidth() - rectWidth) / 2f;
        float top = (getHeight() - rectHeight) / 2f;
        canvas.drawRect(left, top, left + rectWidth, top + rectHeight, paint);
    }
}
