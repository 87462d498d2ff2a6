/*
 * Connects MessageContentActivity's toolbar, title, return container and BridgeWebView to its
 * fields through Butter Knife. A debounced click on the return container finishes the activity.
 * unbind nulls the four fields, detaches that listener, and is allowed only once.
 */
package cn.com.teldadex.dz.view.activity;

import androidx.annotation.UiThread;
import androidx.annotation.CallSuper;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.presenter.jsbridge.BridgeWebView;

/**
 * Not final, and unbind is marked CallSuper, so subclasses must keep calling this cleanup.
 */
public class MessageContentActivity_ViewBinding implements Unbinder {
    private MessageContentActivity target;

    private View viewReturn;

    @UiThread
    public MessageContentActivity_ViewBinding(MessageContentActivity target) {
        // Uses the window's decor view as the root, so the content view must exist before this
        // runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MessageContentActivity_ViewBinding(final MessageContentActivity target, View source) {
        this.target = target;

        View view;
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.common_toolbar, "field 'mToolbar'", Toolbar.class);
        target.titleView = Utils.findRequiredViewAsType(source, R.id.toolbarTitleTv, "field 'mToolbarTitle'", TextView.class);
        // The same view is cast into returnLayout and given the listener. A non-LinearLayout under
        // returnLy makes castView throw.
        view = Utils.findRequiredView(source, R.id.returnLy, "field 'returnLy' and method 'back'");
        target.returnLayout = Utils.castView(view, R.id.returnLy, "field 'returnLy'", LinearLayout.class);
        viewReturn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Calls finish directly, not onBackPressed.
                target.finish();
            }
        });
        // The content view must be a BridgeWebView, otherwise the lookup throws
        // IllegalStateException.
        target.contentWebView = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mContentWebView'", BridgeWebView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MessageContentActivity target = this.target;
        // A null target means the bindings were already cleared, so a repeated unbind fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.titleView = null;
        target.returnLayout = null;
        target.contentWebView = null;

        // Removing the listener drops the captured activity reference held by the return view.
        viewReturn.setOnClickListener(null);
        viewReturn = null;
    }
}
