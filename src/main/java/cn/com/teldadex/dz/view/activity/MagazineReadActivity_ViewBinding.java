/*
 * Connects MagazineReadActivity's views and click actions to its fields through Butter Knife, and
 * can later undo that connection. The constructor finds fifteen required views under a root view.
 * It uses six of them both as fields and as click sources, for collect, share, catalog, mode, back
 * and download. unbind nulls every field it set, then detaches the six listeners, and it can run
 * only once. The class is not final, and unbind is marked CallSuper, so a subclass that overrides
 * unbind must still call this version for the cleanup to happen.
 */
package cn.com.teldadex.dz.view.activity;

import androidx.annotation.UiThread;
import androidx.annotation.CallSuper;
import com.google.android.material.appbar.AppBarLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.teldadex.dz.R;

/**
 * MagazineReadActivity_ViewBinding
 *
 */
public class MagazineReadActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind. A null value means the bindings are already
     * cleared.
     */
    private MagazineReadActivity target;

    /**
     * Each of these view fields keeps the view whose click listener this binding installed, so
     * unbind can detach exactly those listeners.
     */
    private View viewBack;

    private View viewCollection;

    private View viewMode;

    private View viewCatalog;

    private View viewDownload;

    private View viewShare;

    @UiThread
    public MagazineReadActivity_ViewBinding(MagazineReadActivity target) {
        // Binds against the window's decor view, so setContentView must already have run or the
        // required lookups throw.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MagazineReadActivity_ViewBinding(final MagazineReadActivity target, View source) {
        this.target = target;

        View view;
        target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appbarlayout, "field 'appbarlayout'", AppBarLayout.class);
        // For views that are both a field and a click source, the view is fetched untyped once,
        // cast for the field, and reused for the listener. castView throws IllegalStateException
        // if the view is not an ImageView.
        view = Utils.findRequiredView(source, R.id.item_reader_bottom_collection_container, "field 'mRelayCollectionContainer' and method 'onCollectedClick'");
        target.collectButton = Utils.castView(view, R.id.item_reader_bottom_collection_container, "field 'mRelayCollectionContainer'", ImageView.class);
        viewCollection = view;
        // Debounced, so repeated taps arriving before the first is handled reach onCollectClick
        // only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCollectClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.shareTopBarIv, "field 'mRelayShareContainer' and method 'onShareClick'");
        target.shareButton = Utils.castView(view, R.id.shareTopBarIv, "field 'mRelayShareContainer'", ImageView.class);
        viewShare = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onShareClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.item_reader_bottom_catalog_container, "field 'itemCatalogContainer' and method 'onCatelogClick'");
        target.catalogButton = Utils.castView(view, R.id.item_reader_bottom_catalog_container, "field 'itemCatalogContainer'", ImageView.class);
        viewCatalog = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCatalogClick();
            }
        });
        // The setting and listen buttons get no listener here, so their click handling, if any,
        // has to be set up by the activity.
        target.settingButton = Utils.findRequiredViewAsType(source, R.id.item_reader_bottom_setting_container, "field 'itemReaderBottomSetting'", ImageView.class);
        target.listenButton = Utils.findRequiredViewAsType(source, R.id.item_reader_bottom_listen_container, "field 'listenIv'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.item_reader_bottom_mode_container, "field 'modeIv' and method 'onModeClick'");
        target.modeButton = Utils.castView(view, R.id.item_reader_bottom_mode_container, "field 'modeIv'", ImageView.class);
        viewMode = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onModeClick();
            }
        });
        // Plain lookups with no listener. A missing id or the wrong widget type throws
        // IllegalStateException with the quoted field name.
        target.presentLayout = Utils.findRequiredViewAsType(source, R.id.ll_magazine_present, "field 'mPresentLayout'", LinearLayout.class);
        target.countContainer = Utils.findRequiredViewAsType(source, R.id.reader_count_container, "field 'mRelayCountContainer'", RelativeLayout.class);
        target.pagerProgress = Utils.findRequiredViewAsType(source, R.id.reader_pager_index, "field 'mProgressBar'", ProgressBar.class);
        target.countText = Utils.findRequiredViewAsType(source, R.id.reader_count, "field 'mTVCount'", TextView.class);
        target.indexText = Utils.findRequiredViewAsType(source, R.id.reader_index, "field 'mTVIndex'", TextView.class);
        target.bottomContainer = Utils.findRequiredViewAsType(source, R.id.reader_bottom_container, "field 'mLinearLayoutBottom'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.backLy, "field 'backLy' and method 'back'");
        target.backLayout = Utils.castView(view, R.id.backLy, "field 'backLy'", LinearLayout.class);
        viewBack = view;
        // The back handler calls finish directly instead of onBackPressed.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.finish();
            }
        });
        view = Utils.findRequiredView(source, R.id.downloadTopBarIv, "field 'downloadTopBarIv' and method 'onDownloadClick'");
        target.downloadButton = Utils.castView(view, R.id.downloadTopBarIv, "field 'downloadTopBarIv'", ImageView.class);
        viewDownload = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDownloadClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MagazineReadActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the rest means a second call fails at the check above, not
        // partway through the cleanup.
        this.target = null;

        target.appBarLayout = null;
        target.collectButton = null;
        target.shareButton = null;
        target.catalogButton = null;
        target.settingButton = null;
        target.listenButton = null;
        target.modeButton = null;
        target.presentLayout = null;
        target.countContainer = null;
        target.pagerProgress = null;
        target.countText = null;
        target.indexText = null;
        target.bottomContainer = null;
        target.backLayout = null;
        target.downloadButton = null;

        // Detaching the listeners drops the anonymous classes' references to the activity, so the
        // views no longer keep it reachable.
        viewCollection.setOnClickListener(null);
        viewCollection = null;
        viewShare.setOnClickListener(null);
        viewShare = null;
        viewCatalog.setOnClickListener(null);
        viewCatalog = null;
        viewMode.setOnClickListener(null);
        viewMode = null;
        viewBack.setOnClickListener(null);
        viewBack = null;
        viewDownload.setOnClickListener(null);
        viewDownload = null;
    }
}
