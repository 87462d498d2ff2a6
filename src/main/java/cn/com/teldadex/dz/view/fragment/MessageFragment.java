/*
 * Shows the user's messages in a list and lets the user open them, mark them read or delete them,
 * keeping a local store, the app badge count and the server in step. The argument bundle seeds
 * noticeMessages and allMessages. onReloadRequested then binds the views, builds the adapter and
 * draws the list, and a pull-to-refresh reports locally read ids to the server before reloading
 * the list from it. allMessages drives the badge and MessageStore, while noticeMessages backs the
 * adapter and, after a server load, holds only type 2 entries. Edit mode, switched by
 * toggleEditMode, makes row clicks select items into checkedMessages, which the read and delete
 * buttons consume.
 */
package cn.com.teldadex.dz.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.application.DzApplication;
import cn.com.teldadex.dz.config.AppEnvironment;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.BaseResponse;
import cn.com.teldadex.dz.model.InstanceInfo;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.model.MessageModel;
import cn.com.teldadex.dz.model.Result;
import cn.com.teldadex.dz.presenter.api.ApiObserver;
import cn.com.teldadex.dz.presenter.api.ImageUrls;
import cn.com.teldadex.dz.presenter.api.RetrofitClient;
import cn.com.teldadex.app.utils.LogUtils;
import cn.com.teldadex.app.utils.MessageStore;
import cn.com.teldadex.app.utils.StringUtils;
import cn.com.teldadex.dz.view.activity.DetailActivity;
import cn.com.teldadex.dz.view.activity.MessageActivity;
import cn.com.teldadex.dz.view.activity.MessageContentActivity;
import cn.com.teldadex.dz.view.base.BaseLoadingFragment;
import cn.com.teldadex.dz.view.widget.LoadingDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

import cn.com.teldadex.dz.utils.network.NetworkUtils;
import cn.com.teldadex.dz.view.image.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 复用，通知和消息都供此类使用
 * <p>
 * Bundle序列化List<MessageModel>传递，不需转化
 * */

public class MessageFragment extends BaseLoadingFragment {

    /**
     * 当前实例信息
     **/
    private InstanceInfo.InstanceInfoBean instanceInfo = null;
    /**
     * 加载提示框
     **/
    private LoadingDialog loadingDialog = null;
    /**
     * 是否处于编辑状态
     **/
    private boolean editMode;
    /**
     * 消息Adapter
     **/
    private MessageAdapter adapter;
    /**
     * 封面内容宽度
     **/
    private float itemWidth = 0.0f;
    /**
     * 封面内容高度
     **/
    private float itemHeight = 0.0f;

    /**
     * 通知列表，与RecyclerView绑定，生命周期的变化始终执行数据的恢复及重绘
     **/
    public List<MessageModel> noticeMessages = new ArrayList<>();
    /**
     * 全部消息
     */
    public List<MessageModel> allMessages = new ArrayList<>();

    /**
     * 列表最后一条消息是否未读
     */
    private boolean lastUnread = false;

    /**
     * 编辑状态下选中的消息集合
     */
    private List<MessageModel> checkedMessages = new ArrayList<MessageModel>();

    /**
     * editor mode layout container
     **/
    RecyclerView recyclerView;
    LinearLayout contentContainer;
    RelativeLayout editContainer;

    /**
     * message delete operation
     **/
    CheckBox checkAllBox;
    TextView deleteTv;
    TextView readTv;

    LinearLayout errorContainer;

    /**
     * root layout container
     **/
    RelativeLayout takeView;

    /**
     * 下拉刷新控件
     **/
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Builds a fragment with no arguments, so initViews returns early and both lists keep their
     * empty defaults until a load fills them.
     */
    public static MessageFragment newInstance() {
        return new MessageFragment();
    }

    /**
     * 返回布局资源ID
     */
    @Override
    protected int getLayoutId() {

        // Called here for its side effect: the fragment asks to take part in the options menu each
        // time the layout id is requested.
        setHasOptionsMenu(true);

        return R.layout.fragment_message_common;
    }

