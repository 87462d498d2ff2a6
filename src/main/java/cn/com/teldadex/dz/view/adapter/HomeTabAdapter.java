/*
 * Supplies the home screen fragments to a pager and builds custom views for its bottom tabs.
 * fragments, titles and icons are parallel arrays read by the same position. Each tab view shows
 * the icon and title at its index and marks both selected on request. The tab for the last
 * fragment also hosts the adapter's single badge view.
 */
package cn.com.teldadex.dz.view.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.config.AppEnvironment;
import cn.com.teldadex.app.utils.LogUtils;
import cn.com.teldadex.dz.view.widget.MyBadgeView;

public class HomeTabAdapter extends FragmentPagerAdapter {

    private Context context;
    private Fragment[] fragments;
    private String[] titles;
    private int[] icons;
    /**
     * The adapter has one badge instance, built with the application context; each getTabView call
     * for the last position moves it onto the newly inflated view.
     */
    public MyBadgeView badgeView  = new MyBadgeView(AppEnvironment.appContext);

    public HomeTabAdapter(
            FragmentManager fm, Context context, Fragment[]
            fragments, String[] titles,
            int[] icons
                         ) {
        super(fm);
        this.context = context;
        this.fragments = fragments;
        this.titles = titles;
        this.icons = icons;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    public View getTabView(int position, boolean selected) {
        LogUtils.logInfo("getTabView: " + position);
        // Inflated with no parent, so the XML root's layout params are dropped and are set by hand
        // below.
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_bottom_tab, null);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // Each tab gets a quarter of the screen width, for example 270 px on a 1080 px screen,
        // regardless of how many fragments there are.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width / 4, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        ImageView imageView = (ImageView) view.findViewById(R.id.item_home_imageview);
        TextView textView = (TextView) view.findViewById(R.id.item_home_textview);
        imageView.setImageResource(icons[position]);
        textView.setText(titles[position]);
        if (selected) {
            imageView.setSelected(true);
            textView.setSelected(true);
        } else {
            imageView.setSelected(false);
            textView.setSelected(false);
        }

        // the last tab carries the update badge
        ImageView updateImageView = view.findViewById(R.id.item_home_update);
        // Compared against fragments.length, so the badge goes on whichever tab is last; other
        // tabs leave item_home_update as the layout defines it.
        if (position == this.fragments.length -1){
            badgeView.setBadgeGravity(53);
            badgeView.setTargetView(updateImageView);
            updateImageView.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches a page to its fragment's view rather than to the fragment object.
        return view == ((Fragment) object).getView();
    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}
