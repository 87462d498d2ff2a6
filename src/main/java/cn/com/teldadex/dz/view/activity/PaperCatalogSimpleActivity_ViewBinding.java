/*
 * Connects PaperCatalogSimpleActivity's title and list views to their layout ids and makes the
 * cancel area close the activity. The cancel view is kept here so unbind can remove its listener
 * after clearing the activity's fields. unbind may run only once.
 */
package cn.com.teldadex.dz.view.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.teldadex.dz.R;

public class PaperCatalogSimpleActivity_ViewBinding implements Unbinder {
    private PaperCatalogSimpleActivity activity;
    private View cancelView;

    @UiThread
    public PaperCatalogSimpleActivity_ViewBinding(PaperCatalogSimpleActivity activity) {
        this(activity, activity.getWindow().getDecorView());
    }

    @UiThread
    public PaperCatalogSimpleActivity_ViewBinding(final PaperCatalogSimpleActivity activity, View view) {
        this.activity = activity;
        activity.titleView = Utils.findRequiredViewAsType(view, R.id.catalog_title, "field 'mTitle'", TextView.class);
        activity.menuListView = Utils.findRequiredViewAsType(view, R.id.activity_menu_listview, "field 'mListView'", ListView.class);
        // The view parameter is reused to hold the cancel container, so any lookup placed after
        // this line would search inside that container instead of the whole layout.
        view = Utils.findRequiredView(view, R.id.catalog_cancel_container, "method 'onClickCancle'");
        cancelView = view;
        // Tapping the cancel area closes the activity directly; the debouncing listener ignores
        // extra taps that arrive before it re-enables itself.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.finish();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PaperCatalogSimpleActivity activity = this.activity;
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.activity = null;

        activity.titleView = null;
        activity.menuListView = null;

        // Removing the listener drops its captured activity reference; the next line clears the
        // view itself.
        cancelView.setOnClickListener(null);
        cancelView = null;
    }
}
