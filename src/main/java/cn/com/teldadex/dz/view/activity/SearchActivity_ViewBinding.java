/*
 * Connects SearchActivity's annotated fields and click methods to its layout. The constructor
 * finds each view by id in the source view, casts it and assigns it to the activity, and sets
 * debounced click listeners on the return and close views that call back() and closeSeach().
 * unbind clears every field and both listeners, and the target may be bound only once per binding
 * object.
 */
package cn.com.teldadex.dz.view.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.view.widget.MyEditText;
import cn.com.teldadex.dz.view.widget.TagLayout;

public class SearchActivity_ViewBinding implements Unbinder {
    private SearchActivity target;

    private View returnLyView;
    private View closeSearchView;

    @UiThread
    public SearchActivity_ViewBinding(SearchActivity target) {
        // With no source given, views are looked up from the activity window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SearchActivity_ViewBinding(final SearchActivity target, View source) {
        this.target = target;

        View view;
        // The required-view lookups throw if an id is missing or the view has the wrong type, so a
        // layout change fails at bind time instead of later with a null field.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.toolbarTitleTv, "field 'tvTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.returnLy, "field 'returnLy' and method 'back'");
        target.returnLy = Utils.castView(view, R.id.returnLy, "field 'returnLy'", LinearLayout.class);
        returnLyView = view;
        // DebouncingOnClickListener drops clicks that follow too quickly after one another, so a
        // double tap on return calls back() once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back();
            }
        });
        target.mEditText = Utils.findRequiredViewAsType(source, R.id.base_search_edit, "field 'mEditText'", MyEditText.class);
        view = Utils.findRequiredView(source, R.id.closeSearchTv, "field 'closeSearchTv' and method 'closeSeach'");
        target.closeSearchTv = Utils.castView(view, R.id.closeSearchTv, "field 'closeSearchTv'", TextView.class);
        closeSearchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.closeSeach();
            }
        });
        target.historyBar = Utils.findRequiredViewAsType(source, R.id.historyBar, "field 'historyBar'", RelativeLayout.class);
        target.searchGridview = Utils.findRequiredViewAsType(source, R.id.searchGridview, "field 'searchGridview'", RecyclerView.class);
        target.searchHistoryListView = Utils.findRequiredViewAsType(source, R.id.historyRecyclerView, "field 'searchHistoryListView'", TagLayout.class);
        target.searchResultTextview = Utils.findRequiredViewAsType(source, R.id.search_result_textview, "field 'searchResultTextview'", RelativeLayout.class);
        target.clearhistoryIv = Utils.findRequiredViewAsType(source, R.id.clearhistoryIv, "field 'clearhistoryIv'", ImageView.class);
        target.mSearchSegemntGroup = Utils.findRequiredViewAsType(source, R.id.search_segmented2, "field 'mSearchSegemntGroup'", RadioGroup.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SearchActivity target = this.target;
        // Clearing target first makes a second unbind throw instead of nulling fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.returnLy = null;
        target.mEditText = null;
        target.closeSearchTv = null;
        target.historyBar = null;
        target.searchGridview = null;
        target.searchHistoryListView = null;
        target.searchResultTextview = null;
        target.clearhistoryIv = null;
        target.mSearchSegemntGroup = null;

        // Listeners are removed so the detached views no longer hold references to this binding.
        returnLyView.setOnClickListener(null);
        returnLyView = null;
        closeSearchView.setOnClickListener(null);
        closeSearchView = null;
    }
}
