// Stand-in for BGA QRCode's QRCodeView (cn.bingoogolapple.qrcode.core.QRCodeView): the QR camera,
// a device. It holds the scan box and the delegate. There is no camera here: a code "seen" by the
// camera comes in through scan(String), and while spotting the view hands it to the delegate's
// onScanQRCodeSuccess on the main thread. Members carry the names the callers use: k() =
// startCamera, j() = showScanRect, n() = startSpot, q() = stopCamera, h() = onDestroy.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class QRCodeView extends RelativeLayout {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }

    private final ScanBoxView scanBoxView;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private Delegate delegate;

    private boolean cameraOn;

    private boolean spotting;

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scanBoxView = new ScanBoxView(context);
        scanBoxView.setVisibility(View.GONE);
        addView(scanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return scanBoxView;
    }

    /** startCamera */
    public void k() {
        cameraOn = true;
    }

    /** showScanRect */
    public void j() {
        scanBoxView.setVisibility(View.VISIBLE);
    }

    /** startSpot: looks for a code from now on, starting the camera if needed. */
    public void n() {
        cameraOn = true;
        spotting = true;
    }

    /** stopCamera: stops looking and hides the scan box. */
    public void q() {
        spotting = false;
        cameraOn = false;
        scanBoxView.setVisibility(View.GONE);
    }

    /** onDestroy */
    public void h() {
        q();
        handler.removeCallbacksAndMessages(null);
        delegate = null;
    }

    /**
     * The camera sees a QR code with this content. While spotting, the spot ends (as after a
     * decode) and the delegate gets the content; otherwise it is not seen.
     */
    public void scan(final String content) {
        if (!cameraOn || !spotting) {
            return;
        }
        spotting = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.onScanQRCodeSuccess(content);
                }
            }
        });
    }
}
