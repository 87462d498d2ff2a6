package cn.com.teldadex.dz.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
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
import cn.com.teldadex.dz.presenter.api.ImageUrls;
import cn.com.teldadex.dz.presenter.api.ApiSubscriber;
import cn.com.teldadex.dz.utils.MessageCache;
import cn.com.teldadex.dz.utils.StringUtils;
import cn.com.teldadex.dz.utils.LogUtils;
import cn.com.teldadex.dz.utils.TrackUtils;
import cn.com.teldadex.dz.utils.network.NetworkUtils;
import cn.com.teldadex.dz.view.activity.DetailActivity;
import cn.com.teldadex.dz.view.activity.MessageActivity;
import cn.com.teldadex.dz.view.activity.MessageContentActivity;
import cn.com.teldadex.dz.view.base.BaseLazyFragment;
import cn.com.teldadex.dz.view.image.ImageLoader;
import cn.com.teldadex.dz.view.widget.ToastUtils;
import cn.com.teldadex.dz.view.widget.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

public class MessageNoticeFragment extends BaseLazyFragment {
    /**
     * This is the status value for unread. Elsewhere in this class, read messages are set to the
     * literal 0.
     */
    private static final int STATUS_UNREAD = 1;
    /**
     * Only messages of this type are shown on this page; allMessages keeps every type.
     */
    private static final int TYPE_NOTICE = 2;
    @BindView(R.id.rv_message)
    RecyclerView mRecyclerView;
    @BindView(R.id.base_messgae_error_container)
    LinearLayout mErrorContainer;
    @BindView(R.id.base_messgae_content_container)
    LinearLayout mContentContainer;
    @BindView(R.id.base_message_takeview)
    RelativeLayout mErrorLayout;
    @BindView(R.id.base_messgae_edit_container)
    RelativeLayout mEditContainer;
    @BindView(R.id.cb_message_all)
    CheckBox mAllCheckBox;
    @BindView(R.id.tv_message_read)
    TextView mReadTv;
    @BindView(R.id.tv_message_delete)
    TextView mDeleteTv;
    @BindView(R.id.message_swiperefresh)
    SwipeRefreshLayout mSwipeRefreshLayout;
    private boolean isEditMode;
    private InstanceInfo.InstanceInfoBean.BaseBean mBaseBean = null;
    private com.badoo.mobile.util.WeakHandler mRequestHelper = new com.badoo.mobile.util.WeakHandler();
    private LoadingDialog mProgressDialog = null;
    public List<MessageModel> noticeMessages = new ArrayList<>();
    public List<MessageModel> allMessages = new ArrayList<>();
    private List<MessageModel> selectedMessages = new ArrayList<>();

    private MessageAdapter mAdapter;
    private float itemWidth;
    private float itemHeight;

    /**
     * The dialog is created on first use and reused afterwards.
     */
    private void showLoading(boolean show) {
        if (mProgressDialog == null) {
            mProgressDialog = LoadingDialog.create(getActivity(),
                    LoadingDialog.LoadingStyle.CIRCLE);
            mProgressDialog.setMessage(getString(R.string.asyncing));
        }
        if (show) {
            mProgressDialog.show();
        } else {
            mProgressDialog.dismiss();
        }
    }


    @Override
    protected void initViews() {
        // Both lists are replaced with the ones passed in the arguments. getParcelableArrayList
        // returns null for a key that is absent.
        Bundle bundle = getArguments();
        if (bundle != null){
            ArrayList<MessageModel> nos = bundle.getParcelableArrayList("noticemessage");
            ArrayList<MessageModel> all = bundle.getParcelableArrayList("allmessage");
            noticeMessages = nos;
            allMessages = all;
        }
    }

    public static MessageNoticeFragment lazyLoad() {
        return new MessageNoticeFragment();
    }

    @Override
    protected int getLayoutId() {
        setHasOptionsMenu(true);
        return R.layout.fragment_message_common;
    }

