/*
 * Runs the catalogue search screen: it shows the stored search history as tappable chips, sends
 * keyword searches to the server and lays the results out in a grid of covers. Typed or tapped
 * keywords go through performSearch, which hides the history, shows the loading dialog and fills
 * per-type result lists on the main thread. Tab changes in the radio group only swap which of
 * those lists the grid adapter shows. itemWidth and itemHeight are recomputed on resume and on
 * configuration change, and every adapter bind reads them. Each successful search also stores its
 * keyword as history for the current searchType.
 */
package cn.com.teldadex.dz.view.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.IdRes;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.common.UserSession;
import cn.com.teldadex.dz.common.ScreenUtils;
import cn.com.teldadex.dz.model.BaseResponse;
import cn.com.teldadex.dz.model.InstanceInfo;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.model.ResourceListModel;
import cn.com.teldadex.dz.model.db.SearchHistoryUtil;
import cn.com.teldadex.dz.presenter.api.ApiSubscriber;
import cn.com.teldadex.dz.presenter.api.ApiClient;
import cn.com.teldadex.dz.presenter.api.ImageUrls;
import cn.com.teldadex.dz.utils.IssueHelper;
import cn.com.teldadex.dz.utils.DisplayUtils;
import cn.com.teldadex.dz.utils.GlideImageLoader;
import cn.com.teldadex.dz.utils.TrackUtils;
import cn.com.teldadex.dz.utils.network.NetworkUtils;
import cn.com.teldadex.dz.view.image.ImageLoader;
import cn.com.teldadex.dz.view.widget.MyEditText;
import cn.com.teldadex.dz.view.widget.TagLayout;
import cn.com.teldadex.dz.view.widget.ToastUtils;
import cn.com.teldadex.dz.view.widget.LoadingDialog;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.byteam.superadapter.SuperViewHolder;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Page name passed to MobclickAgent in onResume and onPause, so the page start and end events
     * pair up.
     */
    private static final String pageName = "search";
    /**
     * Cover width and height in pixels, set by computeItemSize and read at bind time by
     * SearchResultAdapter for the cover, name widths and badge sizes.
     */
    private float itemWidth;
    private float itemHeight;
    /**
     * Keywords from the history store, copied in by loadSearchHistory and turned into chips when
     * MSG_SHOW_HISTORY is handled.
     */
    private List<String> historyList = new ArrayList<>();
    private static final int MSG_SHOW_HISTORY = 1;
    private LoadingDialog loadingDialog = null;
    /**
     * Keys both the history store reads and writes and the search tracking call, and is separate
     * from the visible tab.
     */
    private int searchType = 0;//搜索页面搜索的类型 0全部 1杂志 2报纸 3图书 5有声读物
    /**
     * Tab picked in mSearchSegemntGroup, with the same codes as searchType, and used by
     * performSearch to choose the adapter after results arrive.
     */
    private int selectedType = 0;

    @BindView(R.id.returnLy)
    LinearLayout returnLy;
    @BindView(R.id.base_search_edit)
    MyEditText mEditText;
    @BindView(R.id.closeSearchTv)
    TextView closeSearchTv;
    @BindView(R.id.historyBar)
    RelativeLayout historyBar;
    @BindView(R.id.searchGridview)
    RecyclerView searchGridview;
    @BindView(R.id.historyRecyclerView)
    TagLayout searchHistoryListView;
    @BindView(R.id.search_result_textview)
    RelativeLayout searchResultTextview;
    @BindView(R.id.clearhistoryIv)
    ImageView clearhistoryIv;
    @BindView(R.id.toolbarTitleTv)
    TextView tvTitle;
    @BindView(R.id.search_segmented2)
    RadioGroup mSearchSegemntGroup;
    private SearchResultAdapter adapter;
    /**
     * Result buckets refilled on each successful search; allResults joins the other four in the
     * order magazines, books, papers, audios.
     */
    private ArrayList<IssueInfo> allResults = new ArrayList<>();
    private ArrayList<IssueInfo> magazines = new ArrayList<>();
    private ArrayList<IssueInfo> books = new ArrayList<>();
    private ArrayList<IssueInfo> papers = new ArrayList<>();
    private ArrayList<IssueInfo> audios = new ArrayList<>();

    /**
     * Posting through this handler defers building the chips to the handler's looper, the thread
     * that created the activity, because the history callback only fills historyList.
     */
    private com.badoo.mobile.util.WeakHandler historyHandler = new com.badoo.mobile.util.WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_HISTORY:
                    // An empty list hides both the chip container and its header bar, so an empty
                    // history leaves no blank header on screen.
                    if (historyList.size() > 0) {
                        searchHistoryListView.setVisibility(View.VISIBLE);
                        historyBar.setVisibility(View.VISIBLE);
                        // One TextView chip per keyword; each listener captures its own final
                        // keyword, so a tap searches exactly that text.
                        for (final String keyword : historyList) {
                            TextView tv = new TextView(SearchActivity.this);
                            tv.setText(keyword);
                            tv.setTextSize(DisplayUtils.px2sp(SearchActivity.this, 38.0F));
                            tv.setTextColor(Color.GRAY);
                            tv.setBackgroundResource(R.drawable.storke_f4f4f4);
                            tv.setPadding(25, 10, 25, 10);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(24, 50, 20, 20);
                            tv.setLayoutParams(layoutParams);
                            tv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    performSearch(keyword);//点击搜索历史
                                }
                            });
                            searchHistoryListView.addView(tv);
                        }
                    } else {
                        searchHistoryListView.setVisibility(View.GONE);
                        historyBar.setVisibility(View.GONE);
                    }
                    break;
            }
            return true;
        }
    });

    @OnClick(R.id.returnLy)
    void back() {
        finish();
    }

    @OnClick(R.id.closeSearchTv)
    void closeSeach() {
        finish();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected View getCustomToolbar() {
        return null;
    }

    @Override
    protected void setupViews() {
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("示例书库");
        searchGridview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        // Glide image requests pause while the grid is dragged or settling and
                        // resume once it is idle, so covers do not load during a fling.
                        GlideImageLoader.with(SearchActivity.this).pauseRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        GlideImageLoader.with(SearchActivity.this).resumeRequests();
                        break;
                }
            }
        });
        // Sets the first selectedType from whatever button the layout has checked, since the
        // change listener only fires on later changes.
        switch (mSearchSegemntGroup.getCheckedRadioButtonId()) {
            case R.id.search_item_all:
                selectedType = 0;
                break;
            case R.id.search_item_magazine:
                selectedType = 1;
                break;
            case R.id.search_item_paper:
                selectedType = 2;
                break;
            case R.id.search_item_book:
                selectedType = 3;
                break;
            case R.id.search_item_article:
                selectedType = 4;
                break;
            case R.id.search_item_audio:
                selectedType = 5;
                break;
        }
        // Each tab builds a new adapter over one of the shared result lists; these lists are
        // cleared and refilled in place by performSearch, so switching tabs after a search shows
        // its results without another request.
        mSearchSegemntGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.search_item_all:
                        selectedType = 0;
                        adapter = new SearchResultAdapter(SearchActivity.this, allResults);
                        searchGridview.setAdapter(adapter);
                        break;
                    case R.id.search_item_magazine:
                        selectedType = 1;
                        adapter = new SearchResultAdapter(SearchActivity.this, magazines);
                        searchGridview.setAdapter(adapter);
                        break;
                    case R.id.search_item_paper:
                        selectedType = 2;
                        adapter = new SearchResultAdapter(SearchActivity.this, papers);
                        searchGridview.setAdapter(adapter);
                        break;
                    case R.id.search_item_book:
                        selectedType = 3;
                        adapter = new SearchResultAdapter(SearchActivity.this, books);
                        searchGridview.setAdapter(adapter);
                        break;
                    case R.id.search_item_audio:
                        selectedType = 5;
                        adapter = new SearchResultAdapter(SearchActivity.this, audios);
                        searchGridview.setAdapter(adapter);
                        break;
                }
            }
        });
        // Item size is computed before the grid is set up, and the history load starts once the
        // views exist.
        computeItemSize();
        setupGridLayout();
        initViews();
        loadSearchHistory();
        loadingDialog = LoadingDialog.create(this, LoadingDialog.LoadingStyle.CIRCLE).setMessage(getString(R.string.search_dialog_notice));
    }

    public void initViews() {
        clearhistoryIv.setOnClickListener(this);
        mSearchSegemntGroup.setVisibility(View.GONE);
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Hardware Enter arrives as IME_NULL with a KeyEvent for both press and release;
                // searching only on ACTION_DOWN (or when event is null for the IME search button)
                // runs one search per press. Returning true consumes both events.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        performSearch(v.getText().toString().trim());//点击键盘搜索
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 读缓存 搜索历史
     */
    private void loadSearchHistory() {
        // History is read per user id and searchType.
        SearchHistoryUtil.getInstance().getAll(UserSession.getUserId(), searchType, new SearchHistoryUtil.OnDBListener() {
            @Override
            public void onCallback(List<String> result) {
                // Only a non-empty result replaces historyList and posts the chip message; an
                // empty result hides the header bar directly.
                if (result.size() > 0) {
                    historyList.clear();
                    historyList.addAll(result);
                    historyHandler.sendEmptyMessage(MSG_SHOW_HISTORY);
                } else {
                    historyBar.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * 计算列表item的尺寸
     */
    private void computeItemSize() {
        // Worked example with weight 2, a 15 px space and a 1080 px screen: 1080 - (2 + 3) * 15 =
        // 1005, itemWidth = 1005 / 3 = 335, itemHeight = 335 * 1.38 = 462.3.
        int weight = getResources().getInteger(R.integer.main_fragment_type_weight);
        float space = getResources().getDimension(R.dimen.dp_15);
        float recylerWidth = ScreenUtils.getScreenWidth(this) - ((weight + 3) * space);
        itemWidth = recylerWidth / (weight + 1.0F);
        itemHeight = itemWidth * 1.38F;
    }

    /**
     * gridview设置
     */
    private void setupGridLayout() {
        int itemCount;
        // Three columns in portrait and four in landscape; any other orientation value falls back
        // to three.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            itemCount = 3;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            itemCount = 4;
        } else itemCount = 3;
        RecyclerView.LayoutManager currentManager = searchGridview.getLayoutManager();
        // An existing GridLayoutManager only gets its span count changed, so a repeat call from
        // onResume or onConfigurationChanged keeps the current manager and its scroll state.
        if (currentManager instanceof GridLayoutManager) {
            ((GridLayoutManager) currentManager).setSpanCount(itemCount);
            return;
        }
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, itemCount);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        searchGridview.setHasFixedSize(true);
        searchGridview.setLayoutManager(gridLayoutManager);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // New size values apply only to rows bound after this point, because onBind reads
        // itemWidth and itemHeight each time it runs.
        setupGridLayout();
        computeItemSize();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(this);
        TrackUtils.logPage(9999, 20017);
        // Recomputed on each resume so sizes follow any orientation change that happened while the
        // screen was paused.
        computeItemSize();
        setupGridLayout();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);
        TrackUtils.logPage(9998, 20017);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Dismissing and dropping the dialog here keeps it from outliving the activity's window.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clearhistoryIv:
                // Clears only the in-memory list and chips; the store delete passes null where a
                // search passes a keyword, and for searchType values outside 0, 1, 2, 3 and 5 no
                // delete call is made.
                historyList.clear();
                if (searchType == 1) {//杂志
                    SearchHistoryUtil.getInstance().delete(UserSession.getUserId(), 1, null);
                } else if (searchType == 2) {//报纸
                    SearchHistoryUtil.getInstance().delete(UserSession.getUserId(), 2, null);
                } else if (searchType == 3) {//图书
                    SearchHistoryUtil.getInstance().delete(UserSession.getUserId(), 3, null);
                } else if (searchType == 5) {//有声读物
                    SearchHistoryUtil.getInstance().delete(UserSession.getUserId(), 5, null);
                } else if (searchType == 0) {//全部
                    SearchHistoryUtil.getInstance().delete(UserSession.getUserId(), 0, null);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        searchHistoryListView.removeAllViews();
                        historyBar.setVisibility(View.GONE);
                        showToast(getResources().getString(R.string.search_clear_success));
                    }
                });
                break;
        }
    }

    @Override
    protected boolean isBackEnabled() {
        return true;
    }

    @Override
    protected BackButtonPosition getBackPosition() {
        return BackButtonPosition.LEFT;
    }

    /**
     * 搜索
     */
    private void performSearch(final String keyword) {
        // The search is logged before the empty check, so empty queries are tracked too.
        TrackUtils.logSearch(keyword, "", searchType);
        if (!TextUtils.isEmpty(keyword)) {
            if (NetworkUtils.isConnected(this)) {
                // While the request runs, history, tabs and grid are all hidden, so only the
                // dialog shows.
                loadingDialog.show();
                searchHistoryListView.setVisibility(View.GONE);
                historyBar.setVisibility(View.GONE);
                mSearchSegemntGroup.setVisibility(View.GONE);
                searchGridview.setVisibility(View.GONE);
                InstanceInfo.InstanceInfoBean.BaseBean instanceInfo = UserSession.getInstanceBase();
                // Searches with the user's instance id, or 0 when no instance is stored. Work runs
                // on the io scheduler and results come back on the Android main thread, so the
                // callbacks below can touch views.
                addSubscribe(ApiClient.getApi().getSearchAllList("Search.main", "1,2,3,6", keyword, instanceInfo == null ? 0 : instanceInfo.getId(), 0)
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ApiSubscriber<BaseResponse<ResourceListModel>>() {
                            @Override
                            protected void onSuccess(BaseResponse<ResourceListModel> result) {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                                if (result != null && result.data != null) {
                                    List<IssueInfo> magazinesData = result.data.getMagazines();
                                    List<IssueInfo> booksData = result.data.getBooks();
                                    List<IssueInfo> papersData = result.data.getPapers();
                                    List<IssueInfo> audioData = result.data.getAudioresourceids();

                                    // Each of the four lists must be non-null here, since size()
                                    // is called on every one of them.
                                    if (magazinesData.size() == 0 && booksData.size() == 0 && papersData.size() == 0 && audioData.size() == 0) {
                                        mSearchSegemntGroup.setVisibility(View.GONE);
                                        searchGridview.setVisibility(View.GONE);
                                        searchResultTextview.setVisibility(View.VISIBLE);
                                    } else {
                                        // Buckets are cleared and refilled in place rather than
                                        // replaced, so adapters built earlier over these same
                                        // lists see the new data.
                                        allResults.clear();

                                        magazines.clear();
                                        magazines.addAll(magazinesData);

                                        books.clear();
                                        books.addAll(booksData);

                                        papers.clear();
                                        papers.addAll(papersData);

                                        audios.clear();
                                        audios.addAll(audioData);

                                        allResults.addAll(magazines);
                                        allResults.addAll(books);
                                        allResults.addAll(papers);
                                        allResults.addAll(audios);

                                        // Deleting the keyword before inserting it keeps a single
                                        // stored entry per keyword for this user and searchType.
                                        SearchHistoryUtil.getInstance().delete(UserSession.getUserId(), searchType, keyword);
                                        SearchHistoryUtil.getInstance().insert(keyword, UserSession.getUserId(), searchType);
                                        searchResultTextview.setVisibility(View.GONE);
                                        historyBar.setVisibility(View.GONE);
                                        mSearchSegemntGroup.setVisibility(View.VISIBLE);
                                        searchGridview.setVisibility(View.VISIBLE);

                                        // Only selectedType 0 builds a new adapter here; for other
                                        // values the field keeps the adapter last created by the
                                        // tab listener, which setAdapter then reattaches.
                                        switch (selectedType) {
                                            case 0:
                                                adapter = new SearchResultAdapter(SearchActivity.this, allResults);
                                                break;
                                            case 1:
                                                break;
                                            case 2:
                                                break;
                                            case 3:
                                                break;
                                            case 5:
                                                break;
                                        }
                                        searchGridview.setAdapter(adapter);
                                    }
                                } else {
                                    mSearchSegemntGroup.setVisibility(View.GONE);
                                    searchGridview.setVisibility(View.GONE);
                                    searchResultTextview.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            protected void onFailure(String errorMessage) {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                                mSearchSegemntGroup.setVisibility(View.GONE);
                                searchGridview.setVisibility(View.GONE);
                                searchResultTextview.setVisibility(View.VISIBLE);
                            }

                        }));
            } else {
                // Offline searches show a toast and send no request; the dialog and current views
                // stay as they were.
                ToastUtils.makeText(SearchActivity.this, getString(R.string.networking_unconnected), Toast.LENGTH_SHORT).show();
            }
        } else {
            showToast(getResources().getString(R.string.search_content_null));
        }
    }

    /**
     * Binds one IssueInfo to the item_search layout: cover, names, badges and the tap that opens
     * details or a login step.
     */
    private class SearchResultAdapter extends org.byteam.superadapter.SuperAdapter<IssueInfo> {

        SearchResultAdapter(Context context, List<IssueInfo> dataList) {
            super(context, dataList, R.layout.item_search);
        }

        @Override
        public void onBind(SuperViewHolder searchHolder, int position, int itemType, final IssueInfo data) {

            TextView tv = (TextView) searchHolder.findView(R.id.iv_search_name);
            TextView issueName = (TextView) searchHolder.findView(R.id.iv_search_issuename);
            // Both names are capped at the cover width so long titles wrap instead of widening the
            // grid cell.
            tv.setMaxWidth((int) itemWidth);
            issueName.setMaxWidth((int) itemWidth);
            tv.setText(data.getResourceName());//资源名
            IssueHelper.normalize(data);

            ImageView isnew = (ImageView) searchHolder.findView(R.id.iv_bookan_newtag);
            ImageView sale = (ImageView) searchHolder.findView(R.id.iv_bookan_sellwell);
            ImageView isTTS = (ImageView) searchHolder.findView(R.id.iv_bookan_tts);
            ImageView isSale = (ImageView) searchHolder.findView(R.id.iv_bookan_publishing);

            if (data.getIsNew() == 1) {
                isnew.setVisibility(View.VISIBLE);
            } else {
                isnew.setVisibility(View.GONE);
            }

            // Tag is a comma list; for example "1,3" splits to ["1","3"], which contains "3", so
            // the publishing badge shows and the new badge is hidden even when isNew is 1. A null
            // or empty tag hides only the publishing badge and leaves the isNew result from above.
            if (!TextUtils.isEmpty(data.getTag())) {
                List<String> tags = Arrays.asList(data.getTag().split(","));
                if (tags.contains("3")) {
                    isSale.setVisibility(View.VISIBLE);
                    isnew.setVisibility(View.GONE);
                } else {
                    if (data.getIsNew() == 1) {
                        isSale.setVisibility(View.GONE);
                        isnew.setVisibility(View.VISIBLE);
                    } else {
                        isSale.setVisibility(View.GONE);
                        isnew.setVisibility(View.GONE);
                    }
                }
            } else {
                isSale.setVisibility(View.GONE);
            }

            // Resource type 5 shows the TTS badge, and the same type picks a different second
            // drawable for the cover below.
            if (data.getResourceType() == 5) {
                isTTS.setVisibility(View.VISIBLE);
            } else {
                isTTS.setVisibility(View.GONE);
            }
            if (data.getIsSellWell() == 1) {
                sale.setVisibility(View.VISIBLE);
            } else {
                sale.setVisibility(View.GONE);
            }

            // The cast comes before the division, so with itemWidth 335.0 the TTS badge is 335 / 3
            // = 111 px and the other badges are 335 / 2 = 167 px.
            int TTS_SIZE = (int) itemWidth / 3;
            FrameLayout.LayoutParams mTTSLayoutParams = new FrameLayout.LayoutParams(TTS_SIZE, TTS_SIZE);
            mTTSLayoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
            isTTS.setLayoutParams(mTTSLayoutParams);

            int MARGIN_SIZE = (int) itemWidth / 2;
            int MARGIN_TOP = 0;
            FrameLayout.LayoutParams mIsSaleLayoutParams = new FrameLayout.LayoutParams(MARGIN_SIZE, MARGIN_SIZE);
            mIsSaleLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            mIsSaleLayoutParams.topMargin = MARGIN_TOP;
            isSale.setLayoutParams(mIsSaleLayoutParams);

            int NEW_SIZE = (int) itemWidth / 2;
            FrameLayout.LayoutParams mIsNewLayoutParams = new FrameLayout.LayoutParams(NEW_SIZE, NEW_SIZE);
            mIsNewLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            isnew.setLayoutParams(mIsNewLayoutParams);

            int STAR_SIZE = (int) itemWidth / 2;
            FrameLayout.LayoutParams mIsSellWellLayoutParams = new FrameLayout.LayoutParams(STAR_SIZE, STAR_SIZE);
            mIsSellWellLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            sale.setLayoutParams(mIsSellWellLayoutParams);

            // Issue names are shown only for resource types 1 and 2; other types hide the line.
            if (data.getResourceType() == 1 || (data.getResourceType() == 2)) {
                searchHolder.setVisibility2(R.id.iv_search_issuename, View.VISIBLE);
                issueName.setText(data.getIssueName());
            } else {
                searchHolder.setVisibility2(R.id.iv_search_issuename, View.GONE);
            }

            ImageView imageView = (ImageView) searchHolder.findView(R.id.iv_search_item);
            imageView.setLayoutParams(new FrameLayout.LayoutParams((int) itemWidth, (int) itemHeight));
            String url = ImageUrls.getCoverUrl(data);
            // Both branches use R.drawable.temp first; only the second drawable differs,
            // audio_cover for type 5 and temp for the rest.
            if (data.getResourceType() == 5) {
                ImageLoader.getInstance()
                        .displayImage(SearchActivity.this, imageView, url, R.drawable.temp, R.drawable.audio_cover, 0);
            } else {
                ImageLoader.getInstance()
                        .displayImage(SearchActivity.this, imageView, url, R.drawable.temp, R.drawable.temp, 0);
            }

            searchHolder.setOnClickListener2(R.id.item_search_cardview, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in order: login state 0 with bind flag 1 goes to phone binding,
                    // login state 2 goes to login, and only then is access to the issue checked.
                    if (UserSession.loginState == 0 && (UserSession.getBindPhoneFlag() == 1)) {//引导
                        gotoClass(BindPhoneActivity.class);
                    } else if (UserSession.loginState == 2) {
                        gotoClass(LoginActivity.class);
                    } else {
                        // An issue that is available, or an access level above 0, opens
                        // DetailActivity with the IssueInfo parcelled under "IssueInfo"; an access
                        // level of 0 or below with no availability goes to handleNoAccess.
                        if (UserSession.isIssueAvailable(data.getIssueId())) {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("IssueInfo", data);
                            gotoClass(DetailActivity.class, bundle);
                        } else if (UserSession.getAccessLevel() <= 0) {
                            UserSession.handleNoAccess(SearchActivity.this);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("IssueInfo", data);
                            gotoClass(DetailActivity.class, bundle);
                        }
                    }
                }
            });
        }
    }
}
