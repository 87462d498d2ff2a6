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
     * Holds the landscape reader activity. Only the mode container gets a click handler from this
     * binding; share, catalog, download, collection and back are bound as fields only.
     */
    private MagazineReadLActivity target;

    private View viewMode;

    @UiThread
    public MagazineReadLActivity_ViewBinding(MagazineReadLActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MagazineReadLActivity_ViewBinding(final MagazineReadLActivity target, View source) {
        this.target = target;

        View view;
        target.mRelayShare = Utils.findRequiredViewAsType(source, R.id.shareTopBarIv, "field 'mRelayShare'", ImageView.class);
        target.mLinearLayoutCatalog = Utils.findRequiredViewAsType(source, R.id.item_reader_bottom_catalog_container, "field 'mLinearLayoutCatalog'", ImageView.class);
        // castView throws IllegalStateException if the layout places a different view class at
        // this id.
        target.mDirectionalViewPager = Utils.findRequiredViewAsType(source, R.id.reader_pager_landscape, "field 'mDirectionalViewPager'", DirectionalViewPager.class);
        target.mRelayBottomTTSContainer =  Utils.findRequiredViewAsType(source, R.id.item_reader_bottom_listen_container, "field 'mRelayBottomTTSContainer'", ImageView.class);
        // The mode container id fills a field named for Epub and routes clicks to onEpubClick,
        // which receives the clicked view.
        view = Utils.findRequiredView(source, R.id.item_reader_bottom_mode_container, "field 'mRelayBottomEpubContainer' and method 'onEpubClick'");
        target.mRelayBottomEpubContainer = Utils.castView(view, R.id.item_reader_bottom_mode_container, "field 'mRelayBottomEpubContainer'", ImageView.class);
        viewMode = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onEpubClick(v);
            }
        });
        target.bottomSettingIv = Utils.findRequiredViewAsType(source, R.id.item_reader_bottom_setting_container, "field 'bottomSettingIv'", ImageView.class);
        target.bottomContaierLy = Utils.findRequiredViewAsType(source, R.id.reader_bottom_container_landscape, "field 'bottomContaierLy'", LinearLayout.class);
        target.ivCollection = Utils.findRequiredViewAsType(source, R.id.item_reader_bottom_collection_container, "field 'ivCollection'", ImageView.class);
        target.mRLDownloadContainer = Utils.findRequiredViewAsType(source, R.id.downloadTopBarIv, "field 'mRLDownloadContainer'", ImageView.class);
        target.topContaierLy = Utils.findRequiredViewAsType(source, R.id.reader_top_container_ladnscape, "field 'topContaierLy'", LinearLayout.class);
        target.mLinearLayoutProcess = Utils.findRequiredViewAsType(source, R.id.reader_item_process_land_container, "field 'mLinearLayoutProcess'", LinearLayout.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.reader_pager_index, "field 'mProgressBar'", ProgressBar.class);
        target.mRelayCountContainer = Utils.findRequiredViewAsType(source, R.id.reader_count_container, "field 'mRelayCountContainer'", RelativeLayout.class);
        target.mTVCount = Utils.findRequiredViewAsType(source, R.id.reader_count, "field 'mTVCount'", TextView.class);
        target.mTVIndex = Utils.findRequiredViewAsType(source, R.id.reader_index, "field 'mTVIndex'", TextView.class);
        target.backLy = Utils.findRequiredViewAsType(source, R.id.backLy, "field 'backLy'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MagazineReadLActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRelayShare = null;
        target.mLinearLayoutCatalog = null;
        target.mDirectionalViewPager = null;
        target.mRelayBottomTTSContainer = null;
        target.mRelayBottomEpubContainer = null;
        target.bottomSettingIv = null;
        target.bottomContaierLy = null;
        target.ivCollection = null;
        target.mRLDownloadContainer = null;
        target.topContaierLy = null;
        target.mLinearLayoutProcess = null;
        target.mProgressBar = null;
        target.mRelayCountContainer = null;
        target.mTVCount = null;
        target.mTVIndex = null;
        target.backLy = null;

        // Only one listener was set in the constructor, so only this view needs detaching.
        viewMode.setOnClickListener(null);
        viewMode = null;
    }
}
