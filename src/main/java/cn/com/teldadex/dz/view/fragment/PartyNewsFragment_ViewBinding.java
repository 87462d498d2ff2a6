/*
 * Connects a PartyNewsFragment to the views of its inflated layout, ButterKnife-style. The
 * constructor looks up each view by resource ID inside the source view, casts it to the expected
 * widget type and stores it in a fragment field. It then wires a debounced click handler on the
 * empty-state card. unbind() reverses this, nulling the fragment's view references and removing
 * the click listener so the views can be released; it can succeed only once per binding.
 */
package cn.com.teldadex.dz.view.fragment;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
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
import cn.com.teldadex.dz.view.widget.ForbidScrollViewPager;

import com.androidkun.xtablayout.XTabLayout;

public class PartyNewsFragment_ViewBinding implements Unbinder {
    /**
     * Held only until unbind, which uses null here to detect a second call.
     */
    private PartyNewsFragment target;

    /**
     * Kept so unbind can later detach its click listener.
     */
    private View nullCardView;

    @UiThread
    public PartyNewsFragment_ViewBinding(final PartyNewsFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the ID is absent from the layout or the view has
        // another type; the quoted string is used only in that error message.
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.vp_partynews, "field 'mViewPager'", ForbidScrollViewPager.class);
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.bookstorecontainer_pager_tabs, "field 'mXTablayout'", XTabLayout.class);
        target.newsContainer = Utils.findRequiredViewAsType(source, R.id.ll_partynewscontainer_content, "field 'mLibraryContainer'", LinearLayout.class);
        target.nullContainer = Utils.findRequiredViewAsType(source, R.id.partynews_fragment_null_container, "field 'mNullContainer'", RelativeLayout.class);
        target.moreText = Utils.findRequiredViewAsType(source, R.id.bookstore_more, "field 'mMoreTv'", TextView.class);
        target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appbarlayout, "field 'appbarlayout'", FrameLayout.class);
        target.menuBarLayout = Utils.findRequiredViewAsType(source, R.id.menubarlayout, "field 'menubarlayout'", RelativeLayout.class);
        target.accountBarLayout = Utils.findRequiredViewAsType(source, R.id.accountbarlayout, "field 'accountbarlayout'", LinearLayout.class);
        target.leftButton = Utils.findRequiredViewAsType(source, R.id.leftBtn, "field 'leftBtn'", ImageView.class);
        target.titleText = Utils.findRequiredViewAsType(source, R.id.titleTv, "field 'titleTv'", TextView.class);
        target.rightButton = Utils.findRequiredViewAsType(source, R.id.rightBtn, "field 'rightBtn'", ImageView.class);
        target.logoImage = Utils.findRequiredViewAsType(source, R.id.logoIv, "field 'logoIv'", ImageView.class);
        
        nullCardView = Utils.findRequiredView(source, R.id.item_bookstore_null_cardview, "method 'onNullClick'");
        // DebouncingOnClickListener drops further clicks until the main thread has handled the
        // first, so rapid taps trigger the handler once.
        nullCardView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                // Clicks on the empty-state card go to onAfterSaleClicked, with the card itself
                // passed as the view.
                target.onAfterSaleClicked(clickView);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PartyNewsFragment target = this.target;
        // A second unbind fails fast instead of nulling an already released fragment.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewPager = null;
        target.tabLayout = null;
        target.newsContainer = null;
        target.nullContainer = null;
        target.moreText = null;
        target.appBarLayout = null;
        target.menuBarLayout = null;
        target.accountBarLayout = null;
        target.leftButton = null;
        target.titleText = null;
        target.rightButton = null;
        target.logoImage = null;

        // Removing the listener drops the anonymous class's reference to the fragment, which would
        // otherwise stay reachable through the card view.
        nullCardView.setOnClickListener(null);
        nullCardView = null;
    }
}
