/*
 * Drives a search screen: a keyword, typed or picked from history, is sent with a resource type
 * (from a spinner) and a search type (from four tabs) to a paged search API, and the results are
 * listed with the keyword highlighted. Network callbacks, history loads and history clicks do not
 * touch views directly; they post a message to messageHandler, whose callback updates the history
 * panel, the loading overlay, the empty or error text and the adapters. The fields page,
 * resourceType, searchType and keyword, and the lists results and historyList, are the shared
 * state: search and requestSearch set and fill them, the handler advances page, and the adapters
 * read them when binding. initView must run first, since it binds every view field before
 * setupViews wires listeners and loadSearchHistory fills the history panel.
 */
package cn.com.teldadex.dz.view.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.application.DzApplication;
import cn.com.teldadex.dz.config.AppEnvironment;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.BaseResponse;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.model.SearchV3Model;
import cn.com.teldadex.dz.model.db.SearchHistoryUtil;
import cn.com.teldadex.dz.presenter.api.ApiObserver;
import cn.com.teldadex.dz.presenter.api.ImageUrls;
import cn.com.teldadex.dz.presenter.api.RetrofitClient;
import cn.com.teldadex.app.utils.GlideHelper;
import cn.com.teldadex.app.utils.LogUtils;
import cn.com.teldadex.app.utils.TextHighlighter;
import cn.com.teldadex.dz.view.widget.FlowLayoutManager;
import cn.com.teldadex.dz.view.widget.MyEditText;

import com.ajguan.library.EasyRefreshLayout;
import com.aliyun.v5.AliLogHelper;
import com.aliyun.v5.model.remark.SearchRemark;
import com.badoo.mobile.util.WeakHandler;
import com.google.android.material.tabs.TabLayout;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.byteam.superadapter.IMulItemViewType;
import org.byteam.superadapter.OnItemClickListener;
import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

import cn.com.teldadex.dz.utils.network.NetworkUtils;

public class SearchV3Activity extends BaseActivity {
    /**
     * Message codes for messageHandler. MSG_LOAD_MORE is the success code for any non-empty page,
     * the first page included, not only for a load-more.
     */
    private static final int MSG_REFRESH_LIST = 1;
    private static final int MSG_SELECT_HISTORY = 2;
    private static final int MSG_SEARCH_FAILED = 3;
    private static final int MSG_LOAD_MORE = 4;
    private static final int MSG_EMPTY_RESULT = 5;

    MyEditText searchEdit;
    TextView resultText;
    RecyclerView searchResultList;
    ImageView clearHistoryButton;
    Spinner resourceTypeSpinner;
    TabLayout searchTabs;
    EasyRefreshLayout refreshLayout;
    LinearLayout historyLayout;
    RecyclerView historyRecycler;
    FrameLayout loadingLayout;

    /**
     * Cover size in pixels, set once in initView and passed to Glide's override so every cover is
     * decoded at the same size.
     */
    private int coverWidth;
    private int coverHeight;
    private SearchResultAdapter resultAdapter;
    private SearchHistoryAdapter historyAdapter;


    /**
     * Next page to request, starting at 1. A search with flag set resets it to 1 and each
     * non-empty response advances it, so after the first page of 20 it is 2 and the next load-more
     * asks for page 2.
     */
    private int page = 1;
    /**
     * Resource type sent to the API. The spinner maps positions 0..3 to 1, 2, 3 and 5, and
     * restoring a history entry maps 5 back to position 3.
     */
    private int resourceType = 1;
    /**
     * Search type 1..4, one per tab and per searchTypeLabels entry; binding uses it to pick the
     * name line and whether context text replaces the description or the category.
     */
    private int searchType = 1;
    /**
     * Keyword of the last search that was sent, used by the result adapter to highlight matches.
     */
    private String keyword = "";

