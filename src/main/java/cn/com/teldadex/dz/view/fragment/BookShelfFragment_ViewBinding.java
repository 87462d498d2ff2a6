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

/**
 * Looks up BookShelfFragment's views by id, assigns its fields and wires its click handlers.
 * unbind reverses all of this.
 */
public class BookShelfFragment_ViewBinding implements Unbinder {
    private BookShelfFragment target;

    /**
     * These views are kept only so unbind can detach their listeners.
     */
    private View editTvView;
    private View operatorDeleteView;
    private View operatorSelectView;
    private View operatorCancelView;

    @UiThread
    public BookShelfFragment_ViewBinding(final BookShelfFragment target, View source) {
        this.target = target;

        View view;
        // A missing id or a wrong view type throws, and the quoted text names the field in the
        // message.
        target.mTablayout = Utils.findRequiredViewAsType(source, R.id.bookshelf_pager_tabs, "field 'mTablayout'", XTabLayout.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.bookshelf_pager, "field 'mViewPager'", ViewPager.class);
        target.appbarlayout = Utils.findRequiredViewAsType(source, R.id.appbarlayout, "field 'appbarlayout'", FrameLayout.class);
        target.menubarlayout = Utils.findRequiredViewAsType(source, R.id.menubarlayout, "field 'menubarlayout'", RelativeLayout.class);
        target.accountbarlayout = Utils.findRequiredViewAsType(source, R.id.accountbarlayout, "field 'accountbarlayout'", LinearLayout.class);
        target.leftBtn = Utils.findRequiredViewAsType(source, R.id.leftBtn, "field 'leftBtn'", ImageView.class);
        target.titleTv = Utils.findRequiredViewAsType(source, R.id.titleTv, "field 'titleTv'", TextView.class);
        target.rightBtn = Utils.findRequiredViewAsType(source, R.id.rightBtn, "field 'rightBtn'", ImageView.class);
        target.logoIv = Utils.findRequiredViewAsType(source, R.id.logoIv, "field 'logoIv'", ImageView.class);
        target.editLy = Utils.findRequiredViewAsType(source, R.id.editLy, "field 'editLy'", RelativeLayout.class);
        // A single lookup serves both the editTv field and the edit click handler.
        view = Utils.findRequiredView(source, R.id.editTv, "field 'editTv' and method 'edit'");
        target.editTv = Utils.castView(view, R.id.editTv, "field 'editTv'", TextView.class);
        editTvView = view;
        // The debouncing listener ignores rapid repeat clicks, so edit is not entered twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.edit();
            }
        });
        target.mOperatorContainer = Utils.findRequiredViewAsType(source, R.id.base_shelf_operator_container, "field 'mOperatorContainer'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.base_shelf_operator_select, "field 'mOperatorSelect' and method 'magazineExpandClick'");
        target.mOperatorSelect = Utils.castView(view, R.id.base_shelf_operator_select, "field 'mOperatorSelect'", TextView.class);
        operatorSelectView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.magazineExpandClick(p0);
            }
        });
        // Cancel and delete have no field, only a click handler.
        view = Utils.findRequiredView(source, R.id.base_shelf_operator_cancel, "method 'magazineExpandClick'");
        operatorCancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.magazineExpandClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.base_shelf_operator_delete, "method 'magazineExpandClick'");
        operatorDeleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.magazineExpandClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // A second unbind throws IllegalStateException, because target is nulled on the first
        // call.
        BookShelfFragment target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls every bound field, so the fragment stops holding views after they are released.
        target.mTablayout = null;
        target.mViewPager = null;
        target.appbarlayout = null;
        target.menubarlayout = null;
        target.accountbarlayout = null;
        target.leftBtn = null;
        target.titleTv = null;
        target.rightBtn = null;
        target.logoIv = null;
        target.editLy = null;
        target.editTv = null;
        target.mOperatorContainer = null;
        target.mOperatorSelect = null;

        // Detaches the listeners, since each one captures target.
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
