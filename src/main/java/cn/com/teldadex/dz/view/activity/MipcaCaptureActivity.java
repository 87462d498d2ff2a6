/*
 * Runs a QR scanner through a ZXingView, which reports back through the QRCodeView.Delegate
 * callbacks this activity registers. A decoded result triggers a short vibration and is then
 * passed to handleDecode, and a camera failure shows a toast. The scan box is sized from the
 * screen width and a back row finishes the activity. onStart, onStop and onDestroy make calls on
 * the scanner view alongside the activity lifecycle.
 */
package cn.com.teldadex.dz.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.core.ScanBoxView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;
import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.application.DzApplication;

public class MipcaCaptureActivity extends BaseActivity implements QRCodeView.Delegate {
    /**
     * Taken from the "scan_for_sid" extra; stays false when extras are null or the key is absent.
     */
    public boolean scanForSID;
    TextView titleView;
    LinearLayout backLayout;
    ZXingView scannerView;

    /**
     * Vibrates for 200 ms as feedback on a successful scan.
     */
    private void vibrateDevice() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200L);
    }

    @Override
    protected TransitionType getTransitionType() {
        return TransitionType.LEFT;
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.toolbarTitleTv);
        backLayout = (LinearLayout) findViewById(R.id.returnLy);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        scannerView = (ZXingView) findViewById(R.id.zxingview);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getText(R.string.scan));
        // Registers this activity to receive the open-error and success callbacks below.
        scannerView.setDelegate(this);
        ScanBoxView scanBoxView = scannerView.getScanBoxView();
        if (scanBoxView != null) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // A square box half the screen width on each side, so a 1080 px wide screen gets 540 ×
            // 540 px. This is skipped when the view has no scan box.
            int minSize = (int) (metrics.widthPixels * 0.5);
            scanBoxView.setRectWidth(minSize);
            scanBoxView.setRectHeight(minSize);
        }
    }

    @Override
    protected void handleIntentExtras(Bundle extras) {
        if (extras != null) {
            scanForSID = extras.getBoolean("scan_for_sid");
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_capture;
    }

    @Override
    protected View getTargetView() {
        return null;
    }

    @Override
    protected boolean isLoginRequired() {
        return true;
    }

    @Override
    protected void onDestroy() {
        scannerView.h();
        super.onDestroy();
    }

    public void handleDecode(String result) {

    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        DzApplication.getSingleToast().show("打开相机出错");
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // Vibration comes before the result is handled, so the user gets feedback first.
        vibrateDevice();
        handleDecode(result);
    }

    /**
     * Each time the activity becomes visible the scanner view gets three calls in this fixed
     * order. onStop makes one call on it before super.onStop().
     */
    @Override
    protected void onStart() {
        super.onStart();
        // scanner view lifecycle calls
        scannerView.k();
        scannerView.j();
        scannerView.n();
    }

    @Override
    protected void onStop() {
        scannerView.q();
        super.onStop();
    }
}
