/*
 * Binds MainActivity's tab layout and view pager to its fields through Butter Knife, and clears
 * them again in unbind. No click listeners are installed, so unbinding only nulls the two fields
 * and the target.
 */
package cn.com.teldadex.dz.view.activity;

import androidx.annotation.UiThread;
import com.google.android.material.tabs.TabLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.view.widget.ForbidScrollViewPager;

/**
 * MainActivity_ViewBinding
 */
public final class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    @UiThread
    public MainActivity_ViewBinding(MainActivity target) {
        // Searches from the decor view, which means setContentView must already have been called.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.home_tabLayout, "field 'mTabLayout'", TabLayout.class);
        // Throws IllegalStateException if home_viewPager is missing or is not a
        // ForbidScrollViewPager.
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.home_viewPager, "field 'mViewPager'", ForbidScrollViewPager.class);
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        // unbind can run once. The second call throws because target was nulled by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTabLayout = null;
        target.mViewPager = null;
    }
}
