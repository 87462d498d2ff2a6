/*
 * Shows the recommended (type 1) messages of the message screen as a list of cards, with
 * pull-to-refresh, unread marks and an edit mode for marking many messages read or deleting them
 * at once. The lists arrive through the fragment arguments, and the first lazy load builds the
 * adapter and listeners in onRefresh. A pull-to-refresh first reports the read ids found in
 * MessageCache to the server, then reloads the list, which refills both lists, the cache and the
 * unread count. Every local change edits the shared MessageModel objects, recounts unread messages
 * over allMessages, saves allMessages to MessageCache and sends the ids to the server without
 * waiting. checkedMessages is shared by the row checkboxes, the select-all box and the read and
 * delete buttons, and toggleEdit empties it.
 */
package cn.com.teldadex.dz.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.app.UserSession;
import cn.com.teldadex.dz.app.ScreenUtils;
import cn.com.teldadex.dz.model.BaseResponse;
import cn.com.teldadex.dz.model.InstanceInfo;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.model.MessageModel;
import cn.com.teldadex.dz.model.Result;
import cn.com.teldadex.dz.presenter.api.ApiClient;
import cn.com.teldadex.dz.presenter.api.ApiSubscriber;
import cn.com.teldadex.dz.presenter.api.ImageUrls;
import cn.com.teldadex.dz.utils.MessageCache;
import cn.com.teldadex.dz.utils.LogUtils;
import cn.com.teldadex.dz.utils.TrackUtils;
import cn.com.teldadex.dz.utils.network.NetworkUtils;
import cn.com.teldadex.dz.view.activity.DetailActivity;
import cn.com.teldadex.dz.view.activity.MessageActivity;
import cn.com.teldadex.dz.view.activity.MessageContentActivity;
import cn.com.teldadex.dz.view.image.ImageLoader;
import cn.com.teldadex.dz.view.base.BaseLazyFragment;
import cn.com.teldadex.dz.view.widget.ToastUtils;
import cn.com.teldadex.dz.view.widget.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

public class MessageRecommendFragment extends BaseLazyFragment {

