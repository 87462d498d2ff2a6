/*
 * Pages through fragments and titles each page with the name of the sublevel at the same index.
 */
package cn.com.teldadex.dz.view.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cn.com.teldadex.dz.model.PartyNewsLibrary;

import java.util.List;

public class SublevelsPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    /**
     * Runs parallel to fragments and must be at least as long, since getPageTitle reads it by page
     * index.
     */
    private List<PartyNewsLibrary.SublevelsBean> sublevels;

    public SublevelsPagerAdapter(
            FragmentManager fm,
            List<Fragment> fragments,
            List<PartyNewsLibrary.SublevelsBean> sublevels
                                ) {
        super(fm);

        this.fragments = fragments;
        this.sublevels = sublevels;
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
        return sublevels.get(position).getName();
    }

    /**
     * The empty body keeps fragments attached after they leave the pager's range.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }
}
