/*
 * Binds the views of a bookshelf layout to fields of a BookshelfFragment and wires its click
 * handlers, then undoes both on request. The constructor looks up each view by id under source,
 * checks its type and stores it into the target's fields. Four clickable views also get debounced
 * listeners that call the fragment back, and they are kept here as well. unbind clears the
 * fragment's fields, detaches those listeners and drops every reference, and it may run only once
 * per binding.
 */
package cn.com.teldadex.dz.view.fragment;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.teldadex.dz.R;

import com.androidkun.xtablayout.XTabLayout;

public class BookShelfFragment_ViewBinding implements Unbinder {
    /**
     * Holds the fragment until unbind; a null value marks the bindings as cleared, so a second
     * unbind throws.
     */
    private BookshelfFragment target;

    /**
     * Kept only so unbind can detach their listeners; the cancel and delete views have no field on
     * the fragment and are reachable only through these.
     */
    private View editTvView;
    private View operatorDeleteView;
    private View operatorSelectView;
    private View operatorCancelView;

    /**
     * Each required lookup throws if its id is absent under source or the view has another type,
     * so the layout must contain every id used below; the description string names the field or
     * method in that error.
     */
    @UiThread
    public BookShelfFragment_ViewBinding(final BookshelfFragment target, View source) {
        this.target = target;

        // Reused for each clickable view so one lookup serves both the cast into the fragment
        // field and the stored reference for listener removal.
        View view;
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.bookshelf_pager_tabs, "field 'mTablayout'", XTabLayout.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.bookshelf_pager, "field 'mViewPager'", ViewPager.class);
        target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appbarlayout, "field 'appbarlayout'", FrameLayout.class);
        target.menuBarLayout = Utils.findRequiredViewAsType(source, R.id.menubarlayout, "field 'menubarlayout'", RelativeLayout.class);
        target.accountBarLayout = Utils.findRequiredViewAsType(source, R.id.accountbarlayout, "field 'accountbarlayout'", LinearLayout.class);
        target.leftButton = Utils.findRequiredViewAsType(source, R.id.leftBtn, "field 'leftBtn'", ImageView.class);
        target.titleView = Utils.findRequiredViewAsType(source, R.id.titleTv, "field 'titleTv'", TextView.class);
        target.rightButton = Utils.findRequiredViewAsType(source, R.id.rightBtn, "field 'rightBtn'", ImageView.class);
        target.logoView = Utils.findRequiredViewAsType(source, R.id.logoIv, "field 'logoIv'", ImageView.class);
        target.editLayout = Utils.findRequiredViewAsType(source, R.id.editLy, "field 'editLy'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.editTv, "field 'editTv' and method 'edit'");
        target.editView = Utils.castView(view, R.id.editTv, "field 'editTv'", TextView.class);
        editTvView = view;
        // The debouncing listener drops rapid repeat taps, so enterEditMode is not triggered twice
        // by one double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.enterEditMode();
            }
        });
        target.operatorContainer = Utils.findRequiredViewAsType(source, R.id.base_shelf_operator_container, "field 'mOperatorContainer'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.base_shelf_operator_select, "field 'mOperatorSelect' and method 'magazineExpandClick'");
        target.selectView = Utils.castView(view, R.id.base_shelf_operator_select, "field 'mOperatorSelect'", TextView.class);
        operatorSelectView = view;
        // Select, cancel and delete share onOperatorClick and pass the clicked view, so the
        // fragment tells the three apart from that argument.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onOperatorClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.base_shelf_operator_cancel, "method 'magazineExpandClick'");
        operatorCancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onOperatorClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.base_shelf_operator_delete, "method 'magazineExpandClick'");
        operatorDeleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onOperatorClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Copying to a local and nulling the field before the cleanup means any later call sees
        // null and fails fast.
        BookshelfFragment target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tabLayout = null;
        target.viewPager = null;
        target.appBarLayout = null;
        target.menuBarLayout = null;
        target.accountBarLayout = null;
        target.leftButton = null;
        target.titleView = null;
        target.rightButton = null;
        target.logoView = null;
        target.editLayout = null;
        target.editView = null;
        target.operatorContainer = null;
        target.selectView = null;

        // Listeners are removed before the references are dropped because each anonymous listener
        // captures the fragment, so views that outlive this binding would otherwise still reach
        // it.
        editTvView.setOnClickListener(null);
        editTvView = null;
        operatorSelectView.setOnClickListener(null);
        operatorSelectView = null;
        operatorCancelView.setOnClickListener(null);
        operatorCancelView = null;
        operatorDeleteView.setOnClickListener(null);
        operatorDeleteView = null;
    }
}
