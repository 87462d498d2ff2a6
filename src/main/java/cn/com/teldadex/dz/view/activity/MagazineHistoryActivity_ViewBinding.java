/*
 * Connects MagazineHistoryActivity's views and its cancel action to the activity's fields through
 * Butter Knife, and can later undo that connection. The constructor looks up five required views
 * under a root view and stores them in the activity's fields. It then makes the cancel container
 * call onBackPressed through a debouncing listener. unbind clears those fields and the listener,
 * and it may be called only once per binding.
 */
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
     * Set to null by unbind, which then serves as the marker that this binding has already been
     * cleared.
     */
    private MagazineHistoryActivity target;

    /**
     * Held so unbind can remove the listener. The listener captures the activity, so leaving it
     * attached would keep the activity reachable from this view.
     */
    private View viewCancel;

    @UiThread
    public MagazineHistoryActivity_ViewBinding(MagazineHistoryActivity target) {
        // Searches from the window's decor view, so the activity's content view must be set first
        // or the required lookups throw.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MagazineHistoryActivity_ViewBinding(final MagazineHistoryActivity target, View source) {
        this.target = target;

        View view;
        // Each findRequiredViewAsType call throws IllegalStateException, naming the quoted field,
        // if the id is missing under the root or the view has a different type.
        target.yearListView = Utils.findRequiredViewAsType(source, R.id.magook_listview, "field 'mListView'", ListView.class);
        target.listContainer = Utils.findRequiredViewAsType(source, R.id.main_fragment_pulllist_container, "field 'mLinearLayout'", LinearLayout.class);
        target.refreshGrid = Utils.findRequiredViewAsType(source, R.id.magook_refresh_grid, "field 'mPullToRefreshGridView'", PullToRefreshGridView.class);
        target.magazineTickView = Utils.findRequiredViewAsType(source, R.id.magook_magazine_tick, "field 'mTVMagazineCount'", TextView.class);
        target.titleView = Utils.findRequiredViewAsType(source, R.id.catalog_title, "field 'tvTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.catalog_cancel_container, "method 'onCancleClick'");
        viewCancel = view;
        // The debouncing listener drops extra clicks that arrive before the first one is handled,
        // so a double tap does not run onBackPressed twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBackPressed();
            }
        });
    }

    @Override
    public void unbind() {
        MagazineHistoryActivity target = this.target;
        // target is nulled right after this check, so a second unbind call fails here instead of
        // running the cleanup again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.yearListView = null;
        target.listContainer = null;
        target.refreshGrid = null;
        target.magazineTickView = null;
        target.titleView = null;

        viewCancel.setOnClickListener(null);
        viewCancel = null;
    }
}