    @Override
    protected void onLazyLoad() {
        onRefresh();
    }

    /**
     * This rebuilds the adapter and listeners and reapplies the empty or content views from the
     * lists already held. It does not fetch anything itself.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        mBaseBean = UserSession.getBaseBean();
        setupRecyclerView();
        setupListeners();
        updateContentVisibility();
    }

    @Override
    public void onVisible() {
        onResumeRefresh();
    }

    @Override
    public void onResumeRefresh() {
        super.onResumeRefresh();
        mBaseBean = UserSession.getBaseBean();
        mSwipeRefreshLayout.setEnabled(true);
    }

    @Override
    protected void onInvisible() {
        // Leaving the tab drops edit mode and the current selection.
        isEditMode = false;
        mEditContainer.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        selectedMessages.clear();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }


    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    private void setupRecyclerView() {
        computeItemSize();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));
        // The adapter keeps this same list object. fetchMessages refills it in place with clear
        // and add, so the adapter sees new data without being rebuilt. Assigning a new list to
        // noticeMessages would leave the adapter showing the old one.
        mAdapter = new MessageAdapter(getActivity(), noticeMessages);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
    }

    private void setupListeners() {
        mSwipeRefreshLayout.setColorSchemeResources(R.color.theme_colorPrimary, R
                        .color.material_red_500, R.color.mg_bg_green,
                R.color.material_indigo_blue);
        mEditContainer.setVisibility(View.GONE);
        // 设置下拉刷新的监听
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // An offline refresh only shows a toast. An online refresh syncs the cached
                // messages and then reloads the list.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.makeText(getActivity(), getResources().getString(R
                            .string.net_error), Toast.LENGTH_SHORT).show();
                } else {
                    List<MessageModel> messageList = MessageCache.getCachedMessages();
                    markUnreadAsRead(messageList);
                }

            }
        });

        mAllCheckBox.setOnCheckedChangeListener(new CompoundButton
                .OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The selection is rebuilt from scratch, so checking the box selects exactly the
                // current notices.
                selectedMessages.clear();
                if (isChecked) {
                    for (MessageModel messageModel : noticeMessages) {
                        messageModel.isCheck = true;
                    }
                    selectedMessages.addAll(noticeMessages);
                    mAdapter.notifyDataSetChanged();

                } else {
                    for (MessageModel messageModel:noticeMessages){
                        messageModel.isCheck = false;
                    }
                    selectedMessages.clear();
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        mReadTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedMessages.size() == 0){
                    Toast.makeText(getActivity(),"请选择消息",Toast.LENGTH_SHORT).show();
                }else {
                    for (MessageModel model : selectedMessages){
                        //代表已读消息
                        model.status = 0;
                        // Entries are matched by id rather than by reference, because the two
                        // lists can hold separate objects for the same message, as when both come
                        // from the fragment arguments.
                        for (MessageModel allMessage :allMessages){
                            if (allMessage.id == model.id){
                                allMessage.status = 0;
                            }
                        }
                        for (MessageModel noticeMessage : noticeMessages){
                            if (noticeMessage.id == model.id){
                                noticeMessage.status = 0;
                            }
                        }
                    }
                    // The badge counts unread messages of every type in allMessages, not only
                    // notices.
                    int count = 0;
                    for (MessageModel message : allMessages) {
                        if (message.status == 1)
                            ++count;
                    }
                    ScreenUtils.setBadgeCount(count);
                    // sendReadRequest must run before toggleEditMode. toggleEditMode clears
                    // selectedMessages, and the request builds its ids from that list.
                    sendReadRequest(selectedMessages);
                    MessageCache.save(allMessages);
                    toggleEditMode(((MessageActivity)getActivity()).someTv);
                }
            }
        });

        mDeleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedMessages.size() == 0){
                    Toast.makeText(getActivity(),"请选择消息",Toast.LENGTH_SHORT).show();
                }else {
                    for (MessageModel model : selectedMessages){
                        model.isDelete = 1;
                        // List.remove matches by equals. isDelete is set on the selected object
                        // before it leaves both lists.
                        noticeMessages.remove(model);
                        allMessages.remove(model);
                    }
                    // The order matches the read action: the ids come from selectedMessages, which
                    // toggleEditMode empties afterwards.
                    sendDeleteRequest(selectedMessages);
                    MessageCache.save(allMessages);
                    toggleEditMode(((MessageActivity)getActivity()).someTv);
                    int count = 0;
                    for (MessageModel message : allMessages) {
                        if (message.status == 1)
                            ++count;
                    }
                    ScreenUtils.setBadgeCount(count);
                }
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LogUtils.debug("newState=" + newState);
            }
        });
    }

    private boolean containsMessage(MessageModel message){
        if (noticeMessages.size() > 0){
            for (MessageModel noticeMessage:noticeMessages){
                if (noticeMessage.id == message.id){
                    return true;
                }
            }
        }
        return false;
    }

    private void fetchMessages(){
        addSubscription(ApiClient.getApi().getMessageList("MessagePush.messageList",""+UserSession.getUserId(),15,UserSession.userToken)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ApiSubscriber<BaseResponse<List<MessageModel>>>() {
                    @Override
                    protected void onSuccess(BaseResponse<List<MessageModel>> data) {
                        // A non-zero status, null data or an empty list all leave the displayed
                        // lists as they were, but the cache is emptied.
                        if (data.status != 0 || data.data == null || data.data.size() == 0){
                            mSwipeRefreshLayout.setRefreshing(false);
                            updateContentVisibility();
                            MessageCache.save(null);
                            return;
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                        // Notices are added from the same objects that go into allMessages. After
                        // a fetch, a status change on one entry therefore shows in both lists.
                        noticeMessages.clear();
                        allMessages.clear();
                        allMessages.addAll(data.data);
                        MessageCache.save(data.data);
                        List<MessageModel> unReadMessages = new ArrayList<>();
                        for (MessageModel model : data.data){
                            if (model.type == TYPE_NOTICE){
                                noticeMessages.add(model);
                            }
                            if (model.status == STATUS_UNREAD){
                                unReadMessages.add(model);
                            }
                        }
                        //计算出未读数后改变角标
                        ScreenUtils.setBadgeCount(unReadMessages.size());
                        updateContentVisibility();
                    }

                    @Override
                    protected void onError(String e) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        updateContentVisibility();
                        MessageCache.save(null);
                    }
                }));
    }

    /**
     * This field is shared by onFirstHidden and hasUnreadMessages. Each call recomputes it from
     * noticeMessages only.
     */
    private boolean hasUnread;
    /**
     * This builds the custom tab view for this page. The dot shows only for unread notices, and
     * the title is highlighted when tab 0 is selected. The host must be a MessageActivity.
     */
    public View onFirstHidden(){
        hasUnread = false;
        for (MessageModel model :noticeMessages){
            if (model.status == STATUS_UNREAD){
                hasUnread = true;
                break;
            }
        }
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.message_tab,null);
        TextView tabTitleTv = (TextView) view.findViewById(R.id.tabTitleTv);
        ImageView unReadIv = (ImageView) view.findViewById(R.id.unReadIv);
        tabTitleTv.setText("通知");
        if (hasUnread){
            unReadIv.setVisibility(View.VISIBLE);
        }else {
            unReadIv.setVisibility(View.GONE);
        }