    /**
     * True while the checkboxes and the edit bar are shown. toggleEdit flips it and onInvisible
     * clears it; the adapter reads it at bind time to choose what a row click does.
     */
    private boolean editMode;// 编辑模式
    @BindView(R.id.rv_message)
    RecyclerView mRecyclerView;
    @BindView(R.id.message_swiperefresh)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.base_message_takeview)
    RelativeLayout mErrorLayout;
    @BindView(R.id.cb_message_all)
    CheckBox mAllCheckBox;
    @BindView(R.id.base_messgae_content_container)
    LinearLayout mContentContainer;
    @BindView(R.id.base_messgae_error_container)
    LinearLayout mErrorContainer;
    @BindView(R.id.base_messgae_edit_container)
    RelativeLayout mEditContainer;
    @BindView(R.id.tv_message_read)
    TextView mReadTv;
    @BindView(R.id.tv_message_delete)
    TextView mDeleteTv;
    /**
     * Wraps recommendMessages itself, so changes to that list appear after notifyDataSetChanged.
     * It is null until initRecyclerView runs.
     */
    private MessageAdapter adapter;
    /**
     * Read again from UserSession on every onRefresh and onResumeRefresh.
     */
    private InstanceInfo.InstanceInfoBean.BaseBean baseBean = null;
    private LoadingDialog loadingDialog = null;//加载提示框
    /**
     * Backing list of the adapter. After a server load it holds only the messages with type 1, and
     * loadMessages clears and refills it in place so the adapter keeps the same list.
     */
    public List<MessageModel> recommendMessages = new ArrayList<>();//推荐信息集合
    /**
     * Every message from the last load, of any type. The unread count and the saved cache are
     * computed from this list, not from recommendMessages.
     */
    public List<MessageModel> allMessages = new ArrayList<>();//全部信息集合
    /**
     * Current edit-mode selection. Row checkboxes, row clicks and select-all fill it; toggleEdit
     * and onInvisible empty it.
     */
    private List<MessageModel> checkedMessages = new ArrayList<>();//选中的信息集合
    /**
     * Cover size in pixels, set by computeItemSize before the adapter binds any row.
     */
    private float itemWidth;
    private float itemHeight;
    /**
     * Recomputed from recommendMessages by onFirstHidden and hasUnreadMessage.
     */
    private boolean hasUnread;

    /**
     * The dialog is created on the first call and then reused, so its message is set only once.
     */
    private void showLoading(boolean isShow) {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(getActivity(),
                    LoadingDialog.LoadingStyle.CIRCLE);
            loadingDialog.setMessage(getString(R.string.asyncing));
        }
        if (isShow) {
            loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void initViews() {
        // Replaces the default empty lists with the parcelled lists stored under
        // "recommendmessage" and "allmessage". With no arguments the empty lists stay.
        Bundle bundle = getArguments();
        if (bundle != null) {
            ArrayList<MessageModel> mList = bundle.getParcelableArrayList("recommendmessage");
            ArrayList<MessageModel> allList = bundle.getParcelableArrayList("allmessage");
            recommendMessages = mList;
            allMessages = allList;
        }
    }

    /**
     * Returns a new instance with no arguments, so initViews leaves the lists empty unless
     * arguments are set on the returned fragment.
     */
    public static MessageRecommendFragment lazyLoad() {
        MessageRecommendFragment fragment = new MessageRecommendFragment();
        return fragment;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message_common;
    }

    @Override
    protected void onLazyLoad() {
        // The first lazy load runs the full setup in onRefresh. No request is sent here, so the
        // list shows the argument data until the user pulls to refresh.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Builds the adapter from the current recommendMessages, attaches the listeners, then
        // switches between the empty layout and the list.
        super.onRefresh();
        baseBean = UserSession.getBaseBean();
        initRecyclerView();
        initListeners();
        refreshEmptyState();
    }

    @Override
    public void onVisible() {//设置为可见状态时执行的方法
        // Becoming visible only re-reads the session and re-enables pull-to-refresh. It does not
        // reload data.
        onResumeRefresh();
    }

    @Override
    public void onResumeRefresh() {
        super.onResumeRefresh();
        baseBean = UserSession.getBaseBean();
        // Turns pull-to-refresh back on, since toggleEdit turns it off while editing.
        mSwipeRefreshLayout.setEnabled(true);
    }

    @Override
    protected void onInvisible() {
        // Leaving the tab ends edit mode and drops the selection, so the tab is unselected when
        // the user returns.
        editMode = false;
        mEditContainer.setVisibility(editMode ? View.VISIBLE : View.GONE);
        checkedMessages.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds rows so read state changed while another screen was open shows up. The null
        // check covers a resume before the first lazy load has created the adapter.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }


    /**
     * 初始化Adapter
     */
    private void initRecyclerView() {
        // Must run before the adapter binds rows, because onBind sizes covers with itemWidth and
        // itemHeight.
        computeItemSize();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new MessageAdapter(getActivity(), recommendMessages);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
    }

    /**
     * 初始化监听事件
     */
    private void initListeners() {
        mSwipeRefreshLayout.setColorSchemeResources(
                R.color.theme_colorPrimary,
                R.color.material_red_500,
                R.color.mg_bg_green, R.color.material_indigo_blue);
        // The edit bar starts hidden; toggleEdit shows it.
        mEditContainer.setVisibility(View.GONE);
        mSwipeRefreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // When offline, a toast is shown and the spinner is stopped at once, since
                        // no request will finish it.
                        if (!NetworkUtils.isConnected(getActivity())) {
                            ToastUtils.makeText(
                                    getActivity(),
                                    getResources().getString(
                                            R.string.net_error),
                                    Toast.LENGTH_SHORT).show();
                            mSwipeRefreshLayout.setRefreshing(false);
                        } else {
                            // The cached list is used to report read ids before reloading;
                            // syncReadAndReload ends in loadMessages, which stops the spinner.
                            final List<MessageModel> messageModels = MessageCache.getMessages();
                            syncReadAndReload(messageModels);
                        }
                    }
                });
        mAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Cleared first so repeated checks never add entries twice. toggleEdit calls
                // setChecked(false), which also runs this listener when the box was checked.
                checkedMessages.clear();
                if (isChecked) {//勾选全部
                    for (MessageModel message : recommendMessages) {
                        message.isCheck = true;
                    }
                    checkedMessages.addAll(recommendMessages);
                    adapter.notifyDataSetChanged();
                } else {//取消全部，清空选中集合
                    for (MessageModel message : recommendMessages) {
                        message.isCheck = false;
                    }
                    checkedMessages.clear();
                    adapter.notifyDataSetChanged();
                }
            }
        });
        mReadTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected only a toast is shown and edit mode stays on.
                if (checkedMessages.size() == 0) {
                    Toast.makeText(getActivity(), "请选择消息", Toast.LENGTH_SHORT).show();
                } else {
                    // Marks each selected message read in both lists by id, so a copy in either
                    // list with the same id is updated too, not only the same object.
                    for (MessageModel message : checkedMessages) {
                        message.status = 0;
                        for (MessageModel m : allMessages) {
                            if (m.id == message.id) {
                                m.status = 0;
                            }
                        }
                        for (MessageModel m : recommendMessages) {
                            if (m.id == message.id) {
                                m.status = 0;
                            }
                        }
                    }
                    // Unread is counted over allMessages, so messages of other types still count
                    // toward the badge.
                    int count = 0;
                    for (MessageModel m : allMessages) {
                        if (m.status == 1) {
                            count++;
                        }
                    }
                    ScreenUtils.setUnreadCount(count);
                    // syncReadList builds its id string right away, before toggleEdit below clears
                    // checkedMessages.
                    syncReadList(checkedMessages);
                    MessageCache.saveMessages(allMessages);
                    // Leaves edit mode through the host's edit button label; the cast requires the
                    // host to be MessageActivity.
                    toggleEdit(((MessageActivity) getActivity()).someTv);
                }
            }
        });
        mDeleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkedMessages.size() == 0) {
                    Toast.makeText(getActivity(), "请选择消息", Toast.LENGTH_SHORT).show();
                } else {
                    // Flags each selected message as deleted and removes it from both lists.
                    // checkedMessages still holds these messages when it is passed to
                    // syncDeleteList below.
                    for (MessageModel message : checkedMessages) {
                        message.isDelete = 1;
                        recommendMessages.remove(message);
                        allMessages.remove(message);
                    }
                    int count = 0;
                    for (MessageModel m : allMessages) {
                        if (m.status == 1) {
                            count++;
                        }
                    }
                    ScreenUtils.setUnreadCount(count);
                    syncDeleteList(checkedMessages);
                    MessageCache.saveMessages(allMessages);
                    toggleEdit(((MessageActivity) getActivity()).someTv);
                }
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Scroll changes are only logged.
                LogUtils.log("newState=" + newState);
            }
        });
    }

    /**
     * 判断是否包含当前消息
     */
    private boolean containsMessage(MessageModel message) {
        // Linear scan by id. It returns false for an empty list.
        if (recommendMessages.size() > 0) {
            for (MessageModel m : recommendMessages) {
                if (m.id == message.id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 加载消息
     */
    private void loadMessages() {
        // The request runs on the io scheduler and results come back on the main thread, because
        // both callbacks change views and lists.
        addSubscription(ApiClient.getApi().getMessageList("MessagePush.messageList", UserSession.getUserId() + "", 15, UserSession.token)
                .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ApiSubscriber<BaseResponse<List<MessageModel>>>() {
                    @Override
                    protected void onSuccess(BaseResponse<List<MessageModel>> response) {
                        // Only a status 0 response with at least one message replaces the lists;
                        // a status 0 response without messages empties them; otherwise the lists
                        // on screen are kept and only the cache is cleared.
                        if (response.status == 0 && response.data != null && response.data.size() != 0) {
                            // For example, a response of 5 messages, 2 with type 1 and 3 with
                            // status 1, leaves recommendMessages at 2, allMessages at 5 and an
                            // unread count of 3.
                            mSwipeRefreshLayout.setRefreshing(false);
                            recommendMessages.clear();
                            allMessages.clear();
                            allMessages.addAll(response.data);
                            // The full response is cached, not just the recommended subset.
                            MessageCache.saveMessages(response.data);
                            List<MessageModel> unreadMessages = new ArrayList<>();
                            for (MessageModel m : response.data) {
                                if (m.type == 1) {
                                    recommendMessages.add(m);
                                }
                                if (m.status == 1) {
                                    unreadMessages.add(m);
                                }
                            }
                            ScreenUtils.setUnreadCount(unreadMessages.size());
                            refreshEmptyState();
                        } else {
                            mSwipeRefreshLayout.setRefreshing(false);
                            if (response.status == 0) {
                                recommendMessages.clear();
                                allMessages.clear();
                                ScreenUtils.setUnreadCount(0);
                            }
                            refreshEmptyState();
                            MessageCache.saveMessages(null);
                        }
                    }

                    @Override
                    protected void onFailure(String msg) {
                        // On failure the lists on screen are kept, but the cache is cleared and
                        // the spinner stops.
                        mSwipeRefreshLayout.setRefreshing(false);
                        MessageCache.saveMessages(null);
                        refreshEmptyState();
                    }
                }));
    }

    /**
     * Builds the tab view titled "推荐" for the host's tab layout. The unread dot shows when any
     * recommended message has status 1, and it also updates hasUnread.
     */
    public View onFirstHidden() {
        //设置是否有未读消息
        hasUnread = false;
        for (MessageModel m : recommendMessages) {
            if (m.status == 1) {
                hasUnread = true;
                break;
            }
        }
        View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.message_tab, null);
        TextView titleTv = (TextView) itemView.findViewById(R.id.tabTitleTv);
        ImageView unReadIv = (ImageView) itemView.findViewById(R.id.unReadIv);
        titleTv.setText("推荐");
        if (hasUnread) {
            unReadIv.setVisibility(View.VISIBLE);
        } else {
            unReadIv.setVisibility(View.GONE);
        }
        // The title uses the primary color only when the selected tab position is 1.
        if (((MessageActivity) getActivity()).mTabLayout.getSelectedTabPosition() == 1) {//标题随着选中状态改变
            titleTv.setTextColor(getResources().getColor(R.color.theme_colorPrimary));
        } else {
            titleTv.setTextColor(getResources().getColor(R.color.mg_font_black));
        }
        return itemView;
    }

    /**
     * 根据消息集合个数来切换页面
     */
    private void refreshEmptyState() {
        //根据是否有消息切换布局
        if (recommendMessages.size() == 0) {
            // With no messages the error container replaces the list, so an empty list never shows
            // as a blank page.
            mErrorContainer.setVisibility(View.VISIBLE);
            mContentContainer.setVisibility(View.GONE);
        } else {
            mErrorContainer.setVisibility(View.GONE);
            mContentContainer.setVisibility(View.VISIBLE);
            //通过Handler延时刷新列表
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            }, 0L);
        }
        if (hasUnreadMessage()) {
        }
    }

    /**
     * 判断是否有未读消息
     */
    public boolean hasUnreadMessage() {
        // Also stores the answer in hasUnread, so the field matches the last check.
        hasUnread = false;
        for (MessageModel m : recommendMessages) {
            if (m.status == 1) {
                hasUnread = true;
                break;
            }
        }
        return hasUnread;
    }

    /**
     * 切换编辑模式
     */
    public void toggleEdit(TextView someTv) {
        // Entering edit mode needs at least one message; leaving it is always allowed.
        if (recommendMessages.size() == 0 && editMode == false) {
            Toast.makeText(getActivity(), "没有消息", Toast.LENGTH_SHORT).show();
        } else {
            editMode = !editMode;
            someTv.setText(editMode ? getString(R.string.btn_text_cancel) : getString(R.string.mydata_editor));
            mEditContainer.setVisibility(editMode ? View.VISIBLE : View.GONE);
            // Unchecking select-all may run its listener. The explicit clearing below also covers
            // the case where the box was already unchecked.
            mAllCheckBox.setChecked(false);
            checkedMessages.clear();
            // Pull-to-refresh is off while editing, so a reload cannot replace the lists while a
            // selection is open.
            mSwipeRefreshLayout.setEnabled(!editMode);
            for (MessageModel m : recommendMessages) {
                m.isCheck = false;
            }
            // Rebinds rows so checkboxes appear or disappear with the new editMode.
            refreshEmptyState();
        }
    }

    /**
     * 标记已读
     */
    private void markAsRead(MessageModel message) {
        // The passed message is set read directly, and copies in allMessages are matched by id.
        // The count, the cache save and the server sync all follow from allMessages.
        message.status = 0;
        for (MessageModel m : allMessages) {
            if (m.id == message.id) {
                m.status = 0;
            }
        }
        int count = 0;
        for (MessageModel m : allMessages) {
            if (m.status == 1) {
                count++;
            }
        }
        ScreenUtils.setUnreadCount(count);
        MessageCache.saveMessages(allMessages);
        // Runs after local state is saved. The server response is ignored, so a failed sync leaves
        // the local read state in place.
        syncReadStatus(message);
    }

    /**
     * 同步阅读状态
     */
    private void syncReadStatus(final MessageModel messageModel) {
        // Sends the single id; both callbacks are empty.
        if (messageModel != null) {
            addSubscription(ApiClient.getSyncApi().syncReadMessageV2("MessagePush.read",
                    UserSession.getUserId() + "", 15, messageModel.id + "")
                    .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.schedulers.Schedulers.io()).subscribe(new ApiSubscriber<BaseResponse<Result>>() {
                        @Override
                        protected void onSuccess(BaseResponse<Result> response) {
                        }

                        @Override
                        protected void onFailure(String msg) {
                        }
                    }));
        }
    }

    /**
     * 当刷新的时候批量同步并刷新
     */
    private void syncReadAndReload(List<MessageModel> messageModels) {
        // Builds a comma-separated list of the ids already read locally (status 0). For example,
        // cached ids 4 (status 0), 7 (status 1) and 9 (status 0) give "4,9". The reload runs after
        // success and after failure, so every refresh reaches loadMessages.
        if (messageModels != null && messageModels.size() != 0) {
            String idList = "";
            for (MessageModel m : messageModels) {
                if (m.status == 0) {
                    idList += m.id + ",";
                }
            }
            if (!TextUtils.isEmpty(idList)) {
                // Drops the trailing comma. When no message is read, the empty string is sent as
                // is.
                idList = idList.substring(0, idList.length() - 1);
            }
            addSubscription(ApiClient.getSyncApi().syncReadMessageV2("MessagePush.read",
                    UserSession.getUserId() + "", 15, idList)
                    .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.schedulers.Schedulers.io()).subscribe(new ApiSubscriber<BaseResponse<Result>>() {
                        @Override
                        protected void onSuccess(BaseResponse<Result> response) {
                            loadMessages();
                        }

                        @Override
                        protected void onFailure(String msg) {
                            loadMessages();
                        }
                    }));
        } else {
            // With no cached messages there is nothing to report, so the list is reloaded at once.
            loadMessages();
        }
    }

    /**
     * 当编辑点击已读后执行的方法
     */
    private void syncReadList(List<MessageModel> messageModels) {
        // Unlike syncReadAndReload, every passed id is sent whatever its status. For example,
        // three selected messages with ids 3, 8 and 12 give "3,8,12".
        if (messageModels != null && messageModels.size() != 0) {
            String idList = "";
            for (MessageModel m : messageModels) {
                idList += m.id + ",";
            }
            if (!TextUtils.isEmpty(idList)) {
                idList = idList.substring(0, idList.length() - 1);
            }
            addSubscription(ApiClient.getSyncApi().syncReadMessageV2("MessagePush.read",
                    UserSession.getUserId() + "", 15, idList)
                    .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.schedulers.Schedulers.io()).subscribe(new ApiSubscriber<BaseResponse<Result>>() {
                        @Override
                        protected void onSuccess(BaseResponse<Result> response) {
                        }

                        @Override
                        protected void onFailure(String msg) {
                        }
                    }));
        }
    }

    /**
     * 同步删除
     * 传入删除list
     */
    private void syncDeleteList(List<MessageModel> deleteMessages) {
        if (deleteMessages != null && deleteMessages.size() != 0) {
            String idList = "";
            for (MessageModel m : deleteMessages) {
                idList += m.id + ",";
            }
            // The list is non-empty here, so the string ends with at least one comma to cut off.
            idList = idList.substring(0, idList.length() - 1);
            addSubscription(ApiClient.getSyncApi().syncDeleteMessageV2("MessagePush.delete",
                    UserSession.getUserId() + "", 15, idList)
                    .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.schedulers.Schedulers.io()).subscribe(new ApiSubscriber<BaseResponse<Result>>() {
                        @Override
                        protected void onSuccess(BaseResponse<Result> response) {
                        }

                        @Override
                        protected void onFailure(String msg) {
                        }
                    }));
        }
    }


    /**
     * 自定义MessageAdapter
     */
    private class MessageAdapter extends SuperAdapter<MessageModel> {

        MessageAdapter(Context context, List<MessageModel> datas) {
            super(context, datas, R.layout.item_issueinfomessage);
        }

        @Override
        public void onBind(final SuperViewHolder holder, int lastVisiblePosition, int firstVisiblePosition,
                      final MessageModel message) {
            final CheckBox box = (CheckBox) holder.findView(R.id.cb_message);
            // Detached before setChecked so restoring a recycled row's state does not run the
            // previous message's listener and change the selection.
            box.setOnCheckedChangeListener(null);
            box.setChecked(message.isCheck);
            TextView messageTitleTv = (TextView) holder.findView(R.id.messageTitleTv);
            TextView messageContentTv = (TextView) holder.findView(R.id.messageContentTv);
            ImageView coverIv = (ImageView) holder.findView(R.id.coverIv);
            TextView resourceNameTv = (TextView) holder.findView(R.id.resourceNameTv);
            TextView issueNameTv = (TextView) holder.findView(R.id.issueNameTv);
            ImageView notoceMarkIv = (ImageView) holder.findView(R.id.notoceMarkIv);
            TextView categoryNameTv = (TextView) holder.findView(R.id.categoryNameTv);
            TextView createTimeTv = (TextView) holder.findView(R.id.createTimeTv);
            // A message with resources shows its first resource as a large card, sized from
            // computeItemSize.
            if (message.resources.size() > 0) {//通过消息中获取到的刊物绑定大卡片
                final IssueInfo resource = message.resources.get(0);
                coverIv.setLayoutParams(new FrameLayout.LayoutParams(
                        (int) itemWidth, (int) itemHeight));
                String coverUrl = ImageUrls.getCoverUrl(resource);
                ImageLoader.getInstance().displayImage(getActivity(), coverIv, coverUrl,
                        R.drawable.temp, R.drawable.temp, 0);
                resourceNameTv.setText(resource.getResourceName());
                issueNameTv.setText(resource.getIssueName());
                categoryNameTv.setText(resource.getCategoryName());
            } else {//消息没有绑定刊物，从内容中获取图片地址
                // Without resources, the host extracts an image address from the HTML content.
                // getActivity is checked because the fragment may be detached during binding.
                String coverUrl = null;
                if (getActivity() != null) {
                    coverUrl = ((MessageActivity) getActivity()).getImgSrc(message.content);
                }
                if (!TextUtils.isEmpty(coverUrl)) {
                    coverIv.setLayoutParams(new FrameLayout.LayoutParams(
                            (int) itemWidth, (int) itemHeight));
                    ImageLoader.getInstance().displayImage(getActivity(), coverIv, coverUrl,
                            R.drawable.temp, R.drawable.temp, 0);
                }
            }
            // Any status other than 0 counts as unread and shows the mark.
            if (message.status == 0) {
                notoceMarkIv.setVisibility(View.GONE);
            } else {
                notoceMarkIv.setVisibility(View.VISIBLE);
            }
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The contains check stops duplicates when the row-click listener has already
                    // added the message before calling setChecked.
                    if (isChecked && !checkedMessages.contains(message)) {
                        checkedMessages.add(message);
                        message.isCheck = true;
                    } else if (!isChecked) {
                        checkedMessages.remove(message);
                        message.isCheck = false;
                    }
                }
            });
            messageTitleTv.setText(message.title);
            // Html.fromHtml is used only to strip the markup, so the row shows plain text.
            messageContentTv.setText(Html.fromHtml(message.content).toString());//解析html
            // A ten-character value is treated as epoch seconds and multiplied by 1000 to get
            // milliseconds; any other length is shown unchanged.
            if (message.creatTime.length() == 10) {
                Date date = new Date(Long.parseLong(message.creatTime) * 1000L);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                createTimeTv.setText("更新时间：" + sdf.format(date));
            } else {
                createTimeTv.setText("更新时间：" + message.creatTime);
            }
            if (message.status == 0) {//已读的内容颜色
                messageContentTv.setTextColor(getResources().getColor(R.color.font_gray));
            } else {//未读的内容颜色
                messageContentTv.setTextColor(getResources().getColor(R.color.primary_text));
            }
            //编辑模式下点击切换选中，非编辑模式下点击打开消息并标为已读
            if (editMode) {
                box.setVisibility(View.VISIBLE);
                // Toggles both the checkbox and the selection. setChecked then runs the box
                // listener, which finds the list already updated and changes nothing.
                View.OnClickListener selectListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!box.isChecked() && !checkedMessages.contains(message)) {
                            checkedMessages.add(message);
                            message.isCheck = true;
                            box.setChecked(true);
                        } else if (box.isChecked()) {
                            box.setChecked(false);
                            checkedMessages.remove(message);
                            message.isCheck = false;
                        }
                    }
                };
                holder.setOnClickListener2(R.id.item_issue_cardview, selectListener);
                holder.setOnClickListener2(R.id.item_shelf_cover_contain, selectListener);
                holder.setOnClickListener2(R.id.messageTitleTv, selectListener);
                holder.setOnClickListener2(R.id.messageContentTv, selectListener);
                holder.setOnClickListener2(R.id.resourceLy, selectListener);
            } else {
                box.setVisibility(View.GONE);
                // Clears a card listener that an earlier edit-mode bind may have left on this
                // recycled holder.
                holder.findView(R.id.item_issue_cardview).setOnClickListener(null);
                holder.setOnClickListener2(R.id.item_shelf_cover_contain, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With a resource, opening details needs the network; offline it returns
                        // before the message is marked read. A message without resources is only
                        // marked read.
                        if (message.resources.size() > 0) {
                            IssueInfo issueInfo = message.resources.get(0);
                            if (NetworkUtils.isConnected(getActivity())) {
                                //跳转到详情页面
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("IssueInfo", issueInfo);
                                openActivityWithBundle(DetailActivity.class, bundle);
                            } else {
                                ToastUtils.makeText(getActivity(), "请打开网络！", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        markAsRead(message);
                        TrackUtils.record(1);
                    }
                });
                // Title, content and resource clicks all open the raw HTML content page and mark
                // the message read.
                holder.setOnClickListener2(R.id.messageTitleTv, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("Content", message.content);
                        openActivityWithBundle(MessageContentActivity.class, bundle);
                        markAsRead(message);
                    }
                });
                holder.setOnClickListener2(R.id.messageContentTv, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("Content", message.content);
                        openActivityWithBundle(MessageContentActivity.class, bundle);
                        markAsRead(message);
                    }
                });
                holder.setOnClickListener2(R.id.resourceLy, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("Content", message.content);
                        openActivityWithBundle(MessageContentActivity.class, bundle);
                        markAsRead(message);
                    }
                });
            }
        }
    }

    /**
     * 计算控件尺寸
     */
    private void computeItemSize() {
        // A quarter of the screen width minus 120 pixels, with height at 1.38 times the width. For
        // example, a 1080-pixel screen gives (1080 - 120) / 4 = 240 and 331.2, which onBind casts
        // to 240 by 331.
        itemWidth = (ScreenUtils.getScreenWidth(getActivity()) - 120) / (3 + 1.0f);
        itemHeight = itemWidth * 1.38f;
    }
}