    /**
     * 无论是消息还是通知，生命周期的改变最重要就是对这两个List的恢复
     **/
    @Override
    protected void initViews() {
        // Restores both lists from the argument bundle under the keys "noticemessage" and
        // "allmessage", replacing the empty defaults; nothing is copied or filtered here.
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        List<MessageModel> notices = bundle
                .getParcelableArrayList("noticemessage");

        List<MessageModel> messages = bundle
                .getParcelableArrayList("allmessage");

        noticeMessages = notices;

        allMessages = messages;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The first deferred load runs the same full set-up path as a manual reload.
     */
    @Override
    protected void lazyLoad() {
        onReloadRequested();
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    /**
     * 初始化数据
     */
    @Override
    public void onReloadRequested() {
        // Order matters: the views must be bound by initViews2 before initAdapter sets the adapter
        // on recyclerView, and refreshView needs both the containers and the adapter.
        super.onReloadRequested();

        instanceInfo = AppSettings.loadInstanceInfo();

        initViews2();

        initAdapter();

        refreshView();
    }

    private void initAdapter() {
        // Item size is computed before the adapter exists because onBind reads itemWidth and
        // itemHeight to size each cover.
        computeItemSize();

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));

        // The adapter is built over noticeMessages, so only notices are listed even though
        // allMessages holds every message.
        adapter = new MessageAdapter(getActivity(), noticeMessages);

        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
                DividerItemDecoration.VERTICAL));
    }

    private void initViews2() {

        View rootView = getView();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_message);
        contentContainer = (LinearLayout) rootView.findViewById(R.id.base_messgae_content_container);
        editContainer = (RelativeLayout) rootView.findViewById(R.id.base_messgae_edit_container);
        checkAllBox = (CheckBox) rootView.findViewById(R.id.cb_message_all);
        deleteTv = (TextView) rootView.findViewById(R.id.tv_message_delete);
        readTv = (TextView) rootView.findViewById(R.id.tv_message_read);

        errorContainer = (LinearLayout) rootView.findViewById(R.id.base_messgae_error_container);

        takeView = (RelativeLayout) rootView.findViewById(R.id.base_message_takeview);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.message_swiperefresh);

        swipeRefreshLayout.setColorSchemeResources(R.color.theme_colorPrimary, R.color.material_red_500, R.color.mg_bg_green, R.color.material_indigo_blue);

        editContainer.setVisibility(View.GONE);

        // Pull-to-refresh first reports the messages stored locally as read, then
        // readUnreadMessages reloads the list from the server whatever that report returns.
        swipeRefreshLayout.setOnRefreshListener(() -> {

            // Without a network the indicator is stopped, a toast is shown and nothing is requested.
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {

                swipeRefreshLayout.setRefreshing(false);

                DzApplication.getSingleToast().show(getResources().getString(R.string.net_error));

                return;
            }

            List<MessageModel> messages = MessageStore.loadMessages();

            readUnreadStatic(this, messages);
        });

        // Selecting all rebuilds checkedMessages from noticeMessages and mirrors the state on each
        // item's isCheck so onBind redraws the boxes; unchecking clears both. toggleEditMode calls
        // setChecked(false), which also runs this branch.
        checkAllBox.setOnCheckedChangeListener((buttonView, isChecked) -> {

            checkedMessages.clear();

            if (isChecked) {
                for (MessageModel messageModel : noticeMessages) {
                    messageModel.isCheck = true;
                }

                checkedMessages.addAll(noticeMessages);

                adapter.notifyDataSetChanged();

            } else {
                for (MessageModel messageModel : noticeMessages) {
                    messageModel.isCheck = false;
                }

                checkedMessages.clear();

                adapter.notifyDataSetChanged();

            }
        });

        readTv.setOnClickListener(view -> {

            // Without any selection a toast is shown and edit mode stays on.
            if (checkedMessages.size() == 0) {
                DzApplication.getSingleToast().show("请选择消息");
            } else {


                // Status 0 marks a message read. Matching by id updates every entry with that id
                // in allMessages and noticeMessages, whether or not it is the same object as the
                // checked one.
                for (MessageModel checkedModel : checkedMessages) {
                    checkedModel.status = 0;
                    for (MessageModel messageModel : allMessages) {
                        if (messageModel.id == checkedModel.id) {
                            messageModel.status = 0;
                        }
                    }
                    for (MessageModel messageModel : noticeMessages) {
                        if (messageModel.id == checkedModel.id) {
                            messageModel.status = 0;
                        }
                    }
                }
                // The badge is the count of status 1 entries left in allMessages; for example, 5
                // messages with 3 unread, after marking 2 of them read, give a badge of 1.
                int count = 0;
                for (MessageModel model : allMessages) {
                    if (model.status == 1) {
                        count++;
                    }
                }
                AppEnvironment.setBadgeCount(count);

                // The id string is built inside this call before toggleEditMode clears
                // checkedMessages, so the clear does not empty the request.
                readMessagesStatic(this, checkedMessages);

                MessageStore.saveMessages(allMessages);

                // Casts the host to MessageActivity to reach its edit TextView; leaving edit mode
                // redraws the list through refreshView.
                toggleEditMode(((MessageActivity) getActivity()).someTv);
            }

        });

        // Deletion removes each checked object from both lists, saves allMessages, reports the ids
        // to the server and then leaves edit mode; the badge is recounted after removal.
        deleteTv.setOnClickListener(view -> {
            if (checkedMessages.size() == 0) {
                DzApplication.getSingleToast().show("请选择消息");
            } else {
                for (MessageModel checkedModel : checkedMessages) {
                    checkedModel.isDelete = 1;
                    noticeMessages.remove(checkedModel);
                    allMessages.remove(checkedModel);

                }
                // Must run before toggleEditMode, which clears checkedMessages; the ids are joined
                // synchronously inside this call.
                deleteMessagesStatic(this, checkedMessages);
                MessageStore.saveMessages(allMessages);
                toggleEditMode(((MessageActivity) getActivity()).someTv);

                int count = 0;
                for (MessageModel model : allMessages) {
                    if (model.status == 1) {
                        count++;
                    }
                }
                AppEnvironment.setBadgeCount(count);
            }

        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));

        // The listener only logs each scroll state change.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LogUtils.logDebugMessage("newState=" + newState);

            }
        });

    }

    /***
     * 消息，list向服务端请求数据，刷新适配器
     **/
    private void loadMessages() {

        // The list request passes the cached token and a fixed 15. Results are delivered on the
        // main thread because the callbacks touch views.
        String url = "uc/messageList";
        RetrofitClient
                .getAltUcService()
                .getMessageList(url, 15,
                        AppSettings.cachedToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<BaseResponse<List<MessageModel>>>() {
                    @Override
                    protected void showError(String errorContent) {
                        // Stops the refresh indicator and redraws from the current lists.
                        swipeRefreshLayout.setRefreshing(false);
                        refreshViewStatic(MessageFragment.this);
                        // A failed request keeps the stored messages, and refreshView shows
                        // the error container if noticeMessages is empty.
                        MessageStore.saveMessages(allMessages);
                    }

                    @Override
                    protected void handleData(
                            BaseResponse<List<MessageModel>> response) {
                        // Only a zero status with a non-empty list replaces the lists. A failed or
                        // empty response leaves both lists as they were and saves allMessages back to
                        // MessageStore, keeping the stored copy.
                        if (response.status == 0 && response.data != null && response.data.size() != 0) {
                            // Example: a response of 5 messages where 3 have type 2 and 2 have
                            // status 1 leaves allMessages with 5, noticeMessages with 3 and a
                            // badge of 2.
                            swipeRefreshLayout.setRefreshing(false);
                            noticeMessages.clear();
                            allMessages.clear();
                            allMessages.addAll(response.data);
                            // The store receives the fresh server list, not the fragment's earlier
                            // copy.
                            MessageStore.saveMessages(response.data);
                            List<MessageModel> arrayList = new ArrayList();
                            for (MessageModel messageModel : response.data) {
                                if (messageModel.type == 2) {
                                    noticeMessages.add(messageModel);
                                }
                                if (messageModel.status == 1) {
                                    arrayList.add(messageModel);
                                }
                            }

                            AppEnvironment.setBadgeCount(arrayList.size());
                            refreshViewStatic(MessageFragment.this);

                        } else {
                            swipeRefreshLayout.setRefreshing(false);
                            refreshViewStatic(MessageFragment.this);
                            MessageStore.saveMessages(allMessages);
                        }

                    }
                });
    }

    /**
     * 刷新列表
     */
    private void refreshView() {
        // An empty notice list shows the error container in place of the content; otherwise the
        // adapter is notified.
        if (noticeMessages.size() == 0) {
            errorContainer.setVisibility(View.VISIBLE);
            contentContainer.setVisibility(View.GONE);

        } else {
            errorContainer.setVisibility(View.GONE);
            contentContainer.setVisibility(View.VISIBLE);

            // Posting with a zero delay defers the notify to a later pass of the main loop instead
            // of running it inside the current call.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        adapter.notifyDataSetChanged();
                    },
                    0
            );
        }
        // Its result is discarded here; the call only updates the lastUnread field.
        isAllUnread();
    }

    /**
     * 返回列表最后一条消息是否未读
     */
    public boolean isAllUnread() {
        // Each element overwrites lastUnread, so the result reflects only the last notice in the
        // list: true when its status is 1. On an empty list the field keeps whatever value it held
        // before.
        for (MessageModel model : noticeMessages) {
            if (model.status == 1) {
                lastUnread = true;
            } else {
                lastUnread = false;
            }
        }
        return lastUnread;
    }

    /***
     * 标记消息为已读，更新未读数并同步到服务端
     **/
    private void markReadStatus(MessageModel m) {
        // Marks the given item and every entry in allMessages with the same id as read, recounts
        // status 1 entries for the badge, saves the store and then reports the single id to the
        // server.
        m.status = 0;
        for (MessageModel messageModel : allMessages) {
            if (messageModel.id == m.id) {
                messageModel.status = 0;
            }
        }
        int count = 0;
        for (MessageModel model : allMessages) {
            if (model.status == 1) {
                count++;
            }
        }
        LogUtils.logError("tymy   BadgeNum: " + count);
        AppEnvironment.setBadgeCount(count);
        MessageStore.saveMessages(allMessages);

        syncReadMessage(m);
    }

    /**
     * 切换编辑状态
     */
    public void toggleEditMode(TextView editTv) {
        // Entering edit mode needs at least one notice, and an empty list only shows a toast.
        // Leaving edit mode is always allowed.
        if (noticeMessages.size() == 0 && !editMode) {
            DzApplication.getSingleToast().show("没有消息");
            return;
        }

        // Each call flips the mode. The button text shows cancel while editing and the editor
        // label otherwise, and the bottom edit bar is shown only while editing.
        editMode = !editMode;
        String content;
        if (editMode) {
            content = getString(R.string.btn_text_cancel);
        } else {
            content = getString(R.string.mydata_editor);
        }

        editTv.setText(content);

        editContainer.setVisibility(editMode ? View.VISIBLE : View.GONE);

        // Both entering and leaving clear the selection and every item's isCheck flag, so a new
        // edit session starts with nothing selected.
        checkAllBox.setChecked(false);
        checkedMessages.clear();

        //编辑状态禁用下拉刷新
        swipeRefreshLayout.setEnabled(!editMode);

        for (MessageModel messageModel : noticeMessages) {
            messageModel.isCheck = false;
        }

        refreshView();
    }

    /**
     * Pausing drops edit mode without toggleEditMode, so no toast and no refresh of the containers
     * happen; pull-to-refresh is re-enabled later in onPageHidden.
     */
    @Override
    protected void onFragmentPause() {
        // Edit mode is dropped here and the edit button's text is reset.
        editMode = false;
        ((MessageActivity) getActivity()).someTv.setText(getString(R.string.mydata_editor));
        editContainer.setVisibility(View.GONE);
        checkAllBox.setChecked(false);
        checkedMessages.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFragmentResume() {
        // Resuming reuses onPageHidden, which reloads the instance info and turns pull-to-refresh
        // back on after edit mode disabled it.
        onPageHidden();
    }

    @Override
    public void onPageHidden() {
        super.onPageHidden();

        instanceInfo = AppSettings.loadInstanceInfo();

        // Re-enables pull-to-refresh, which edit mode turns off.
        swipeRefreshLayout.setEnabled(true);
    }

    /**
     * 计算Item的尺寸
     */
    private void computeItemSize() {

        // Four paddings of 30 px are taken from the screen width and the rest is split into four
        // columns. For example, a width of 1080 gives 1080 - 120 = 960, an itemWidth of 240 and an
        // itemHeight of 240 × 1.38 = 331.2.
        final int padding = 30;

        final int windowWidth = AppEnvironment
                .getScreenWidth(getActivity()) - padding * 4;//左右两边间隔padding

        final float rowCount = 3 + 1.0f;

        itemWidth = windowWidth / rowCount;

        itemHeight = itemWidth * 1.38f;
    }

    /**
     * Binds each MessageModel into a row. Clicks either select the row or open its content,
     * depending on the edit mode read at bind time, so a mode change shows only after the list is
     * notified.
     */
    private class MessageAdapter extends SuperAdapter<MessageModel> {
        MessageAdapter(Context context, List<MessageModel> items) {
            super(context, items, R.layout.item_issueinfomessage);
        }

        @Override
        public void onBind(SuperViewHolder holder, int viewType, int layoutPosition, MessageModel item) {

            CheckBox checkBox = (CheckBox) holder.findView(R.id.cb_message);
            // The old listener is removed before setChecked so that restoring a recycled row's
            // state does not change checkedMessages for the item it showed earlier.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(item.isCheck);
            TextView messageTitleTv = (TextView) holder.findView(R.id.messageTitleTv);//消息标题
            TextView messageContentTv = (TextView) holder.findView(R.id.messageContentTv);//消息内容
            ImageView coverIv = (ImageView) holder.findView(R.id.coverIv);//消息图片cover
            TextView resourceNameTv = (TextView) holder.findView(R.id.resourceNameTv);//消息图片标题1
            TextView issueNameTv = (TextView) holder.findView(R.id.issueNameTv);//消息图片标题2
            ImageView notoceMarkIv = (ImageView) holder.findView(R.id.notoceMarkIv);//消息已读未读标识
            TextView categoryNameTv = (TextView) holder.findView(R.id.categoryNameTv);//消息图片标题3
            TextView createTimeTv = (TextView) holder.findView(R.id.createTimeTv);//消息更新时间

            // The first resource supplies the cover and its three labels. Without resources, an
            // image address is taken from the content through MessageActivity, and if none is
            // found the cover is cleared. Without resources the labels are emptied.
            if (item.resources.size() > 0) {
                IssueInfo issueInfo = item.resources.get(0);
                coverIv.setLayoutParams(new FrameLayout.LayoutParams((int) itemWidth, (int) itemHeight));
                String coverUrl = ImageUrls.getCoverUrl(issueInfo);
                ImageLoader.getInstance().displayImage(getActivity(), coverIv, coverUrl,
                        R.drawable.temp, R.drawable.temp, 0);
                resourceNameTv.setText(issueInfo.getResourceName());
                issueNameTv.setText(issueInfo.getIssueName());
                categoryNameTv.setText(issueInfo.getCategoryName());
            } else {
                //从消息内容中提取图片地址
                String imgSrc = null;
                if (getActivity() != null) {
                    imgSrc = ((MessageActivity) getActivity()).getImgSrc(item.content);
                }
                if (!TextUtils.isEmpty(imgSrc)) {
                    coverIv.setLayoutParams(new FrameLayout.LayoutParams((int) itemWidth, (int) itemHeight));
                    ImageLoader.getInstance().displayImage(getActivity(), coverIv, imgSrc,
                            R.drawable.temp, R.drawable.temp, 0);
                } else {
                    coverIv.setImageDrawable(null);
                }
                resourceNameTv.setText("");
                issueNameTv.setText("");
                categoryNameTv.setText("");
            }
            // Status 0 hides the unread mark; any other status shows it.
            if (item.status == 0) {
                notoceMarkIv.setVisibility(View.GONE);
            } else {
                notoceMarkIv.setVisibility(View.VISIBLE);
            }
            // Checking adds the item once, since contains prevents duplicates, and sets isCheck;
            // unchecking removes it. Both keep checkedMessages and isCheck in step.
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked && !checkedMessages.contains(item)) {

                    checkedMessages.add(item);
                    item.isCheck = true;
                } else if (!isChecked) {
                    checkedMessages.remove(item);
                    item.isCheck = false;
                }
            });
            messageTitleTv.setText(item.title);
            messageContentTv.setText(StringUtils.stripHtml(item.content));
            // A creation time of exactly 10 characters is parsed as seconds since the epoch and
            // multiplied by 1000 for Date's milliseconds before formatting; any other length is
            // shown as it is.
            if (item.creatTime.length() == 10) {
                Date date = new Date(Long.parseLong(item.creatTime) * 1000);
                createTimeTv.setText("更新时间：" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
            } else {
                createTimeTv.setText("更新时间：" + item.creatTime);
            }
            // Read messages show their content in gray, unread ones in the primary text color.
            if (item.status == 0) {
                messageContentTv.setTextColor(getResources().getColor(R.color.font_gray));
            } else {
                messageContentTv.setTextColor(getResources().getColor(R.color.primary_text));
            }

            if (isEditModeStatic(MessageFragment.this)) {//编辑状态
                checkBox.setVisibility(View.VISIBLE);
                // A card tap toggles the selection. setChecked also runs the checkbox listener,
                // and the contains check keeps the item from being added twice.
                holder.setOnClickListener2(R.id.item_issue_cardview, view -> {
                    if (!checkBox.isChecked() && !checkedMessages.contains(item)) {
                        checkedMessages.add(item);
                        item.isCheck = true;
                        checkBox.setChecked(true);
                    } else if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                        checkedMessages.remove(item);
                        item.isCheck = false;
                    }
                });
                // Taps on the cover, title, content and resource area only toggle the checkbox,
                // whose listener updates the selection.
                holder.setOnClickListener2(R.id.item_shelf_cover_contain, view -> checkBox.toggle());
                holder.setOnClickListener2(R.id.messageTitleTv, view -> checkBox.toggle());
                holder.setOnClickListener2(R.id.messageContentTv, view -> checkBox.toggle());
                holder.setOnClickListener2(R.id.resourceLy, view -> checkBox.toggle());
            } else {
                checkBox.setVisibility(View.GONE);
                // With a resource and a network, the cover opens the detail page for the first
                // resource and the item is marked read. Without a network it shows a toast and
                // returns before marking read. Without a resource it only marks the item read.
                holder.setOnClickListener2(R.id.item_shelf_cover_contain, view -> {
                    if (item.resources.size() > 0) {
                        IssueInfo issueInfo = item.resources.get(0);
                        if (NetworkUtils.isNetworkAvailable(getActivity())) {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("IssueInfo", issueInfo);
                            openActivityWithBundle(DetailActivity.class, bundle);
                        } else {
                            DzApplication.getSingleToast().show("请打开网络！");
                            return;
                        }
                    }
                    markReadStatic(MessageFragment.this, item);

                });
                // Title, content and resource area all open the raw content in
                // MessageContentActivity and mark the item read.
                holder.setOnClickListener2(R.id.messageTitleTv, view -> {
                    Bundle bundle = new Bundle();
                    bundle.putString("Content", item.content);
                    openActivityWithBundle(MessageContentActivity.class, bundle);
                    markReadStatic(MessageFragment.this, item);
                });
                holder.setOnClickListener2(R.id.messageContentTv, view -> {
                    Bundle bundle = new Bundle();
                    bundle.putString("Content", item.content);
                    openActivityWithBundle(MessageContentActivity.class, bundle);
                    markReadStatic(MessageFragment.this, item);
                });
                holder.setOnClickListener2(R.id.resourceLy, view -> {
                    Bundle bundle = new Bundle();
                    bundle.putString("Content", item.content);
                    openActivityWithBundle(MessageContentActivity.class, bundle);
                    markReadStatic(MessageFragment.this, item);
                });


            }
        }
    }

    /**
     * Static accessors that let lambdas and nested code reach the fragment's private state and
     * methods through an explicit fragment reference.
     */
    static MessageAdapter getAdapter(MessageFragment fragment) {
        return fragment.adapter;
    }

    private void showLoading(boolean enable) {
        // The dialog is created once, on first use, and reused for later show and dismiss calls.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(getActivity(),
                    LoadingDialog.LoadingStyle.CIRCLE);
            loadingDialog.setMessage(getString(R.string.asyncing));
        }
        if (enable) {
            loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }
    }

    static List getCheckedList(MessageFragment fragment) {
        return fragment.checkedMessages;
    }

    static float getItemHeight(MessageFragment fragment) {
        return fragment.itemHeight;
    }

    static float getItemWidth(MessageFragment fragment) {
        return fragment.itemWidth;
    }

    static void reloadMessages(MessageFragment fragment) {
        fragment.loadMessages();
    }

    static void refreshViewStatic(MessageFragment fragment) {
        fragment.refreshView();
    }

    static void markReadStatic(MessageFragment fragment, MessageModel m) {
        fragment.markReadStatus(m);
    }

    static void deleteMessagesStatic(MessageFragment fragment, List<MessageModel> v) {
        fragment.syncDeleteMessages(v);
    }

    static void readMessagesStatic(MessageFragment fragment, List<MessageModel> v) {
        fragment.syncReadMessages(v);
    }

    static void readUnreadStatic(MessageFragment fragment, List<MessageModel> v) {
        fragment.readUnreadMessages(v);
    }

    static boolean isEditModeStatic(MessageFragment fragment) {
        return fragment.editMode;
    }

    /**
     * 同步删除消息
     */
    private void syncDeleteMessages(List<MessageModel> messageModels) {
        // Joins the ids with commas and drops the trailing one; for example, ids 3 and 7 give
        // "3,7". The server's reply and any error are ignored, and both are observed on an io
        // thread with no view work.
        if (messageModels == null || messageModels.size() == 0) {
            return;
        }
        String ids = "";
        for (MessageModel messageModel : messageModels) {
            ids += messageModel.id + ",";
        }
        ids = ids.substring(0, ids.length() - 1);
        String url = "uc/messageDelete";
        RetrofitClient
                .getAltUcService()
                .syncDeleteMessageV2(url, AppSettings.cachedToken + "", 15, ids)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ApiObserver<BaseResponse<Result>>() {
                    @Override
                    protected void showError(String error) {

                    }

                    @Override
                    protected void handleData(BaseResponse<Result> res) {

                    }
                });
    }

    /**
     * 同步已读消息
     */
    private void syncReadMessage(MessageModel messageModel) {
        // Reports one id as read; the outcome is ignored and nothing here touches the list.
        if (messageModel == null) {
            return;
        }
        String url = "uc/messageRead";
        RetrofitClient
                .getAltUcService()
                .syncReadMessageV2(url, AppSettings.cachedToken + "", 15, messageModel.id + "")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ApiObserver<BaseResponse<Result>>() {
                    @Override
                    protected void showError(String error) {

                    }

                    @Override
                    protected void handleData(BaseResponse<Result> res) {

                    }
                });
    }

    /**
     * 同步已读消息
     */
    private void syncReadMessages(List<MessageModel> messageModels) {
        // Same comma joining as for deletion, sending every given id as read; the reply is
        // ignored.
        if (messageModels == null || messageModels.size() == 0) {
            return;
        }
        String ids = "";
        for (MessageModel messageModel : messageModels) {
            ids += messageModel.id + ",";
        }
        if (!TextUtils.isEmpty(ids)) {
            ids = ids.substring(0, ids.length() - 1);
        }
        String url = "uc/messageRead";
        RetrofitClient
                .getAltUcService()
                .syncReadMessageV2(url, AppSettings.cachedToken + "", 15, ids + "")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ApiObserver<BaseResponse<Result>>() {
                    @Override
                    protected void showError(String error) {

                    }

                    @Override
                    protected void handleData(BaseResponse<Result> res) {

                    }
                });
    }

    /**
     * 将本地已读消息同步到服务端后重新加载消息
     */
    private void readUnreadMessages(List<MessageModel> messageModels) {

        // An empty or null stored list skips the report and reloads straight away.
        if (messageModels == null || messageModels.size() == 0) {
            loadMessages();
            return;
        }
        String ids = "";

        // Only status 0 entries, which were read locally, are reported. For example, ids 4, 5 and
        // 9 with statuses 0, 1 and 0 give "4,9".
        for (MessageModel model : messageModels) {
            if (model.status == 0) {
                ids += model.id + ",";
            }
        }

        if (!TextUtils.isEmpty(ids)) {
            ids = ids.substring(0, ids.length() - 1);
        }

        String url = "uc/messageRead";
        RetrofitClient
                .getAltUcService()
                .syncReadMessageV2(url, AppSettings.cachedToken + "", 15, ids)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ApiObserver<BaseResponse<Result>>() {
                    @Override
                    protected void showError(String error) {
                        // Both outcomes reload. The callbacks run on an io thread, and
                        // loadMessages moves its own results back to the main thread before
                        // touching views.
                        reloadMessages(MessageFragment.this);
                    }

                    @Override
                    protected void handleData(BaseResponse<Result> res) {
                        reloadMessages(MessageFragment.this);
                    }
                });
    }
}