        int pos = ((MessageActivity)getActivity()).mTabLayout.getSelectedTabPosition();
        if (pos == 0){
            tabTitleTv.setTextColor(getResources().getColor(R.color.theme_colorPrimary));
        }else {
            tabTitleTv.setTextColor(getResources().getColor(R.color.mg_font_black));
        }
        return view;
    }

    private void updateContentVisibility() {
        if (noticeMessages.size() == 0) {
            mErrorContainer.setVisibility(View.VISIBLE);
            mContentContainer.setVisibility(View.GONE);
        } else {
            mErrorContainer.setVisibility(View.GONE);
            mContentContainer.setVisibility(View.VISIBLE);
            // Posting with zero delay runs the adapter refresh on a later pass of the main loop,
            // after the current call returns.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            }, 0);
        }
        if (hasUnreadMessages()){
        }
    }



    public boolean hasUnreadMessages(){
        hasUnread = false;
        for (MessageModel model :noticeMessages){
            if (model.status == STATUS_UNREAD){
                hasUnread = true;
                break;
            }
        }
        return hasUnread;
    }

    /**
     * Switches between list mode and edit mode and updates the label of the given text view. The
     * read and delete actions call this to leave edit mode.
     */
    public void toggleEditMode(TextView toggleEditModeTV) {
        // Entering edit mode is refused with a toast when there are no notices. Leaving edit mode
        // is always allowed.
        if (noticeMessages.size() == 0 && !isEditMode){
            Toast.makeText(getActivity(),"没有消息",Toast.LENGTH_SHORT).show();
        }else {
            isEditMode = !isEditMode;
            toggleEditModeTV.setText(isEditMode ? getString(R.string.btn_text_cancel) :
                    getString(R.string.mydata_editor));
            mEditContainer.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
            // Unchecking the select-all box fires its listener only when the box was checked. The
            // clear and the loop below reset the selection and the flags either way.
            mAllCheckBox.setChecked(false);
            selectedMessages.clear();
            // Pull-to-refresh stays off while editing; onResumeRefresh turns it back on.
            mSwipeRefreshLayout.setEnabled(!isEditMode);
            for (MessageModel messgeModel:noticeMessages){
                messgeModel.isCheck = false;
            }
            updateContentVisibility();
        }
    }


    /**
     * 把当前消息置为已读
     */
    private void markAsRead(MessageModel message) {
        // 修改状态和缓存
        message.status = 0;
        // Matching by id updates the copy in allMessages even when it is a different object. The
        // badge then counts unread messages across all types.
        for (MessageModel model : allMessages) {
            if (model.id == message.id) {
                model.status = 0;
            }
        }

        int count = 0;
        for (MessageModel msg : allMessages) {
            if (msg.status == STATUS_UNREAD) {
                ++count;
            }
        }

        LogUtils.info("tymy   BadgeNum: " + count);

        ScreenUtils.setBadgeCount(count);
        MessageCache.save(allMessages);

        // 往服务端发送消息, 同步已读状态
        syncReadStatus(message);
    }

    private void syncReadStatus(MessageModel message) {
        if (message != null) {
             addSubscription(ApiClient.getApiV2()
                    .syncReadMessageV2("MessagePush.read",""+UserSession.getUserId(),15,""+message.id)
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.schedulers.Schedulers.io()).subscribe(new ApiSubscriber<BaseResponse<Result>>() {
                        @Override
                        protected void onSuccess(BaseResponse<Result> data) {

                        }

                        @Override
                        protected void onError(String e) {

                        }
                    }));
        }
    }


    /**
     * An empty or missing cache skips the sync and fetches at once. Otherwise the list is fetched
     * after the sync, whether the sync succeeds or fails.
     */
    private void markUnreadAsRead(List<MessageModel> messageList) {
        if (messageList == null || messageList.size() == 0) {
            fetchMessages();
            return;
        }

        String ids = "";
        for (MessageModel messageModel : messageList) {
            if (messageModel.status == 0) {
                ids += messageModel.id + ",";
            }
        }

        // This drops the trailing comma: ids 12 and 34 give "12,34," and then "12,34".
        if (!TextUtils.isEmpty(ids)) {
            ids = ids.substring(0, ids.length() - 1);
        }

        addSubscription(ApiClient.getApiV2().syncReadMessageV2("MessagePush.read",""+UserSession.getUserId(),15,ids)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.schedulers.Schedulers.io()).subscribe(new ApiSubscriber<BaseResponse<Result>>() {
                    @Override
                    protected void onSuccess(BaseResponse<Result> data) {
                        fetchMessages();
                    }

                    @Override
                    protected void onError(String e) {
                        fetchMessages();
                    }
                }));
    }

    private void sendReadRequest(List<MessageModel> messages) {
        if (messages == null || messages.size() == 0) {
            return;
        }

        String ids = "";
        for (MessageModel message : messages) {
            ids += message.id + ",";
        }

        if (!TextUtils.isEmpty(ids)) {
            ids = ids.substring(0, ids.length() - 1);
        }


        addSubscription(ApiClient.getApiV2().syncReadMessageV2("MessagePush.read",""+UserSession.getUserId(),15,ids)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.schedulers.Schedulers.io()).subscribe(new ApiSubscriber<BaseResponse<Result>>() {
                    @Override
                    protected void onSuccess(BaseResponse<Result> data) {

                    }

                    @Override
                    protected void onError(String e) {

                    }
                }));
    }


    private void sendDeleteRequest(List<MessageModel> messages) {
        if (messages == null || messages.size() == 0) {
            return;
        }

        String ids = "";
        for (MessageModel message : messages) {
            ids += message.id + ",";
        }

        // No empty check is needed here. The list is non-empty, so ids ends with at least one
        // comma.
        ids = ids.substring(0, ids.length() - 1);

        addSubscription(ApiClient.getApiV2().syncDeleteMessageV2("MessagePush.delete",""+UserSession.getUserId(),15,ids)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.schedulers.Schedulers.io()).subscribe(new ApiSubscriber<BaseResponse<Result>>() {
                    @Override
                    protected void onSuccess(BaseResponse<Result> data) {

                    }

                    @Override
                    protected void onError(String e) {

                    }
                }));
    }


    private class MessageAdapter extends SuperAdapter<MessageModel> {

        MessageAdapter(Context context, List<MessageModel> items) {
            super(context, items, R.layout.item_issueinfomessage);
        }

        @Override
        public void onBind(SuperViewHolder holder, int position, int viewType, final MessageModel message) {
            final CheckBox cb = (CheckBox) holder.findView(R.id.cb_message);
            cb.setChecked(message.isCheck);
            TextView titleTv = (TextView) holder.findView(R.id.messageTitleTv);
            TextView conteTv = (TextView) holder.findView(R.id.messageContentTv);
            ImageView coverIv = (ImageView) holder.findView(R.id.coverIv);
            TextView resourceNameTv = (TextView) holder.findView(R.id.resourceNameTv);
            TextView issueNnameTv = (TextView) holder.findView(R.id.issueNameTv);
            ImageView noticeMarkIv = (ImageView) holder.findView(R.id.notoceMarkIv);
            TextView categoryNameTv = (TextView) holder.findView(R.id.categoryNameTv);
            TextView createTimeTv = (TextView) holder.findView(R.id.createTimeTv);


            // The first resource supplies the cover and the names. Without one, the cover comes
            // from an image in the content, if there is one.
            if (message.resources.size() > 0) {
                IssueInfo issueInfo = message.resources.get(0);
                coverIv.setLayoutParams(new FrameLayout.LayoutParams((int) itemWidth, (int) itemHeight));
                String coverUrl = ImageUrls.getCoverUrl(issueInfo);
                ImageLoader.getInstance().displayImage(getActivity(), coverIv, coverUrl, R.drawable.temp, R.drawable.temp, 0);
                resourceNameTv.setText(issueInfo.getResourceName());
                issueNnameTv.setText(issueInfo.getIssueName());
                categoryNameTv.setText(issueInfo.getCategoryName());
            } else {
                String path = null;
                if(getActivity() !=null){
                    path = ((MessageActivity)getActivity()).getImgSrc(message.content);
                }
                if (!TextUtils.isEmpty(path)) {
                    coverIv.setLayoutParams(new FrameLayout.LayoutParams((int) itemWidth, (int) itemHeight));
                    ImageLoader.getInstance().displayImage(getActivity(), coverIv, path, R.drawable.temp, R.drawable.temp, 0);
                }
            }

            // Status 0 means read and hides the unread mark; any other value shows it.
            if (message.status == 0) {
                noticeMarkIv.setVisibility(View.GONE);
            } else {
                noticeMarkIv.setVisibility(View.VISIBLE);
            }



            // This keeps selectedMessages and the isCheck flag in step with the box. The contains
            // check stops a duplicate entry.
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked && !selectedMessages.contains(message)) {
                        selectedMessages.add(message);
                        message.isCheck = true;
                    } else if (!isChecked) {
                        selectedMessages.remove(message);
                        message.isCheck = false;
                    }
                }
            });
            titleTv.setText(message.title);
            conteTv.setText(StringUtils.stripHtml(message.content));
            // A 10-character creatTime is read as seconds since the epoch, so "1500000000" becomes
            // 1500000000000 ms, formatted in the device's default time zone. Any other length is
            // shown as it is.
            if (message.creatTime.length() == 10){
                long time = Long.parseLong(message.creatTime);
                Date date = new Date(time*1000L);
                createTimeTv.setText("更新时间："+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
            }else {
                createTimeTv.setText("更新时间："+message.creatTime);
            }

            if (message.status == 0 ){
                conteTv.setTextColor(getResources().getColor(R.color.font_gray));
            }else {
                conteTv.setTextColor(getResources().getColor(R.color.primary_text));
            }
            if (isEditMode) {
                cb.setVisibility(View.VISIBLE);
                holder.setOnClickListener2(R.id.item_issue_cardview, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // cb.setChecked also triggers the checkbox listener set above. The
                        // contains checks in both places keep the message from being added twice.
                        if (!cb.isChecked() && !selectedMessages.contains(message)) {
                            selectedMessages.add(message);
                            message.isCheck = true;
                            cb.setChecked(true);

                        } else if (cb.isChecked()) {
                            cb.setChecked(false);
                            selectedMessages.remove(message);
                            message.isCheck = false;
                        }
                    }
                });
            } else {
                cb.setVisibility(View.GONE);
                holder.setOnClickListener2(R.id.item_shelf_cover_contain, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // With a resource and no network, the click returns before markAsRead, so
                        // the message stays unread. Without a resource, the message is marked read
                        // and nothing is opened.
                        if (message.resources.size() > 0){
                            IssueInfo issueInfo = message.resources.get(0);
                            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                                ToastUtils.makeText(getActivity(), "请打开网络！", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("IssueInfo", issueInfo);
                            openActivityWithBundle(DetailActivity.class, bundle);
                        }
                        markAsRead(message);
                        TrackUtils.trackClick(0);
                    }
                });
                holder.setOnClickListener2(R.id.messageTitleTv, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("Content",message.content);
                        openActivityWithBundle(MessageContentActivity.class,bundle);
                        markAsRead(message);
                    }
                });

                holder.setOnClickListener2(R.id.messageContentTv, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("Content",message.content);
                        openActivityWithBundle(MessageContentActivity.class,bundle);
                        markAsRead(message);
                    }
                });

                holder.setOnClickListener2(R.id.resourceLy, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("Content",message.content);
                        openActivityWithBundle(MessageContentActivity.class,bundle);
                        markAsRead(message);
                    }
                });
            }

        }
    }

    /**
     * For a 1080 px wide screen, the cover is (1080 - 120) / 4 = 240 px wide and 240 * 1.38 =
     * 331.2 px high, which becomes 331 when cast to int in the adapter.
     */
    private void computeItemSize() {
        itemWidth = (ScreenUtils.getScreenWidth(getActivity()) - 120) / (3 + 1f);
        itemHeight = itemWidth * 1.38f;
    }


}
