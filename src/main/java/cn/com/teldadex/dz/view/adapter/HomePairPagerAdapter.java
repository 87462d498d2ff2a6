/*
 * Pages through a fixed list of fragments and takes titles from titles for the first two pages
 * only.
 */
package cn.com.teldadex.dz.view.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class HomePairPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private List<String> titles;
    public HomePairPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions 0 and 1 read titles, so titles needs an entry for each of those pages that
        // exists; later pages get an empty title.
        if(position==0){
            return titles.get(position);
        }else if(position==1){
            return titles.get(position);
        }
        return "";
    }

    /**
     * The empty body skips the base class detach, so fragments that scroll out of range stay
     * attached.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
