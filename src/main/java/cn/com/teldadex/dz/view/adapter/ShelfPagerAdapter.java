/*
 * Pages through three shelf tabs that have fixed titles and caller-supplied fragments.
 */
package cn.com.teldadex.dz.view.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class ShelfPagerAdapter extends FragmentPagerAdapter {
    /**
     * Titles of the Tabs.
     */
    private final String[] titles = {"我的订阅", "最近浏览", "我的下载"};
    private Fragment[] fragments;

    public ShelfPagerAdapter(FragmentManager fm, Fragment[] fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return  fragments[position];
    }

    @Override
    public int getCount() {
        // The count comes from titles, not fragments, so fragments must have at least three
        // entries.
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    /**
     * The empty body keeps fragments attached after they leave the pager's range.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }
}