    /**
     * Each entry holds "key" (String), "resourceType" and "searchType" (ints), as read back by
     * MSG_SELECT_HISTORY; the list is shared with historyAdapter.
     */
    private List<HashMap<String, Object>> historyList = new ArrayList<>();
    private String[] searchTypeLabels = {"名称", "标题", "内容", "作者"};
    private List<SearchV3Model> results = new ArrayList<>();
    /**
     * Runs on the main thread, where the observer also delivers network results, so results,
     * historyList and page are only changed on one thread.
     */
    private WeakHandler messageHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The history panel and its clear button are shown only while historyList has entries,
            // so clearing the list in search hides both.
            if (msg.what == MSG_REFRESH_LIST) {
                if (historyList.size() > 0) {
                    historyLayout.setVisibility(View.VISIBLE);
                } else {
                    historyLayout.setVisibility(View.GONE);
                }

                if (historyAdapter != null) {
                    historyAdapter.notifyDataSetChanged();
                }

                if (historyList.size() > 0) {
                    clearHistoryButton.setVisibility(View.VISIBLE);
                } else {
                    clearHistoryButton.setVisibility(View.GONE);
                }
            } else if (msg.what == MSG_SELECT_HISTORY) {
                Bundle bundle = msg.getData();
                // The map arrives as the Serializable that the history click put under
                // "hisContent"; the int casts below need both type entries to be present as
                // integers.
                HashMap<String, Object> data = (HashMap<String, Object>) bundle.getSerializable("hisContent");
                if (data == null) {
                    return true;
                }
                String key = (String) data.get("key");
                resourceType = (int) data.get("resourceType");
                searchType = (int) data.get("searchType");
                if (!TextUtils.isEmpty(key)) {
                    searchEdit.setText(key);
                    searchEdit.setSelection(key.length());
                }
                // Spinner positions 0..3 stand for resource types 1, 2, 3 and 5, so 5 goes to
                // position 3 and the others to type minus one; setSelection fires onItemSelected,
                // which writes the same value back.
                if (resourceType == 5) {
                    resourceTypeSpinner.setSelection(3, true);
                } else {
                    resourceTypeSpinner.setSelection(resourceType - 1, true);
                }
                // Only types 1..tab count are selected; selecting the tab runs onTabSelected,
                // which sees searchType already matching and does not search again.
                if (searchTabs.getTabCount() >= searchType && searchType >= 1) {
                    TabLayout.Tab tabAt = searchTabs.getTabAt(searchType - 1);
                    if (tabAt != null) {
                        tabAt.select();
                    }
                }
                // Passing the key as param skips saving history again, resets page to 1, shows the
                // loading overlay and hides the history panel.
                search(true, key, true);
            } else if (msg.what == MSG_SEARCH_FAILED) {
                Toast.makeText(SearchV3Activity.this, "搜索异常,请稍后重试!", Toast.LENGTH_SHORT).show();
                historyLayout.setVisibility(View.GONE);
                if (refreshLayout.isLoading()) {
                    refreshLayout.loadMoreComplete();
                } else {
                    resultText.setText("～搜索超时,请稍后重试!");
                    resultText.setVisibility(View.VISIBLE);
                }
                loadingLayout.setVisibility(View.GONE);
                if (resultAdapter != null) {
                    resultAdapter.notifyDataSetChanged();
                }
            } else if (msg.what == MSG_EMPTY_RESULT) {
                historyLayout.setVisibility(View.GONE);
                if (refreshLayout.isLoading()) {
                    refreshLayout.loadMoreComplete();
                    Toast.makeText(SearchV3Activity.this, "没有更多的内容了", Toast.LENGTH_SHORT).show();
                } else {
                    resultText.setText("～没有搜索到任何内容");
                    resultText.setVisibility(View.VISIBLE);
                }
                loadingLayout.setVisibility(View.GONE);
                if (resultAdapter != null) {
                    resultAdapter.notifyDataSetChanged();
                }
            } else if (msg.what == MSG_LOAD_MORE) {
                historyLayout.setVisibility(View.GONE);
                // Load-more starts as NONE in setupViews and is switched on only after a page with
                // data arrives.
                refreshLayout.setLoadMoreModel(com.ajguan.library.LoadModel.COMMON_MODEL);
                if (refreshLayout.isLoading()) {
                    refreshLayout.loadMoreComplete();
                }
                // Advanced only on a non-empty page, so a failed or empty load-more asks for the
                // same page next time.
                page++;
                resultText.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                if (resultAdapter != null) {
                    resultAdapter.notifyDataSetChanged();
                }
            }
            return true;
        }
    });


    @Override
    protected void handleIntentExtras(Bundle bundle) {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_search_v3;
    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    protected TransitionType getTransitionType() {
        return null;
    }

    @Override
    protected View getTargetView() {
        return null;
    }


    /**
     * Binds each history map to a text chip; a tap is turned into MSG_SELECT_HISTORY instead of
     * searching here.
     */
    private class SearchHistoryAdapter extends SuperAdapter<HashMap<String, Object>> {


        SearchHistoryAdapter(Context mContext, List<HashMap<String, Object>> data) {
            super(mContext, data, R.layout.item_search_v3_history);
        }

        @Override
        public void onBind(SuperViewHolder holder, int type, int position, HashMap<String, Object> hashMap) {
            TextView textView = (TextView) holder.findView(R.id.search_history_text);
            String key = (String) hashMap.get("key");
            textView.setText(key);

            // The listener is set on the adapter, not the row, and reads the tapped item by
            // position when clicked.
            setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int viewType, int position) {
                    Message msg;
                    if (messageHandler == null) {
                        return;
                    }
                    msg = new Message();
                    Bundle bundle = new Bundle();
                    // The HashMap itself is Serializable, so the whole entry, including its
                    // resource and search types, travels in the message.
                    bundle.putSerializable("hisContent", (Serializable) getItem(position));
                    msg.setData(bundle);
                    msg.what = MSG_SELECT_HISTORY;
                    messageHandler.sendMessage(msg);
                }
            });
        }

    }

    /**
     * Every item reports view type 0, so all rows use the image layout and the type-0 branch of
     * onBind.
     */
    private IMulItemViewType<SearchV3Model> resultItemConfig = new IMulItemViewType<SearchV3Model>() {
        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_search_v3_result_img;
        }

        @Override
        public int getItemViewType(int position, SearchV3Model item) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }
    };

    /**
     * Fills a result row from the model and from the current resourceType, searchType and keyword,
     * so rows bound after a tab or spinner change use the new values.
     */
    private class SearchResultAdapter extends SuperAdapter<SearchV3Model> {

        public SearchResultAdapter(Context mContext, List<SearchV3Model> data, IMulItemViewType<SearchV3Model> itemConfig) {
            super(mContext, data, itemConfig);
        }

        @Override
        public void onBind(SuperViewHolder holder, int type, int position, SearchV3Model model) {
            if (type == 0) {
                ImageView imageView = (ImageView) holder.findView(R.id.iv_cover);
                GlideHelper.getFragmentActivityRequestManager(SearchV3Activity.this)
                        .load(ImageUrls.getCoverUrl(model.getIssueInfo()))
                        .placeholder(R.drawable.temp_search)
                        .error(R.drawable.temp_search)
                        .override(coverWidth, coverHeight)
                        .into(imageView);
                String resName = model.getResourceName();
                String title = model.getTitle();
                // Html.fromHtml(...).toString() turns markup in the title into plain text before
                // the keyword is highlighted on it.
                if (!TextUtils.isEmpty(title)) {
                    title = Html.fromHtml(title).toString();
                }
                String category = model.getIssueInfo().getOwner();
                String describe = model.getIssueInfo().getText();
                String from = "";

                // Resource types 1 and 2 add the issue name after the resource name; the others
                // show only the resource name.
                if (resourceType == 1 || resourceType == 2) {
                    from = "来自《" + model.getResourceName() + "》" + model.getIssueInfo().getIssueName();
                } else {
                    from = "来自《" + model.getResourceName() + "》";
                }
                // Name and author searches hide the source line and blank its text, so no span is
                // built for it.
                if (searchType == 1 || searchType == 4) {
                    holder.findView(R.id.tv_provenance).setVisibility(View.GONE);
                    from = "";
                } else {

                    holder.findView(R.id.tv_provenance).setVisibility(View.VISIBLE);
                }

                SpannableString nameText;
                // Title and content searches show the title in the name line; name and author
                // searches show the resource name.
                if (searchType == 2 || searchType == 3) {
                    if (!TextUtils.isEmpty(title)) {
                        nameText = TextHighlighter.highlight(
                                getResources().getColor(R.color.theme_colorPrimary), title, keyword);
                    } else {
                        nameText = null;
                    }
                } else {
                    if (!TextUtils.isEmpty(resName)) {
                        nameText = TextHighlighter.highlight(
                                getResources().getColor(R.color.theme_colorPrimary), resName, keyword);
                    } else {
                        nameText = null;
                    }
                }
                // The trimmed context text, when not empty, replaces the description for content
                // searches and the category for author searches.
                String text = model.getContext().trim();
                if (!TextUtils.isEmpty(text)) {
                    if (searchType == 3) {
                        describe = text;
                    } else if (searchType == 4) {
                        category = text;
                    }
                }


                // The category view is hidden when empty; the other three texts are set to a
                // highlighted span or null.
                if (TextUtils.isEmpty(category)) {
                    holder.findView(R.id.tv_category).setVisibility(View.GONE);
                } else {
                    holder.findView(R.id.tv_category).setVisibility(View.VISIBLE);
                }

                SpannableString categoryText;
                if (!TextUtils.isEmpty(category)) {
                    // Each non-empty text gets the keyword highlighted in the theme's primary
                    // color.
                    categoryText = TextHighlighter.highlight(
                            getResources().getColor(R.color.theme_colorPrimary), category, keyword);

                } else {
                    categoryText = null;
                }

                SpannableString describeText;
                if (!TextUtils.isEmpty(describe)) {
                    describeText = TextHighlighter.highlight(
                            getResources().getColor(R.color.theme_colorPrimary), describe, keyword);
                } else {
                    describeText = null;
                }
                SpannableString fromText;
                if (!TextUtils.isEmpty(from)) {
                    fromText = TextHighlighter.highlight(
                            getResources().getColor(R.color.theme_colorPrimary), from, keyword);
                } else {
                    fromText = null;
                }
                holder.setText2(R.id.tv_name, nameText);
                holder.setText2(R.id.tv_category, categoryText);
                holder.setText2(R.id.tv_describe, describeText);
                holder.setText2(R.id.tv_provenance, fromText);


            }
        }

    }

    /**
     * Deletes stored history for this instance, empties the in-memory list and posts a refresh,
     * which hides the history panel and its clear button.
     */
    private void clearHistory() {
        SearchHistoryUtil.getInstance().delete(AppSettings.getInstanceId(), 0, null);
        if (historyList != null) {
            historyList.clear();
        }
        if (messageHandler != null) {
            messageHandler.sendEmptyMessage(MSG_REFRESH_LIST);
        }
    }

    /**
     * Asks the API for 20 results of loadPage on a new thread and handles the reply on the main
     * thread. flag means a new search: results are cleared only when the reply arrives, so old
     * rows stay visible until then.
     */
    private void requestSearch(String searchTag, int loadPage, int resourceType, int searchType, final boolean flag) {
        LogUtils.logInfo("当前resourceType=" + resourceType + ",searchType=" + searchType);
        // Every request, load-mores included, is logged with its keyword and resource type.
        AliLogHelper.getInstance().logSearch(new SearchRemark(searchTag, resourceType));

        RetrofitClient
                .getSearchService()
                .getSearchV3List(resourceType, searchType, searchTag, AppSettings.getInstanceId(), 20, loadPage)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<BaseResponse<List<SearchV3Model>>>() {

                    @Override
                    protected void showError(String err_msg) {
                        if (flag) {
                            results.clear();
                        }
                        if (messageHandler != null) {
                            messageHandler.sendEmptyMessage(MSG_SEARCH_FAILED);
                        }
                    }

                    @Override
                    protected void handleData(BaseResponse<List<SearchV3Model>> model) {
                        if (flag) {
                            results.clear();
                        }
                        // A null body, non-zero status or null or empty data is treated alike as
                        // an empty result.
                        if (model == null || model.status != 0 || model.data == null || model.data.size() == 0) {
                            if (messageHandler != null) {
                                messageHandler.sendEmptyMessage(MSG_EMPTY_RESULT);
                            }
                        } else {
                            // Appends, so with flag false a load-more extends the list;
                            // MSG_LOAD_MORE then advances page.
                            results.addAll(model.data);
                            if (messageHandler != null) {
                                messageHandler.sendEmptyMessage(MSG_LOAD_MORE);
                            }
                        }
                    }
                });
    }

    /**
     * Runs a search with the given key, or with the trimmed input text when param is empty. flag
     * resets page to 1 for a new search; clearHistoryList shows the loading overlay and empties
     * only the in-memory history, leaving stored history untouched.
     */
    private void search(boolean flag, String param, boolean clearHistoryList) {
        String key;
        // A key passed in comes from history, so it is not saved again.
        if (!TextUtils.isEmpty(param)) {
            key = param;
            resultText.setVisibility(View.GONE);
            this.keyword = key;
            if (flag) {
                page = 1;
            }
            if (clearHistoryList) {
                loadingLayout.setVisibility(View.VISIBLE);
                historyList.clear();
                messageHandler.sendEmptyMessage(MSG_REFRESH_LIST);
            }
            requestSearch(key, page, resourceType, searchType, flag);

        } else {
            // Typed keywords are saved to history, moving a repeated one to a fresh row.
            key = searchEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(key)) {
                resultText.setVisibility(View.GONE);
                this.keyword = key;
                saveSearchHistory(key, resourceType, searchType);
                if (flag) {
                    page = 1;
                }
                if (clearHistoryList) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    historyList.clear();
                    messageHandler.sendEmptyMessage(MSG_REFRESH_LIST);
                }
                requestSearch(key, page, resourceType, searchType, flag);

            } else {
                // An empty input clears the result list without any request.
                results.clear();
                resultAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Searches with the edit text; load-more calls it with both flags false so the current page is
     * appended and the history and overlay are left alone.
     */
    private void searchUsingInputText(boolean addFlag, boolean clearHistoryList) {
        search(addFlag, "", clearHistoryList);
    }

    /**
     * Uses the window's decor view token, so the keyboard is hidden whichever view has focus.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().
                    getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Copies the stored history into historyList and posts a refresh, which shows the panel only
     * if something was stored.
     */
    private void loadSearchHistory() {
        SearchHistoryUtil.getInstance().getAll(AppSettings.getInstanceId(), 0, new SearchHistoryUtil.OnDBListener() {
            @Override
            public void onCallback(List<HashMap<String, Object>> list) {
                if (historyList != null) {
                    historyList.clear();
                    historyList.addAll(list);
                    if (messageHandler != null) {
                        messageHandler.sendEmptyMessage(MSG_REFRESH_LIST);
                    }
                }
            }
        });
    }

    /**
     * Creates the tabs and adapters and wires every listener; the view fields must already be
     * bound by initView.
     */
    private void setupViews() {
        // Tabs are added in searchTypeLabels order, so tab position plus one is the searchType
        // value.
        for (String searchTypeLabel : searchTypeLabels) {
            searchTabs.addTab(searchTabs.newTab().setText(searchTypeLabel));
        }
        searchEdit.setHintTextColor(getResources().getColor(R.color.txt_gray));
        searchResultList.setLayoutManager(new LinearLayoutManager(this));
        historyRecycler.setLayoutManager(new FlowLayoutManager());
        historyAdapter = new SearchHistoryAdapter(this, historyList);
        resultAdapter = new SearchResultAdapter(this, results, resultItemConfig);
        searchResultList.setAdapter(resultAdapter);
        // Horizontal flings on the result list switch tabs, see FlingTouchListener.
        searchResultList.addOnItemTouchListener(new FlingTouchListener(this));
        historyRecycler.setAdapter(historyAdapter);

        resourceTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Changing the spinner only sets resourceType; the next search or load-more uses
                // it.
                switch (position) {
                    case 0:
                        resourceType = 1;
                        break;
                    case 1:
                        resourceType = 2;
                        break;
                    case 2:
                        resourceType = 3;
                        break;
                    case 3:
                        resourceType = 5;
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the keyboard's search action starts a search; other actions are left to the
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //隐藏输入法
                    searchUsingInputText(true, true);
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });


        searchTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        searchEdit.setHint("请输入资源名称");
                        break;
                    case 1:
                        searchEdit.setHint("请输入文章标题");
                        break;
                    case 2:
                        searchEdit.setHint("请输入你想查找的内容");
                        break;
                    case 3:
                        searchEdit.setHint("请输入作者名");
                        break;
                    default:
                        break;

                }
                if (searchEdit.getText().length() > 0) {
                    hideKeyboard();
                }
                // searchType must be set before searchUsingInputText so the new search already
                // uses the new tab. Tab position 0..3 gives searchType 1..4, in the order of
                // searchTypeLabels. A history entry sets searchType before it selects its tab and
                // searches itself, so then the tab only follows it.
                boolean fromHistory = searchType == tab.getPosition() + 1;
                searchType = tab.getPosition() + 1;

                if (!fromHistory) {
                    searchUsingInputText(true, true);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }


        });

        // Load-more stays off until a successful page turns it on, and pull-to-refresh is never
        // used.
        refreshLayout.setLoadMoreModel(com.ajguan.library.LoadModel.NONE);
        refreshLayout.setEnablePullToRefresh(false);
        refreshLayout.addEasyEvent(new EasyRefreshLayout.EasyEvent() {
            @Override
            public void onLoadMore() {
                // Appends the next page for the current input text; page was already advanced by
                // the last successful response.
                searchUsingInputText(false, false);
            }

            @Override
            public void onRefreshing() {

            }
        });


        resultAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int viewType, int position) {

                // In display mode 2 a tap shows a non-cancelable login prompt, whose confirm
                // button opens LoginActivity, and the result is not opened.
                if (AppSettings.displayMode == 2) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SearchV3Activity.this);
                    View dialogView = View.inflate(SearchV3Activity.this, R.layout.dialog_no_login_has_closeimg, null);
                    TextView tvContent = (TextView) dialogView.findViewById(R.id.tv_dialog_content);
                    tvContent.setText("您还未登录，无法阅读！");
                    builder.setView(dialogView);
                    builder.setCancelable(false);
                    final AlertDialog dialog = builder.create();

                    dialogView.findViewById(R.id.btn_dialog_confirm).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            gotoClass(LoginActivity.class);
                        }
                    });
                    dialogView.findViewById(R.id.iv_dialog_close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();

                    return;
                }

                // Without a network the tap only shows a toast.
                if (!NetworkUtils.isNetworkAvailable(SearchV3Activity.this)) {
                    DzApplication.getSingleToast().show("请先连接网络");
                    return;
                }
                SearchV3Model searchModel = resultAdapter.getItem(position);
                IssueInfo issueInfo = searchModel.getIssueInfo();

                // The click is logged with the issue's resource type, resource id and issue id
                // before DetailActivity opens.
                AliLogHelper.getInstance().logClickCover(
                        issueInfo.getResourceType(), issueInfo.getResourceId(), issueInfo.getIssueId());

                Bundle bundle = new Bundle();
                // DetailActivity gets the IssueInfo as a Parcelable under "IssueInfo".
                bundle.putParcelable("IssueInfo", issueInfo);
                gotoClass(DetailActivity.class, bundle);
            }
        });


    }

    private void saveSearchHistory(String key, int resourceType, int searchType) {

        // Deletes by this key before inserting, with the current resource and search types.
        SearchHistoryUtil.getInstance().delete(AppSettings.getInstanceId(), 0, key);
        SearchHistoryUtil.getInstance().insert(key, resourceType, searchType, AppSettings.getInstanceId(), 0);
    }


    /**
     * Called by the clear-history button.
     */
    void onClearHistoryClick() {
        clearHistory();
    }

    /**
     * Called by the search button; same as the keyboard's search action.
     */
    void onSearchClick() {
        searchUsingInputText(true, true);
        hideKeyboard();
    }


    @Override
    protected void initView() {
        //初始化封面图的宽高
        float tempCoverWidth = AppEnvironment.getScreenWidth(this) / 4.5f;
        // For a 1080-pixel-wide screen, 1080 / 4.5 = 240, so covers are 240 wide and (int)(240 *
        // 1.38) = 331 high.
        coverWidth = (int) tempCoverWidth;
        coverHeight = (int) (coverWidth * 1.38f);

        // 标题栏搜索框文本内容
        searchEdit = (MyEditText) findViewById(R.id.base_search_edit);
        resultText = (TextView) findViewById(R.id.search_result_textview);
        // 返回按钮
        findViewById(R.id.base_search_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 搜索按钮
        findViewById(R.id.base_search_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSearchClick();
            }
        });
        searchResultList = (RecyclerView) findViewById(R.id.searchGridview);

        clearHistoryButton = (ImageView) findViewById(R.id.search_history_clear);
        clearHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClearHistoryClick();
            }
        });
        resourceTypeSpinner = (Spinner) findViewById(R.id.spinner_resource_type);
        searchTabs = (TabLayout) findViewById(R.id.search_tab);
        refreshLayout = (EasyRefreshLayout) findViewById(R.id.erl_refresh);
        historyLayout = (LinearLayout) findViewById(R.id.ll_history);
        historyRecycler = (RecyclerView) findViewById(R.id.history_recycler_view);
        loadingLayout = (FrameLayout) findViewById(R.id.fl_loading);

        setupViews();
        // History is loaded after setupViews so historyAdapter exists when the refresh message
        // arrives.
        loadSearchHistory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting the handler to null makes later network and database callbacks, which check for
        // null, post nothing.
        if (messageHandler != null) {
            messageHandler.removeMessages(0);
            messageHandler = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends page tracking started in onResume, using the class name as the page name.
        MobclickAgent.onPageEnd(className);
        MobclickAgent.onPause(this);

    }

    /**
     * Turns long horizontal flings on the result list into tab changes; selecting a tab runs
     * onTabSelected, which updates searchType and searches again.
     */
    public class FlingTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private FlingTouchListener(Context context) {
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

                // A fling must travel more than half the screen width and exceed 200 in horizontal
                // speed before it switches tabs.
                final int FLING_VELOCITY = 200;
                final int halfScreenWidth = AppEnvironment.getScreenWidth(SearchV3Activity.this) / 2;

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    //从右向左
                    if (e1.getX() - e2.getX() > halfScreenWidth && Math.abs(velocityX) > FLING_VELOCITY) {
                        // searchType N sits at tab index N - 1, so index searchType is the next
                        // tab; from searchType 2 a right-to-left fling selects index 2, which
                        // becomes searchType 3. The last tab has no next one.
                        if (searchTabs.getTabCount() > searchType) {
                            TabLayout.Tab tabAt = searchTabs.getTabAt(searchType);
                            if (tabAt != null) {
                                tabAt.select();
                            }
                        }
                        return true;
                    }
                    //从左向右
                    if (e2.getX() - e1.getX() > halfScreenWidth && Math.abs(velocityX) > FLING_VELOCITY) {
                        // Index searchType - 2 is the previous tab; the first tab, searchType 1,
                        // has none.
                        if (searchType > 1) {
                            TabLayout.Tab tabAt = searchTabs.getTabAt(searchType - 2);
                            if (tabAt != null) {
                                tabAt.select();
                            }
                        }
                        return true;
                    }
                    return super.onFling(e1, e2, velocityX, velocityY);
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // Returns true only when the detector reports the event handled, which with this
            // listener happens when onFling switches or tries to switch a tab, so the list then
            // takes the event instead of its rows.
            if (gestureDetector.onTouchEvent(e)) {
                return true;
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts page tracking under the class name and resumes the session paused in onPause.
        MobclickAgent.onPageStart(className);
        MobclickAgent.onResume(this);
    }
}
