/*
 * Shows an issue's pages in a ViewPager and builds a new PictureView for each page.
 * instantiateItem sets tap handling from the current orientation and settings, adds the view, and
 * starts loading that page's large image. destroyItem cancels the view's image request before
 * removing it. The view itself is the page key, and isViewFromObject compares it by identity.
 */
package cn.com.teldadex.dz.view.adapter;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.config.AppEnvironment;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.presenter.api.ImageUrls;
import cn.com.teldadex.app.utils.GlideHelper;
import cn.com.teldadex.app.utils.LogUtils;
import cn.com.teldadex.dz.view.pictureview.PhotoViewAttacher;
import cn.com.teldadex.dz.view.pictureview.PictureView;

import com.bumptech.glide.MemoryCategory;

import cn.com.teldadex.dz.view.image.ImageLoader;

public class ReaderPagerAdapter extends PagerAdapter {

    private IssueInfo issue;
    private String TAG = "ReaderPagerAdapter";
    private PhotoViewAttacher.OnPhotoTapListener tapListener;
    private PhotoViewAttacher.OnViewDoubleListener doubleTapListener;


    public ReaderPagerAdapter(IssueInfo issue, PhotoViewAttacher.OnPhotoTapListener tapListener,
                              PhotoViewAttacher.OnViewDoubleListener doubleTapListener) {
        this.issue = issue;
        this.tapListener = tapListener;
        this.doubleTapListener = doubleTapListener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        PictureView picView = (PictureView) object;
        if (picView == null)
            return;

        // Clearing cancels any pending load for this view and releases what Glide holds for it
        // before the view leaves the pager.
        GlideHelper.getContextRequestManager(AppEnvironment.appContext).clear(picView);
        container.removeView((View) object);
    }


    @Override
    public int getCount() {
        // The page count comes straight from the issue, and positions run from 0 to count minus 1.
        return issue.getCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        long timestamp = System.currentTimeMillis();
        PictureView picView = new PictureView(container.getContext());
        picView.setOnPhotoTapListener(tapListener);
        // Double-tap handling is on only in landscape with the reader's landscape setting enabled;
        // portrait turns it off, and any other orientation value leaves the view's default.
        if (AppEnvironment.appContext.getResources()
                .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (AppSettings.isReaderLandscape()) {
                picView.setOnViewDoubleListener(doubleTapListener);
            } else {
                picView.setOnViewDoubleListener(null);
            }
        } else if (AppEnvironment.appContext.getResources()
                .getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            picView.setOnViewDoubleListener(null);
        }

        container.addView(picView);
        picView.setScaleable(false);

        if (AppEnvironment.isDebugBuild) {
            picView.setTapDisable(true);
        }

        // This and the later log line report the milliseconds elapsed since the method began.
        LogUtils.logDebugMessage("cast time 1 " + (System.currentTimeMillis() - timestamp));

        // Page numbers are 1-based, so position 0 loads page 1.
        String bigImgUrl = ImageUrls.getBigPageUrl(issue, position + 1);
        LogUtils.logInfo("bigImgUrl: " + bigImgUrl);

        // Lowers Glide's memory category on every page creation, shrinking its cache limits while
        // large pages load.
        GlideHelper.getRequestManager(container
                .getContext()).setMemoryCategory(MemoryCategory.LOW);

        ImageLoader.getInstance()
                .displayImage(container.getContext(),
                        picView, bigImgUrl,
                        R.drawable.bg_read, R.drawable.bg_read,
                        2
                        );

        LogUtils.logDebugMessage("cast time 2 " + (System.currentTimeMillis() - timestamp));

        // Returns the view as the page key to match the identity check in isViewFromObject.
        return picView;
    }

    @Override
    public boolean isViewFromObject(View view, Object arg1) {
        return view == arg1;
    }

}
