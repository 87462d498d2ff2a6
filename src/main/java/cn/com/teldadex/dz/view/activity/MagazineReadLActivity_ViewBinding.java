/*
 * Connects the landscape reader activity's views to its fields through Butter Knife, and can later
 * undo that connection. The constructor finds sixteen required views under a root view, including
 * a DirectionalViewPager. Only the mode container is also wired to a click handler, which switches
 * to the other reading mode. unbind nulls each field, detaches that single listener, and can run
 * only once.
 */
package cn.com.teldadex.dz.view.activity;

import androidx.annotation.UiThread;
import androidx.annotation.CallSuper;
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
import cn.com.teldadex.dz.view.pictureview.DirectionalViewPager;

/**
 * MagazineReadLActivity_ViewBinding
 *
 */
public class MagazineReadLActivity_ViewBinding implements Unbinder {
    /**
     * Non-null while bound. unbind sets it to null and then rejects any later call.
     */
    private MagazineReadLActivity target;

    /**
     * The only view this binding gives a click listener, so it is the only one unbind has to
     * detach.
     */
    private View viewMode;

    @UiThread
    public MagazineReadLActivity_ViewBinding(MagazineReadLActivity target) {
        // Uses the window's decor view as the lookup root, so the content view must be set
        // beforehand.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MagazineReadLActivity_ViewBinding(final MagazineReadLActivity target, View source) {
        this.target = target;

        View view;
        // The share, catalog, listen, setting, collection and download buttons are bound only as
        // fields, so clicks on them are not routed here.
        target.shareButton = Utils.findRequiredViewAsType(source, R.id.shareTopBarIv, "field 'mRelayShare'", ImageView.class);
        target.catalogButton = Utils.findRequiredViewAsType(source, R.id.item_reader_bottom_catalog_container, "field 'mLinearLayoutCatalog'", ImageView.class);
        target.pager = Utils.findRequiredViewAsType(source, R.id.reader_pager_landscape, "field 'mDirectionalViewPager'", DirectionalViewPager.class);
        target.listenButton =  Utils.findRequiredViewAsType(source, R.id.item_reader_bottom_listen_container, "field 'mRelayBottomTTSContainer'", ImageView.class);
        // Fetched untyped so the same view can be cast for modeButton and reused as the click
        // source. castView throws if the view is not an ImageView.
        view = Utils.findRequiredView(source, R.id.item_reader_bottom_mode_container, "field 'mRelayBottomEpubContainer' and method 'onEpubClick'");
        target.modeButton = Utils.castView(view, R.id.item_reader_bottom_mode_container, "field 'mRelayBottomEpubContainer'", ImageView.class);
        viewMode = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Unlike the other handlers in these bindings, this one passes the clicked view
                // through to the activity.
                target.switchToEpubMode(v);
            }
        });
        target.settingButton = Utils.findRequiredViewAsType(source, R.id.item_reader_bottom_setting_container, "field 'bottomSettingIv'", ImageView.class);
        target.bottomContainer = Utils.findRequiredViewAsType(source, R.id.reader_bottom_container_landscape, "field 'bottomContaierLy'", LinearLayout.class);
        target.collectionButton = Utils.findRequiredViewAsType(source, R.id.item_reader_bottom_collection_container, "field 'ivCollection'", ImageView.class);
        target.downloadButton = Utils.findRequiredViewAsType(source, R.id.downloadTopBarIv, "field 'mRLDownloadContainer'", ImageView.class);
        target.topContainer = Utils.findRequiredViewAsType(source, R.id.reader_top_container_ladnscape, "field 'topContaierLy'", LinearLayout.class);
        target.processContainer = Utils.findRequiredViewAsType(source, R.id.reader_item_process_land_container, "field 'mLinearLayoutProcess'", LinearLayout.class);
        // reader_pager_index is looked up as a ProgressBar, so the layout must use that widget
        // type under this id.
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.reader_pager_index, "field 'mProgressBar'", ProgressBar.class);
        target.countContainer = Utils.findRequiredViewAsType(source, R.id.reader_count_container, "field 'mRelayCountContainer'", RelativeLayout.class);
        target.countText = Utils.findRequiredViewAsType(source, R.id.reader_count, "field 'mTVCount'", TextView.class);
        target.indexText = Utils.findRequiredViewAsType(source, R.id.reader_index, "field 'mTVIndex'", TextView.class);
        target.backLayout = Utils.findRequiredViewAsType(source, R.id.backLy, "field 'backLy'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MagazineReadLActivity target = this.target;
        // A null target means unbind has already run, and a repeat call is rejected with
        // IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.shareButton = null;
        target.catalogButton = null;
        target.pager = null;
        target.listenButton = null;
        target.modeButton = null;
        target.settingButton = null;
        target.bottomContainer = null;
        target.collectionButton = null;
        target.downloadButton = null;
        target.topContainer = null;
        target.processContainer = null;
        target.progressBar = null;
        target.countContainer = null;
        target.countText = null;
        target.indexText = null;
        target.backLayout = null;

        // Removing the listener releases the captured activity reference held by the mode view.
        viewMode.setOnClickListener(null);
        viewMode = null;
    }
}
