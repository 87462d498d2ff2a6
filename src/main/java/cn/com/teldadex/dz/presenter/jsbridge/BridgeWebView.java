package cn.com.teldadex.dz.presenter.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import cn.com.teldadex.dz.view.widget.WebSmartSwipeRefreshLayout;

/**
 * WebView of the H5 pages. It tells its pull-to-refresh layout whether the page is scrolled to
 * its top, so that a pull starts a refresh only there.
 */
public class BridgeWebView extends WebView {

    private WebSmartSwipeRefreshLayout refreshLayout;

    public BridgeWebView(Context context) {
        super(context);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSmartSwipeRefreshLayout(WebSmartSwipeRefreshLayout layout) {
        this.refreshLayout = layout;
        layout.setWebAtTop(getScrollY() <= 0);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (refreshLayout != null) {
            refreshLayout.setWebAtTop(t <= 0);
        }
    }
}
