/*
 * Pages through per-year fragments and uses the year strings as page titles.
 */
package cn.com.teldadex.dz.view.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cn.com.teldadex.app.utils.LogUtils;

import java.util.List;

public class YearPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private List<String> years;

    public YearPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> years) {
        super(fm);
        this.fragments = fragments;
        this.years = years;
        // Logs both list sizes on construction; the size calls mean neither list may be null.
        LogUtils.logError("tymy  mFragments.size=" +fragments.size() +"  mYears.size="+years.size());
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The count follows fragments, so years needs at least as many entries for getPageTitle.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        LogUtils.logError("tymy  mYears.get(position)= " +years.get(position));
        return years.get(position);
    }

    /**
     * The empty body keeps fragments attached after they leave the pager's range.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
