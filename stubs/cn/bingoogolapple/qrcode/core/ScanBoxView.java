// Stand-in for BGA QRCode's ScanBoxView (cn.bingoogolapple.qrcode.core.ScanBoxView), part of the
// QR camera device: the frame drawn over the preview, of the width and height set.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.view.View;

public class ScanBoxView extends View {

    private int rectWidth;

    private int rectHeight;

    public ScanBoxView(Context context) {
        super(context);
    }

    public void setRectWidth(int rectWidth) {
        this.rectWidth = rectWidth;
        requestLayout();
    }

    public void setRectHeight(int rectHeight) {
        this.rectHeight = rectHeight;
        requestLayout();
    }
}
