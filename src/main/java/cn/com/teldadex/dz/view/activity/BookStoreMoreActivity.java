/*
 * Shows the issues of one catalogue category and its sub-categories, loading each category's issue
 * list over the network and keeping it in a process-wide cache so that switching back to a
 * category does not fetch it again. initData builds the category list from the bundle, and
 * setupViews then sets up the toolbar, the title popup and the first load. Picking an entry in the
 * title popup reloads the list for that category, while the menu item switches the same adapter
 * between single-column list rows and multi-column grid cells by changing viewMode and the grid
 * span. Each row decides its badges and subscribe button from the issue and the session, and a tap
 * on a row sends the user to a reader, a login dialog, phone binding or the quota dialog.
 */
package cn.com.teldadex.dz.view.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.common.UserSession;
import cn.com.teldadex.dz.common.ScreenUtils;
import cn.com.teldadex.dz.common.SubscribeChecker;
import cn.com.teldadex.dz.model.BaseResponse;
import cn.com.teldadex.dz.model.Category;
import cn.com.teldadex.dz.model.InstanceInfo;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.model.Result;
import cn.com.teldadex.dz.model.db.DBColletion;
import cn.com.teldadex.dz.presenter.api.ApiClient;
import cn.com.teldadex.dz.presenter.api.ApiSubscriber;
import cn.com.teldadex.dz.presenter.api.ImageUrls;
import cn.com.teldadex.dz.utils.DeleteBuffer;
import cn.com.teldadex.dz.utils.IssueHelper;
import cn.com.teldadex.dz.utils.JsonUtils;
import cn.com.teldadex.dz.utils.LibraryTypeHelper;
import cn.com.teldadex.dz.utils.TrackUtils;
import cn.com.teldadex.dz.utils.network.NetworkUtils;
import cn.com.teldadex.dz.view.image.ImageLoader;
import cn.com.teldadex.dz.view.widget.ToastUtils;
import cn.com.teldadex.dz.view.widget.ListDividerDecoration;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.byteam.superadapter.IMulItemViewType;
import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

/**
 * Expects both CATEGORY_MORE and LIBRARYMODEL_MORE in the start bundle; without them setupViews
 * returns early and no list is loaded.
 */
public class BookStoreMoreActivity extends BaseActivity {

    /**
     * View-mode values; they double as the adapter's item view types, and offerMultiItemViewType
     * maps 1 to the list row layout and anything else to the grid cell layout.
     */
    private static final int MODE_LIST = 1;
    private static final int MODE_GRID = 2;
    public static final String CATEGORY_MORE = "category_more";
    public static final String LIBRARYMODEL_MORE = "librarymodel_more";

