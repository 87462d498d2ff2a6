/*
 * Pages through library fragments and titles each page with the name of the library at the same
 * index.
 */
package cn.com.teldadex.dz.view.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cn.com.teldadex.dz.model.InstanceInfo;

import java.util.List;

public class LibraryPagerAdapter extends FragmentPagerAdapter {
    /**
     * Runs parallel to fragments: entry i names the page that shows fragments.get(i).
     */
    private List<InstanceInfo.InstanceInfoBean.BaseBean.LibraryModel> libraries;
    private List<Fragment> fragments;

    public LibraryPagerAdapter(
            FragmentManager fm,
            List<Fragment> fragments,
            List<InstanceInfo.InstanceInfoBean.BaseBean.LibraryModel> libraries) {
        super(fm);
        this.libraries = libraries;
        this.fragments = fragments;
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
        // libraries must be at least as long as fragments, since titles are read by page index.
        return libraries.get(position).getName();
    }

    /**
     * The empty body keeps fragments attached after they leave the pager's range.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }
}
