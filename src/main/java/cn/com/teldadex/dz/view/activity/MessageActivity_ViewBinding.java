/*
 * Connects MessageActivity's toolbar, title views, tab layout, view pager and two clickable views
 * to its fields through Butter Knife. The return container is wired to onBackPressed and someTv is
 * wired to editCurrentMessages, each through a debouncing listener. unbind clears all eight fields
 * and both listeners, and may be called only once. Because unbind is marked CallSuper, subclass
 * overrides must invoke it.
 */
package cn.com.teldadex.dz.view.activity;

import androidx.annotation.UiThread;
import androidx.annotation.CallSuper;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.view.widget.ForbidScrollViewPager;

import com.androidkun.xtablayout.XTabLayout;

/**
 * MessageActivity_ViewBinding
 */
public class MessageActivity_ViewBinding implements Unbinder {
    private MessageActivity target;

    /**
     * Kept so unbind can remove the listener installed on the return container.
     */
    private View viewReturn;

    /**
     * Kept so unbind can remove the listener installed on someTv.
     */
    private View viewSome;

    @UiThread
    public MessageActivity_ViewBinding(MessageActivity target) {
        // The decor view is the root searched, so the content view has to be set first.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MessageActivity_ViewBinding(final MessageActivity target, View source) {
        this.target = target;

        View view;
        // A required lookup: a missing id or the wrong type throws IllegalStateException that
        // names the quoted field.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.common_toolbar, "field 'mToolbar'", Toolbar.class);
        target.titleView = Utils.findRequiredViewAsType(source, R.id.toolbarTitleTv, "field 'mToolbarTitle'", TextView.class);
        target.titleImage = Utils.findRequiredViewAsType(source, R.id.common_toolbar_title_img, "field 'mIvLogo'", ImageView.class);
        target.titleTrailImage = Utils.findRequiredViewAsType(source, R.id.common_toolbar_title_trail, "field 'mIvTrail'", ImageView.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp_messagecontainer, "field 'mViewPager'", ForbidScrollViewPager.class);
        // The tab layout here is an XTabLayout, not the Material TabLayout used by MainActivity,
        // so the layout must declare that class under this id.
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.messagecontainer_pager_tabs, "field 'mTabLayout'", XTabLayout.class);
        // The return container is stored as a LinearLayout field and also used as the click
        // source. castView throws if its type differs.
        view = Utils.findRequiredView(source, R.id.returnLy, "field 'returnLy' and method 'back'");
        target.returnLayout = Utils.castView(view, R.id.returnLy, "field 'returnLy'", LinearLayout.class);
        viewReturn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBackPressed();
            }
        });
        // someTv is both a bound field and a click source. Its clicks go to editCurrentMessages.
        view = Utils.findRequiredView(source, R.id.someTv, "field 'someTv' and method 'edit'");
        target.someTv = Utils.castView(view, R.id.someTv, "field 'someTv'", TextView.class);
        viewSome = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.editCurrentMessages();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MessageActivity target = this.target;
        // Guards against a second unbind, since target is nulled on the first pass.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.titleView = null;
        target.titleImage = null;
        target.titleTrailImage = null;
        target.mViewPager = null;
        target.mTabLayout = null;
        target.returnLayout = null;
        target.someTv = null;

        // Both listeners capture the activity, so each is detached before its view reference is
        // dropped.
        viewReturn.setOnClickListener(null);
        viewReturn = null;
        viewSome.setOnClickListener(null);
        viewSome = null;
    }
}
