/*
 * Connects MipcaCaptureActivity's title text, return container and ZXingView scanner to its fields
 * through Butter Knife. A debounced click on the return container finishes the activity. unbind
 * nulls the three fields, detaches that listener, and throws if called a second time.
 */
package cn.com.teldadex.dz.view.activity;

import androidx.annotation.UiThread;
import androidx.annotation.CallSuper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bingoogolapple.qrcode.zxing.ZXingView;
import cn.com.teldadex.dz.R;

/**
 * MipcaCaptureActivity_ViewBinding
 */
public class MipcaCaptureActivity_ViewBinding implements Unbinder {
    private MipcaCaptureActivity target;

    private View viewReturn;

    @UiThread
    public MipcaCaptureActivity_ViewBinding(MipcaCaptureActivity target) {
        // The lookup root is the window's decor view, so setContentView has to come first.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MipcaCaptureActivity_ViewBinding(final MipcaCaptureActivity target, View source) {
        this.target = target;

        View view;
        target.titleView = Utils.findRequiredViewAsType(source, R.id.toolbarTitleTv, "field 'mToolbarTitle'", TextView.class);
        // Fetched untyped so the view can be both cast into backLayout and used as the click
        // source. castView throws if it is not a LinearLayout.
        view = Utils.findRequiredView(source, R.id.returnLy, "field 'returnLy' and method 'back'");
        target.backLayout = Utils.castView(view, R.id.returnLy, "field 'returnLy'", LinearLayout.class);
        viewReturn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The return container closes the activity through finish rather than
                // onBackPressed.
                target.finish();
            }
        });
        // The scanner view must be a ZXingView under this id, or the required lookup throws.
        target.scannerView = Utils.findRequiredViewAsType(source, R.id.zxingview, "field 'mQRCodeView'", ZXingView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MipcaCaptureActivity target = this.target;
        // A second unbind finds target already null and throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleView = null;
        target.backLayout = null;
        target.scannerView = null;

        // Detaching the listener removes the return view's reference to the captured activity.
        viewReturn.setOnClickListener(null);
        viewReturn = null;
    }
}
