package cn.com.teldadex.dz.view.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.config.AppEnvironment;
import cn.com.teldadex.dz.model.FlatCategory;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.view.adapter.FragmentPairAdapter;
import cn.com.teldadex.dz.view.fragment.CatalogFragment;
import cn.com.teldadex.dz.view.fragment.PastIssueFragment;
import cn.com.teldadex.dz.view.widget.ForbidScrollViewPager;

import com.androidkun.xtablayout.XTabLayout;

import java.util.ArrayList;
import java.util.List;

import cn.com.teldadex.dz.utils.network.NetworkUtils;

/**
 * Catalog More界面
 */
public class CatalogMoreActivity extends BaseActivity {

    LinearLayout moreLayout;
    public ForbidScrollViewPager mViewPager;
    public XTabLayout mTabLayout;

    private IssueInfo issueInfo = null;
    private String readType = null;
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private List<String> titles = new ArrayList<String>();
    ArrayList<FlatCategory> flatCategories = new ArrayList<FlatCategory>();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_catalogmore;
    }

    @Override
    protected boolean isLoginRequired() {
        return true;
    }

    @Override
    protected View getTargetView() {
        return null;
    }

    @Override
    protected TransitionType getTransitionType() {
        return TransitionType.LEFT1;
    }

    @Override
    protected void initView() {
        moreLayout = (LinearLayout) findViewById(R.id.catalogMoreLy);
        mViewPager = (ForbidScrollViewPager) findViewById(R.id.catalogViewPager);
        mTabLayout = (XTabLayout) findViewById(R.id.catalogMoreTabLayout);

        // This cast requires the parent to give FrameLayout params. The panel width is three
        // quarters of the screen.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) moreLayout.getLayoutParams();
        params.width = AppEnvironment.getScreenWidth(this) * 3 / 4;
        moreLayout.setLayoutParams(params);

        Log.i("ces", "");
        titles.clear();
        fragments.clear();

        // The catalog tab is always first and receives the flat list under "catalogs".
        Fragment catalogFragment = CatalogFragment.newInstance();
        Bundle args = new Bundle();
        args.putParcelable("issueInfo", issueInfo);
        args.putString("readType", readType);
        args.putParcelableArrayList("catalogs", flatCategories);
        catalogFragment.setArguments(args);
        fragments.add(catalogFragment);
        titles.add("目录");

        // The past-issues tab is added only for resource types 1 and 2, and only if the network is
        // available when the view is built. Network availability is not checked again later.
        if ((issueInfo.getResourceType() == 1 || issueInfo.getResourceType() == 2) && NetworkUtils.isNetworkAvailable(this)) {
            Fragment fragment = PastIssueFragment.newInstance();
            args = new Bundle();
            args.putParcelable("issueInfo", issueInfo);
            args.putString("readType", readType);
            fragment.setArguments(args);
            fragments.add(fragment);
            titles.add("往期");
        }

        FragmentPairAdapter adapter = new FragmentPairAdapter(getSupportFragmentManager(), fragments, titles);
        mViewPager.setAdapter(adapter);
        // Setting the limit to the page count keeps every tab's fragment alive while switching.
        mViewPager.setOffscreenPageLimit(adapter.getCount());
        mTabLayout.setupWithViewPager(mViewPager);

        mTabLayout.setTabMode(1);
        mTabLayout.setTabGravity(0);

        mTabLayout.E(new XTabLayout.e_2() {
            @Override
            public void a(XTabLayout.h_2 tab) {
                mViewPager.setCurrentItem(tab.j());
            }

            @Override
            public void b(XTabLayout.h_2 tab) {

            }

            @Override
            public void c(XTabLayout.h_2 tab) {

            }
        });

        mViewPager.setCurrentItem(0);
    }

    /**
     * Closing plays the push-left animation pair.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    protected void handleIntentExtras(Bundle extras) {
        issueInfo = null;
        // initView calls getResourceType() on this value, so "issueInfo" must be present in the
        // extras.
        issueInfo = extras.getParcelable("issueInfo");
        readType = extras.getString("readType");
        List<FlatCategory> categories = extras.getParcelableArrayList("catalogs");
        flatCategories = (ArrayList<FlatCategory>) categories;
    }

    /**
     * Any touch not consumed by a child view closes this screen.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }
}