    /**
     * The category passed in the bundle; its id marks the entry that is shown as the
     * whole-category choice in the title and popup.
     */
    private Category category;
    /**
     * The category whose load was started most recently; callbacks compare against it by reference
     * so a late response for an earlier choice does not replace the current list.
     */
    private Category currentCategory;
    /**
     * Starts in list mode, so the first load shows one column until the menu item is used.
     */
    private int viewMode = MODE_LIST;
    /**
     * Created once in setupViews and reused for every list; its span count is changed in place by
     * updateLayoutManager rather than replaced.
     */
    private GridLayoutManager gridLayoutManager;
    @BindView(R.id.avi)
    AVLoadingIndicatorView loadingView;
    @BindView(R.id.rv_bookstore_more)
    RecyclerView mRecyclerView;
    @BindView(R.id.common_toolbar)
    Toolbar mToolbar;
    @BindView(R.id.toolbarTitleTv)
    TextView mToolbarTitle;
    @BindView(R.id.base_shelf_error_container)
    LinearLayout mErrorContainer;
    @BindView(R.id.base_shelf_takeview)
    RelativeLayout mErrorLayout;
    PopupWindow popupWindow;
    private int libraryType;
    /**
     * Filled by getWeight: 1 in list mode, the integer resource column count in grid mode.
     */
    private int spanCount;
    /**
     * Cell width and cover height in pixels from getWeight; both are always based on the grid
     * column count, even while spanCount is 1.
     */
    private float itemWidth;
    private float itemHeight;
    private InstanceInfo.InstanceInfoBean.BaseBean.LibraryModel libraryModel;
    /**
     * Index 0 always holds the bundle category itself, followed by its sublevels; the popup
     * adapter shows this list directly.
     */
    private List<Category> categoryList = new ArrayList<>();
    BookStoreMoreActivity.IssueListAdapter adapter;
    /**
     * Static, so entries are shared by every instance of this activity and stay until the process
     * ends; keys combine library type and category id, and nothing here removes entries.
     */
    private static HashMap<String, List<IssueInfo>> issueListCache = new HashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bookstore_more;
    }

    @Override
    protected void initData(Bundle bundle) {
        category = bundle.getParcelable(CATEGORY_MORE);
        libraryModel = bundle.getParcelable(LIBRARYMODEL_MORE);

        categoryList.clear();
        if (category.getSublevels() != null && category.getSublevels().size() != 0) {
            categoryList.addAll(category.getSublevels());
        }
        categoryList.add(0, category);

    }


    @Override
    protected View getErrorView() {
        return mErrorLayout;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    protected BackButtonPosition getSwipeDirection() {
        return BackButtonPosition.LEFT;
    }

    /**
     * getWeight must run before the GridLayoutManager is built, because it sets spanCount; in the
     * starting list mode that gives a span of 1.
     */
    @Override
    protected void setupViews() {
        if (category == null || libraryModel == null) {
            return;
        }
        libraryType = LibraryTypeHelper.getLibraryType(libraryModel);
        getWeight();
        gridLayoutManager = new GridLayoutManager(this, spanCount);

        //返回按钮
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mToolbarTitle.setVisibility(View.VISIBLE);
        // Index 0 is the parent category, so the title starts with the whole-category wording.
        updateTitle(categoryList.get(0));

        //recyclerview的分割线
        ListDividerDecoration itemDecoration = new ListDividerDecoration(getApplicationContext(), 0, (int) getResources().getDimension(R.dimen.space_3),
                getResources().getColor(R.color.translucent05));
        // A divider with the space_3 dimension and a translucent colour is added once here; it
        // stays on the RecyclerView across every later adapter swap.
        mRecyclerView.addItemDecoration(itemDecoration);
        initCategoryPopup();
        // The first load is for the parent category, matching the title just set.
        getAllIssueList(categoryList.get(0));
    }

    /**
     * A tap on the toolbar title opens the category popup below the toolbar, or closes it if it is
     * already showing.
     */
    private void initCategoryPopup() {
        mToolbarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new view is inflated on every tap, but setContentView runs only when the popup
                // is first created.
                View inflate = LayoutInflater.from(BookStoreMoreActivity.this).inflate(R.layout.popup_bookstore_more, null);
                if (popupWindow == null) {
                    popupWindow = new PopupWindow(BookStoreMoreActivity.this);
                    popupWindow.setContentView(inflate);
                    popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                    // Height is the screen height less the space_48 dimension and the status bar
                    // height, so the popup fills the area below the toolbar; for example 1920 -
                    // 144 - 72 leaves 1704 pixels.
                    popupWindow.setHeight(ScreenUtils.getScreenHeight(getApplication()) - (int) getResources().getDimension(R.dimen.space_48) - ScreenUtils.getStatusBarHeight(getApplicationContext()));
                    // Outside touches and focus let the popup be closed by tapping elsewhere or by
                    // back, and the dismiss listener then clears the title's selected state.
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setFocusable(true);
                    // The masked colour covers the list beneath while the popup is open.
                    popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.viewfinder_mask)));
                }
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        mToolbarTitle.setSelected(false);
                    }
                });
                // The root frame of the popup layout acts as a backdrop; tapping it closes the
                // popup.
                inflate.findViewById(R.id.fl_pop_root).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                    }
                });
                RecyclerView recyclerView = (RecyclerView) inflate.findViewById(R.id.rv_pop);
                recyclerView.setLayoutManager(new LinearLayoutManager(BookStoreMoreActivity.this));
                // The popup adapter is handed categoryList itself, so its rows follow the order
                // set in initData.
                BookStoreMoreActivity.CategoryPopupAdapter CategoryPopupAdapter = new BookStoreMoreActivity.CategoryPopupAdapter(BookStoreMoreActivity.this);
                recyclerView.setAdapter(CategoryPopupAdapter);
                DividerItemDecoration devider = new DividerItemDecoration(BookStoreMoreActivity.this, DividerItemDecoration.VERTICAL);
                recyclerView.addItemDecoration(devider);

                if (!popupWindow.isShowing()) {
                    popupWindow.showAsDropDown(mToolbar);
                    // The selected state lets the arrow_selector drawable set in updateTitle show
                    // the open popup.
                    mToolbarTitle.setSelected(true);
                } else {
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * The title is always prefixed with the parent's name; when the chosen entry has the parent's
     * id (compared ignoring case) the suffix is 全部, otherwise it is the chosen entry's name, so
     * parent Science with entry Physics shows Science  Physics.
     */
    private void updateTitle(Category category0) {
        if (category0 != null) {
            if (category.getId().equalsIgnoreCase(category0.getId())) {
                mToolbarTitle.setText(category.getName() + "  全部");
            } else {
                mToolbarTitle.setText(category.getName() + "  " + category0.getName());
            }

            // The drawable gets explicit bounds from its minimum size because setCompoundDrawables
            // draws nothing for a drawable without bounds.
            Drawable drawable = getResources().getDrawable(R.drawable.arrow_selector);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mToolbarTitle.setCompoundDrawables(null, null, drawable, null);
            mToolbarTitle.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.space_2));
        }
    }

    /**
     * Public so the error view's retry listener and the popup rows can start a load; it hides the
     * list and error area and shows the loading indicator before anything is fetched.
     */
    public void getAllIssueList(final Category category0) {
        // Must be set before any callback can run, because the callbacks use this field to tell
        // whether their category is still the one on screen.
        currentCategory = category0;
        mRecyclerView.setVisibility(View.GONE);
        mErrorContainer.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.show();

        // Only the two placeholders in the template are filled, giving keys such as
        // 1_12_categoryIssueList for library type 1 and category id 12; the same category under
        // another library type gets its own entry.
        final String cacheKey =
                "{restype}_{categoryid}_categoryIssueList".replace("{username}", UserSession.getAccountName() + "_" + UserSession.getUserId())
                        .replace("{restype}", "" + LibraryTypeHelper.getLibraryType(libraryModel))
                        .replace("{categoryid}", category0.getId());

        // A cache hit builds the adapter right away and skips the network, so switching back to a
        // category shows its list without a request.
        if (issueListCache.size() > 0 && issueListCache.get(cacheKey) != null) {
            //缓存里面已经有数据了
            adapter = new BookStoreMoreActivity.IssueListAdapter(this, issueListCache.get(cacheKey), null);
            // Setting the layout manager again on every load lets the same grid manager be reused,
            // since its span already reflects the current view mode.
            mRecyclerView.setLayoutManager(gridLayoutManager);
            mRecyclerView.setAdapter(adapter);
            mRecyclerView.setVisibility(View.VISIBLE);
            mErrorContainer.setVisibility(View.GONE);
            loadingView.hide();
            loadingView.setVisibility(View.GONE);
        } else {
            //缓存里面还没有数据，去网络请求
            addSubscribe(ApiClient.getResourceService().getCategoryIssueListV2("Resource.categoryIssues", libraryModel.getType(), category0.getId(), String.valueOf(UserSession.getInstanceId()), 0, 0)
                    .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ApiSubscriber<BaseResponse<List<IssueInfo>>>() {
                @Override
                protected void onSuccess(BaseResponse<List<IssueInfo>> response) {
                    // Only a non-empty list counts as success; null or empty data goes to the
                    // error view, and only if the category is still current.
                    if (response != null && response.data != null && response.data.size() > 0) {
                        // The result is cached before the stale check, so a response that arrives
                        // after the user has picked another category is still saved for later.
                        issueListCache.put(cacheKey, response.data);
                        // Reference comparison: only a response for the most recently requested
                        // category replaces the list on screen.
                        if (category0 != currentCategory) {
                            return;
                        }
                        adapter = new BookStoreMoreActivity.IssueListAdapter(BookStoreMoreActivity.this, response.data, null);
                        mRecyclerView.setLayoutManager(gridLayoutManager);
                        mRecyclerView.setAdapter(adapter);
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mErrorContainer.setVisibility(View.GONE);
                        loadingView.hide();
                        loadingView.setVisibility(View.GONE);
                    } else if (category0 == currentCategory) {
                        showLoadError(category0);
                    }
                }

                @Override
                protected void onFailure(String e) {
                    // Failures for a category the user has already left are ignored, so they do
                    // not cover the list now showing.
                    if (category0 == currentCategory) {
                        showLoadError(category0);
                    }
                }
            }));
        }
    }

    /**
     * Replaces the loading indicator with the error area; retrying calls getAllIssueList again for
     * the same category, which again checks the cache first.
     */
    private void showLoadError(final Category category0) {
        loadingView.hide();
        loadingView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        mErrorContainer.setVisibility(View.VISIBLE);
        showErrorView(true, getString(R.string.load_data_fail_msg), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getAllIssueList(category0);
            }
        });
    }

    /**
     * Binds categoryList into the popup; a tap on a row changes the title, loads that category and
     * closes the popup.
     */
    private class CategoryPopupAdapter extends SuperAdapter<Category> {

        public CategoryPopupAdapter(Context context) {
            super(context, categoryList, R.layout.item_book_store_more_pop);
        }

        @Override
        public void onBind(SuperViewHolder holder, int position, int type, final Category category) {
            TextView categoryName = (TextView) holder.findView(R.id.tv_book_store_more_category_name);
            // Compares against the outer activity's category, because the parameter named category
            // hides that field inside this method.
            if (BookStoreMoreActivity.this.category.getId().equalsIgnoreCase(category.getId())) {
                categoryName.setText("全部");
            } else {
                categoryName.setText(category.getName());
            }

            categoryName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The title is updated before the load starts, so it changes even if the load
                    // then fails.
                    updateTitle(category);
                    getAllIssueList(category);

                    // A row can only be tapped while the popup is showing, so this check normally
                    // finds it open.
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }

                    //埋点
                    TrackUtils.trackCategoryClick(TrackUtils.getModuleType(libraryModel), libraryModel.getId(), category.getId(), category.getName(),
                            libraryType,libraryType==5?1:0);
                }
            });
        }
    }

    /**
     * Binds one issue per row or cell; the layout depends on viewMode through
     * offerMultiItemViewType, and sizes come from the itemWidth and itemHeight set in getWeight.
     */
    private class IssueListAdapter extends SuperAdapter<IssueInfo> {

        /**
         * The multi-type support passed in is null at both call sites; the row types are described
         * by offerMultiItemViewType.
         */
        public IssueListAdapter(Context context, List<IssueInfo> dataList, IMulItemViewType<IssueInfo> support) {
            super(context, dataList, support);
        }

        @Override
        public void onBind(final SuperViewHolder holder, int position, int type, final IssueInfo issue) {
            TextView context = (TextView) holder.findView(R.id.item_year_context);
            context.setText(issue.getResourceName());
            final TextView issueName = (TextView) holder.findView(R.id.item_year_issuename);
            final ImageView cover = (ImageView) holder.findView(R.id.item_year_cover);
            final TextView subscribeButton = (TextView) holder.findView(R.id.item_subscribe);

            // spanCount is above 1 only in grid mode, so the width caps and the fixed cover size
            // apply only to grid cells; for example a 312-pixel cell gets a cover of 312 by 430.
            if (spanCount > 1) {
                context.setMaxWidth((int) itemWidth);
                issueName.setMaxWidth((int) itemWidth);
                subscribeButton.setMaxWidth((int) itemWidth);
                cover.setLayoutParams(new FrameLayout.LayoutParams((int) itemWidth, (int) itemHeight));
            }

            // The stored subscribe flag is overwritten from SubscribeChecker on every bind, so the
            // button follows the current subscription state and not the flag from the server.
            if (SubscribeChecker.isSubscribed(issue)) {
                issue.setIsSubscribe(1);
            } else {
                issue.setIsSubscribe(0);
            }
            if (issue.getIsSubscribe() == 0) {
                subscribeButton.setText("+ " + getString(R.string.collect));
                subscribeButton.setSelected(false);
            } else {
                subscribeButton.setText(getString(R.string.collected));
                subscribeButton.setSelected(true);
            }

            // IssueHelper.prepare runs on every bind, after the subscribe flag is set and before
            // the badges are read.
            IssueHelper.prepare(issue);

            final ImageView newTag = (ImageView) holder.findView(R.id.iv_bookan_newtag);
            final ImageView sellWell = (ImageView) holder.findView(R.id.iv_bookan_sellwell);
            final ImageView tts = (ImageView) holder.findView(R.id.iv_bookan_tts);
            final ImageView publishing = (ImageView) holder.findView(R.id.iv_bookan_publishing);

            if (issue.getIsNew() == 1) {
                newTag.setVisibility(View.VISIBLE);
            } else {
                newTag.setVisibility(View.GONE);
            }

            // A tag list containing 3 shows the publishing badge and hides the new badge even when
            // the issue is new; for tag 1,3 only publishing shows, and for 1,2 the new badge
            // follows getIsNew.
            if (!TextUtils.isEmpty(issue.getTag()) ) {
                List<String> tagList = Arrays.asList(issue.getTag().split(","));
                if (tagList.contains("3")) {
                    publishing.setVisibility(View.VISIBLE);
                    newTag.setVisibility(View.GONE);
                } else {
                    if (issue.getIsNew() == 1) {
                        publishing.setVisibility(View.GONE);
                        newTag.setVisibility(View.VISIBLE);
                    } else {
                        publishing.setVisibility(View.GONE);
                        newTag.setVisibility(View.GONE);
                    }
                }
            } else {
                // With an empty tag the new badge keeps the state set just above from getIsNew.
                publishing.setVisibility(View.GONE);
            }

            if (issue.getResourceType() == 5) {
                tts.setVisibility(View.VISIBLE);
            } else {
                tts.setVisibility(View.GONE);
            }
            if (issue.getIsSellWell() == 1) {
                sellWell.setVisibility(View.VISIBLE);
            } else {
                sellWell.setVisibility(View.GONE);
            }

            // Badge sizes use itemWidth in both view modes: a 312-pixel cell gives 156-pixel new,
            // publishing and sell-well badges and a 78-pixel tts badge.
            FrameLayout.LayoutParams layoutParams_newtag = new FrameLayout.LayoutParams((int) itemWidth / 2, (int) itemWidth / 2);
            layoutParams_newtag.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams_newtag.topMargin = 0;
            newTag.setLayoutParams(layoutParams_newtag);

            FrameLayout.LayoutParams layoutParams_publishing = new FrameLayout.LayoutParams((int) itemWidth / 2, (int) itemWidth / 2);
            layoutParams_publishing.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams_publishing.topMargin = 0;
            publishing.setLayoutParams(layoutParams_publishing);

            FrameLayout.LayoutParams layoutParams_sellwell = new FrameLayout.LayoutParams((int) itemWidth / 2, (int) itemWidth / 2);
            layoutParams_sellwell.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            sellWell.setLayoutParams(layoutParams_sellwell);

            FrameLayout.LayoutParams layoutParams_tts = new FrameLayout.LayoutParams((int) itemWidth / 4, (int) itemWidth / 4);
            layoutParams_tts.gravity = Gravity.BOTTOM | Gravity.LEFT;
            tts.setLayoutParams(layoutParams_tts);

            // The issue name line shows only for library types 1, 2 and 5, and even there it is
            // hidden for resource type 5.
            if (libraryType == 1 || libraryType == 2 || libraryType == 5) {
                // Visibility is set back to visible before the resource-type check, because a
                // recycled row may have been hidden by an earlier bind.
                holder.setVisibility2(R.id.item_year_issuename, View.VISIBLE);
                if (issue.getResourceType() == 5) {
                    holder.setVisibility2(R.id.item_year_issuename, View.GONE);
                } else {
                    issueName.setText(issue.getIssueName());
                }
            } else {
                holder.setVisibility2(R.id.item_year_issuename, View.GONE);
            }
            String coverUrl = ImageUrls.getCoverUrl(issue);
            // Resource type 5 gets a different drawable in the fourth slot; the other loader
            // arguments are the same for all types.
            if (issue.getResourceType() == 5) {
                ImageLoader.getInstance().displayImage(BookStoreMoreActivity.this, cover, coverUrl, R.drawable.temp, R.drawable.audio_cover, 1);
            } else {
                ImageLoader.getInstance().displayImage(BookStoreMoreActivity.this, cover, coverUrl, R.drawable.temp, R.drawable.temp, 1);
            }

            holder.setOnClickListener2(R.id.item_subscribe, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A login status of 2 shows the not-logged-in dialog instead of subscribing;
                    // confirming opens LoginActivity and closes this screen.
                    if (UserSession.loginStatus == 2) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(BookStoreMoreActivity.this);
                        final View view1 = View.inflate(BookStoreMoreActivity.this, R.layout.dialog_no_login_has_closeimg, null);
                        final TextView contentTV = (TextView) view1.findViewById(R.id.tv_dialog_content);
                        contentTV.setText("您还未登录，无法订阅！");
                        view1.findViewById(R.id.btn_dialog_confirm).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                gotoClass(LoginActivity.class);
                                finish();
                            }
                        });

                        builder.setView(view1);
                        builder.setCancelable(false);
                        final AlertDialog dialog = builder.create();
                        view1.findViewById(R.id.iv_dialog_close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        // The transparent window background lets the rounded dialog layout show
                        // without the default frame.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
                        dialog.show();

                        //埋点
                        TrackUtils.trackSubscribe(false, issue, 20006);
                    } else {
                        // Tapping an item that is already subscribed only sends a tracking event;
                        // subscriptions cannot be removed from here.
                        if (issue.getIsSubscribe() == 1) {
                            //已订阅时不能取消收藏
                            TrackUtils.trackSubscribe(false, issue, 20006);
                        } else {
                            //埋点
                            TrackUtils.trackSubscribe(true, issue, 20006);

                            // Login status 0 keeps the subscription only locally: the record is
                            // deleted and then inserted again so that it is replaced rather than
                            // duplicated.
                            if (UserSession.loginStatus == 0) {
                                subscribeButton.setText(getString(R.string.collected));
                                subscribeButton.setSelected(true);
                                issue.setIsSubscribe(1);
                                DBColletion.getInstance().delete(issue);
                                DBColletion.getInstance().insert(JsonUtils.toJson(issue), issue);
                                UserSession.setSubscribed(issue, true);
                            } else {
                                //单点登录
                                subscribeButton.setText(getString(R.string.collected));
                                subscribeButton.setSelected(true);
                                issue.setIsSubscribe(1);
                                DBColletion.getInstance().deleteSinglePerson(issue);
                                DBColletion.getInstance().insertSinglePerson(JsonUtils.toJson(issue), issue);
                                UserSession.setSinglePersonSubscribed(issue, true);
                                // DeleteBuffer.fill must run first, because the request below
                                // reads its static fields for the data type, resource and issue
                                // ids and content.
                                DeleteBuffer.fill(issue);
                                // The button, the issue flag and the local record are changed
                                // before the request is sent, and neither result handler changes
                                // them back.
                                addSubscribe(ApiClient.getUserService().addPersonDataV2("User.infoAdd", UserSession.getUserId() + "",
                                        UserSession.getInstanceId(),
                                        1,
                                        DeleteBuffer.dataType,
                                        DeleteBuffer.resourceType,
                                        DeleteBuffer.resourceId,
                                        DeleteBuffer.issueId,
                                        DeleteBuffer.content)
                                        .subscribeOn(rx.schedulers.Schedulers.io())
                                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ApiSubscriber<BaseResponse<Result>>() {
                                            @Override
                                            protected void onSuccess(BaseResponse<Result> response) {
                                                // Status 2 marks the session as not logged in and
                                                // opens the login screen; any other non-zero status
                                                // shows the server's errorCode as a toast.
                                                if (response.status == 2) {
                                                    UserSession.loginStatus = 2;
                                                    ToastUtils.makeText(getApplication(), "登入过期，请重新登入", Toast.LENGTH_SHORT).show();
                                                    gotoClass(LoginActivity.class);
                                                } else if (response.status != 0) {
                                                    ToastUtils.makeText(getApplication(), response.errorCode, Toast.LENGTH_SHORT).show();
                                                }
                                            }

                                            @Override
                                            protected void onFailure(String e) {

                                            }
                                        }));
                            }
                        }
                    }
                }
            });
            // Checks are done in a fixed order: network, phone binding for status 0, not logged
            // in, read permission, and the remaining read quota; the first that matches decides
            // what happens.
            holder.setOnClickListener2(R.id.item_issue_cardview, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tracking event is sent before any of the checks, so it is recorded even
                    // when the issue is not opened.
                    TrackUtils.trackIssueClick(issue, category.getId());
                    if (!NetworkUtils.isConnected(getApplicationContext())) {
                        //如果当前没有网络：
                        ToastUtils.makeText(getApplicationContext(), "请打开网络！", Toast.LENGTH_SHORT).show();
                    } else if (UserSession.loginStatus == 0 && UserSession.getNeedBindPhone() == 1){
                        gotoClass(BindPhoneActivity.class);
                    } else if (UserSession.loginStatus == 2) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(BookStoreMoreActivity.this);
                        final View view1 = View.inflate(BookStoreMoreActivity.this, R.layout.dialog_no_login_has_closeimg, null);
                        final TextView contentTV = (TextView) view1.findViewById(R.id.tv_dialog_content);
                        contentTV.setText("您还未登录，无法阅读！");
                        view1.findViewById(R.id.btn_dialog_confirm).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                gotoClass(LoginActivity.class);
                                finish();
                            }
                        });

                        builder.setView(view1);
                        builder.setCancelable(false);
                        final AlertDialog dialog = builder.create();
                        view1.findViewById(R.id.iv_dialog_close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
                        dialog.show();
                    } else if (UserSession.hasReadPermission(issue.getIssueId())) {
                        if (issue.getResourceType() == 5) {
                            gotoClass(VoiceReadActivity.class, VoiceReadActivity.buildBundle(issue));
                        } else if (issue.getResourceType() == 2) {
                            gotoClass(PaperReadActivity.class, PaperReadActivity.buildBundle(issue));
                        } else if (ImageUrls.hasHtml(issue) && NetworkUtils.isConnected(getApplicationContext())) {
                            gotoClass(EpubReadActivity.class, EpubReadActivity.buildBundle(issue));
                        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && UserSession.isLandscapeReadEnabled()) {
                            gotoClass(MagazineReadLActivity.class, MagazineReadLActivity.buildBundle(issue));
                        } else {
                            gotoClass(MagazineReadActivity.class, MagazineReadActivity.buildBundle(issue));
                        }
                    } else if (UserSession.getRemainingReads() <= 0) {
                        UserSession.showQuotaDialog(BookStoreMoreActivity.this);
                    } else {
                        // The same reader choice as the permission branch, with resource types 2
                        // and 5 tested in the other order.
                        if (issue.getResourceType() == 2) {
                            gotoClass(PaperReadActivity.class, PaperReadActivity.buildBundle(issue));
                        } else if (issue.getResourceType() == 5) {
                            gotoClass(VoiceReadActivity.class, VoiceReadActivity.buildBundle(issue));
                        } else if (ImageUrls.hasHtml(issue) && NetworkUtils.isConnected(getApplicationContext())) {
                            gotoClass(EpubReadActivity.class, EpubReadActivity.buildBundle(issue));
                        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && UserSession.isLandscapeReadEnabled()) {
                            gotoClass(MagazineReadLActivity.class, MagazineReadLActivity.buildBundle(issue));
                        } else {
                            gotoClass(MagazineReadActivity.class, MagazineReadActivity.buildBundle(issue));
                        }
                    }
                }
            });
        }

        /**
         * Each item's view type is just the current viewMode, so after a mode change every row is
         * bound again with the other layout once notifyDataSetChanged runs.
         */
        @Override
        protected IMulItemViewType<IssueInfo> offerMultiItemViewType() {
            return new IMulItemViewType<IssueInfo>() {
                @Override
                public int getViewTypeCount() {
                    return 2;
                }

                @Override
                public int getItemViewType(int position, IssueInfo bookInfo) {
                    return viewMode;
                }

                @Override
                public int getLayoutId(int viewtype) {
                    return viewtype == 1 ? R.layout.item_issue_bookan_store_list_v3 : R.layout.item_issue_bookan_store_v3;
                }
            };
        }

    }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            // The menu is cleared before inflating, so building the menu again does not add the
            // toggle item twice.
            menu.clear();
            getMenuInflater().inflate(R.menu.menu_list, menu);
            return super.onCreateOptionsMenu(menu);
        }

        /**
         * The toggle flips viewMode, resets the span and rebinds the rows, then sets the icon to
         * the mode a next tap would switch to; both handled items still fall through to the
         * superclass.
         */
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            if (item.getItemId() == android.R.id.home) {
                //为左上角返回按钮设置 点击事件
                finish();
            } else if (item.getItemId() == R.id.menu_list) {
                if (viewMode == MODE_LIST) {
                    viewMode = MODE_GRID;
                } else {
                    viewMode = MODE_LIST;
                }
                updateLayoutManager();
                updateMenuIcon(item);
            }
            return super.onOptionsItemSelected(item);
        }

    //显示中杂志书柜还是列表书柜
    private void updateLayoutManager() {
        getWeight();
        if (gridLayoutManager != null) {
            gridLayoutManager.setSpanCount(spanCount);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void updateMenuIcon(MenuItem item) {
        if (viewMode == MODE_GRID) {
            //当前为网格显示：图标切换为列表
            item.setIcon(getResources().getDrawable(R.drawable.menu_list));
        } else {
            item.setIcon(getResources().getDrawable(R.drawable.menu_grid));
        }
    }

    /**
     * The width is worked out from the grid column count before spanCount is set for the mode;
     * with a 1080-pixel screen, 3 columns and a 48-pixel space_16 it is (1080 - 144) / 3 = 312,
     * and the height is 312 * 1.38 = 430.56.
     */
    public void getWeight(){
        spanCount = getResources().getInteger(R.integer.main_fragment_type_weight);
        itemWidth = (ScreenUtils.getScreenWidth(this) - (spanCount * getResources().getDimension(R.dimen.space_16))) / spanCount;
        itemHeight = itemWidth * 1.38f;

        // Only grid mode keeps the column count; list mode resets spanCount to 1 after the width
        // has been computed.
        if (viewMode == MODE_GRID) {
            spanCount = getResources().getInteger(R.integer.main_fragment_type_weight);
        } else {
            spanCount = 1;
        }

    }

    @Override
    public void onBackPressed() {

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            super.onBackPressed();
        }
    }
}
