/*
 * Pages through fragments and chooses each title by mode. Mode 0 titles only the first two pages
 * from items. Other modes take a name from the recognised library model types, and otherwise use
 * the fixed three-entry titles in mode 2 or the item itself.
 */
package cn.com.teldadex.dz.view.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cn.com.teldadex.dz.model.InstanceInfo;
import cn.com.teldadex.dz.model.PartyNewsLibrary;

import java.util.List;

public class ModeTitlePagerAdapter<T extends CharSequence> extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private List<T> items;

    private int mode = 0;
    /**
     * Read only in mode 2, so that mode supports positions 0 to 2.
     */
    private final String[] defaultTitles = {"我的订阅", "最近浏览", "我的下载"};

    public ModeTitlePagerAdapter(FragmentManager fm) {
        // Delegates with both lists null and mode 0.
        this(fm, null, null, 0);
    }

    public ModeTitlePagerAdapter(FragmentManager fm, List<Fragment> fragments, List<T> items, int mode) {
        super(fm);
        this.fragments = fragments;
        this.items = items;
        this.mode = mode;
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
        // Mode 0 reads items for positions 0 and 1 and returns an empty title for every other
        // page.
        if (mode == 0) {
            if (position == 0)
                return items.get(position);
            else if (position == 1)
                return items.get(position);
            else
                return "";
        } else {
            // Every non-zero mode, including 2, reads items here first, so items must be non-null
            // and long enough even when the fixed titles end up being used.
            if (items.get(position) instanceof PartyNewsLibrary.SublevelsBean)
                return ((PartyNewsLibrary.SublevelsBean) items.get(position)).getName();
            else if (items.get(position) instanceof InstanceInfo.InstanceInfoBean.BaseBean.LibraryModel)
                return ((InstanceInfo.InstanceInfoBean.BaseBean.LibraryModel) items.get(position))
                        .getName();
        }

        // For example, mode 2 at position 1 with a plain string item passes both type checks
        // without a match and returns the second fixed title.
        if (mode == 2)
            return defaultTitles[position];
        else
            return items.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
