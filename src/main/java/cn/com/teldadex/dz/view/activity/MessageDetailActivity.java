/*
 * Shows one message: its creation time, HTML body, an optional link opened by another app, and a
 * list of related publications whose taps open a reader chosen by resource type, HTML availability
 * and orientation. initView sets up the toolbar, reads the MessageModel parcel stored under
 * ACTIVITY_MESSAGE_INDEX, then calls initViews to fill the screen. When the message has resources,
 * computeItemSize runs before setupRecyclerView because IssueAdapter.onBind reads itemWidth and
 * itemHeight. Page start and end and session resume and pause are reported to MobclickAgent
 * analytics.
 */
package cn.com.teldadex.dz.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.application.DzApplication;
import cn.com.teldadex.dz.config.AppEnvironment;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.model.MessageModel;
import cn.com.teldadex.dz.presenter.api.ImageUrls;
import cn.com.teldadex.app.utils.LogUtils;

import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

import cn.com.teldadex.dz.utils.network.NetworkUtils;
import cn.com.teldadex.dz.view.image.ImageLoader;

/**
 * 类名：MessageDetailActivity.java<br/>
 * 包名：cn.com.teldadex.dz.view.activity<br/>
 */

public class MessageDetailActivity extends BaseActivity {

    /**
     * Intent extra key under which the caller puts the parcelable MessageModel that initView
     * reads.
     */
    public static final String ACTIVITY_MESSAGE_INDEX = "messageitem";
    private static final String TAG = MessageDetailActivity.class.getName();
    Toolbar toolbar;
    TextView titleView;
    TextView urlView;
    RecyclerView recyclerView;
    /**
     * Cover width and height in pixels, set by computeItemSize and read by every IssueAdapter
     * bind.
     */
    private float itemWidth;
    private float itemHeight;
    /**
     * Null when the intent carries no message; initViews then leaves every view unfilled.
     */
    private MessageModel message;

    @Override
    protected BaseActivity.TransitionType getTransitionType() {
        return TransitionType.LEFT;
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.common_toolbar);
        titleView = (TextView) findViewById(R.id.toolbarTitleTv);
        urlView = (TextView) findViewById(R.id.tv_message_url);
        recyclerView = (RecyclerView) findViewById(R.id.rv_message);
        // Clears the toolbar's own title so only titleView's text shows, then installs it as the
        // action bar so the up arrow reaches onOptionsItemSelected.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {

            actionBar.setDisplayHomeAsUpEnabled(true);

        }

        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.myself_msg));

        // Read here rather than in handleIntentExtras, which stays empty; initViews needs this
        // field set first.
        message = getIntent().getParcelableExtra(ACTIVITY_MESSAGE_INDEX);
        initViews();
    }

    @Override
    protected void handleIntentExtras(Bundle extras) {

    }

    public void initViews() {
        LogUtils.logDebugMessage(TAG + ",[initViews]");
        if (message != null) {
            // creatTime must be epoch seconds as a decimal string, scaled to milliseconds; for
            // example "60" becomes 60000 ms. A non-numeric value throws NumberFormatException. The
            // formatter uses the device's default time zone.
            Date date = new Date(Long.parseLong(message.creatTime) * 1000L);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dateStr = sdf.format(date);
            ((TextView) findViewById(R.id.activity_message_datetime)).setText(dateStr);
            WebView wv_content = (WebView) findViewById(R.id.wv_message_content);
            wv_content.getSettings().setDefaultTextEncodingName("UTF-8");
            wv_content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm
                    .SINGLE_COLUMN);
            wv_content.setBackgroundColor(getResources().getColor(R.color.white));
            // The prepended style rule scales every image down to the view's width while keeping
            // its aspect ratio.
            wv_content.loadDataWithBaseURL(null, "<style>img{height: auto;max-width: 100%;}</style>"
                    + message.content, "text/html; " +
                    "charset=UTF-8", null, null);
            // The link row is gone when there is no URL, so the click listener below only fires
            // for a non-empty one; Uri.parse then hands it to whatever app handles ACTION_VIEW.
            if (TextUtils.isEmpty(message.url)) {
                urlView.setVisibility(View.GONE);
            } else {
                urlView.setVisibility(View.VISIBLE);
            }
            urlView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri data = Uri.parse(message.url);
                    intent.setData(data);
                    startActivity(intent);
                }
            });
            List<IssueInfo> resources = message.resources;
            // A null or empty list hides the list and skips both sizing and adapter setup.
            if (resources == null || resources.size() == 0) {
                recyclerView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                computeItemSize();
                setupRecyclerView();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Binds each IssueInfo to a cover image, resource name and issue name, and routes a tap on its
     * card to a reader activity.
     */
    private class IssueAdapter extends SuperAdapter<IssueInfo> {
        IssueAdapter(Context context, List<IssueInfo> items) {
            super(context, items, R.layout.item_message_rv);
        }

        @Override
        public void onBind(SuperViewHolder superViewHolder, int viewType, int layoutPosition, final IssueInfo item) {
            ImageView iv_cover = (ImageView) superViewHolder.findView(R.id.item_shelf_cover);
            TextView tv_caption = (TextView) superViewHolder.findView(R.id.item_shelf_name);
            TextView tv_issue = (TextView) superViewHolder.findView(R.id.item_shelf_issue);
            tv_caption.setText(item.getResourceName());
            tv_issue.setText(item.getIssueName());
            // Every cover gets the same size; the floats are truncated, so 331.2 px becomes 331.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) itemWidth, (int)
                    itemHeight);
            iv_cover.setLayoutParams(lp);
            String cover = ImageUrls.getCoverUrl(item);
            ImageLoader.getInstance().displayImage(MessageDetailActivity.this, iv_cover, cover, R.drawable.temp,
                    R.drawable.temp, 0);

            superViewHolder.setOnClickListener2(R.id.item_issue_cardview, new View
                    .OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no network the tap only shows a toast. Otherwise type 2 opens
                    // PaperReadActivity. Any other type opens EpubReadActivity when the item has
                    // HTML. Failing that, it opens the landscape magazine reader when the device
                    // is in landscape and the landscape setting is on, else the portrait magazine
                    // reader. Each reader gets its bundle from its own buildBundle(item).
                    if (!NetworkUtils.isNetworkAvailable(getApplication())) {
                        DzApplication.getSingleToast().show("请打开网络！");
                        return;
                    }
                    if (item.getResourceType() == 2) {
                        gotoClass(PaperReadActivity.class, PaperReadActivity.buildBundle(item));
                    } else {
                        if (ImageUrls.hasHtml(item) && NetworkUtils.isNetworkAvailable(getApplication())) {
                            gotoClass(EpubReadActivity.class, EpubReadActivity.buildBundle(item));
                        } else {
                            if (getResources().getConfiguration().orientation == Configuration
                                    .ORIENTATION_LANDSCAPE && AppSettings.isReaderLandscape()) {
                                gotoClass(MagazineReadLActivity.class,
                                        MagazineReadLActivity.buildBundle(item));
                            } else {//其它
                                gotoClass(MagazineReadActivity.class, MagazineReadActivity
                                        .buildBundle(item));
                            }

                        }
                    }
                }
            });
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_message_detail_new;
    }

    @Override
    protected View getTargetView() {
        return null;
    }

    @Override
    protected boolean isLoginRequired() {
        return true;
    }

    /**
     * Turns off the list's nested scrolling, lays items out vertically with a divider between
     * rows, and backs the adapter with message.resources itself.
     */
    private void setupRecyclerView() {
        IssueAdapter messageAdapter = new IssueAdapter(this, message.resources);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(messageAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration
                .VERTICAL));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The up arrow finishes the activity; the event still goes on to the superclass.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        // TAG names the page, so each onResume and onPause pair brackets one visit to this screen
        // in the analytics.
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    /**
     * Splits the screen width, less a fixed 120 px margin, into four cover widths at a 1.38
     * height-to-width ratio. For a 1080 px wide screen: (1080 − 120) / 4 = 240 px wide, and 240 ×
     * 1.38 = 331.2 px high.
     */
    private void computeItemSize() {
        int shelfHorizontalOffset = 120;
        int columnGap = 3;
        int gutter = AppEnvironment.getScreenWidth(this) - shelfHorizontalOffset;
        itemWidth = gutter / (columnGap + 1f);
        itemHeight = itemWidth * 1.38f;
    }
}
