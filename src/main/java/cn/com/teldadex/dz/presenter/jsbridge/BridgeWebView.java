package cn.com.teldadex.dz.presenter.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import cn.com.teldadex.dz.view.widget.WebSmartSwipeRefreshLayout;

/**
 * WebView of the H5 pages. It keeps the pull-to-refresh layout around it enabled only while the
 * page is scrolled to the top, so that pulling down inside a scrolled page scrolls the page.
 */
public class BridgeWebView extends WebView {

    private WebSmartSwipeRefreshLayout refreshLayout;

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSmartSwipeRefreshLayout(WebSmartSwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
        if (refreshLayout != null) {
            refreshLayout.setEnabled(getScrollY() == 0);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (refreshLayout != null) {
            refreshLayout.setEnabled(t == 0);
        }
    }
}
