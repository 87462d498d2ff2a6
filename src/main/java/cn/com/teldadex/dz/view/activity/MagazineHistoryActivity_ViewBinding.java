package cn.com.teldadex.dz.view.activity;

import androidx.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.view.widget.PullToRefreshGridView;

/**
 * MagazineHistoryActivity_ViewBinding
 */
public final class MagazineHistoryActivity_ViewBinding implements Unbinder {
    /**
     * Holds the activity whose view fields this binding fills from the layout. It is set to null
     * once unbind runs, so a second unbind can be detected.
     */
    private MagazineHistoryActivity target;

    private View viewCancel;

    @UiThread
    public MagazineHistoryActivity_ViewBinding(MagazineHistoryActivity target) {
        // Looks ids up in the whole window's decor view, so the content view must already be set.
        // A missing id throws IllegalStateException naming the field.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MagazineHistoryActivity_ViewBinding(final MagazineHistoryActivity target, View source) {
        this.target = target;

        View view;
        target.mListView = Utils.findRequiredViewAsType(source, R.id.magook_listview, "field 'mListView'", ListView.class);
        target.mLinearLayout = Utils.findRequiredViewAsType(source, R.id.main_fragment_pulllist_container, "field 'mLinearLayout'", LinearLayout.class);
        target.mPullToRefreshGridView = Utils.findRequiredViewAsType(source, R.id.magook_refresh_grid, "field 'mPullToRefreshGridView'", PullToRefreshGridView.class);
        target.mTVMagazineCount = Utils.findRequiredViewAsType(source, R.id.magook_magazine_tick, "field 'mTVMagazineCount'", TextView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.catalog_title, "field 'tvTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.catalog_cancel_container, "method 'onCancleClick'");
        // Kept only so unbind can detach the cancel listener, which holds a reference to the
        // activity.
        viewCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Unlike the reader screens' handlers, this one receives the clicked view.
                target.onCancleClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        MagazineHistoryActivity target = this.target;
        // A second unbind fails here instead of quietly doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mListView = null;
        target.mLinearLayout = null;
        target.mPullToRefreshGridView = null;
        target.mTVMagazineCount = null;
        target.tvTitle = null;

        viewCancel.setOnClickListener(null);
        viewCancel = null;
    }
}
