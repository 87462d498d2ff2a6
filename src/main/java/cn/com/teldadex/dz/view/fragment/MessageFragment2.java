/*
 * Shows the user's messages in a pull-to-refresh list, with an edit mode for marking several
 * messages read or deleting them in one go. The lists first come from the fragment arguments. A
 * pull first reports read ids to the server and then fetches the full list: every entry is cached
 * through MessageStore, entries of type 1 become the shown list, and the count of entries with
 * status 1 goes to the app badge. Local edits change the models at once, recount the badge, save
 * the cache and send server requests whose replies are ignored. Edit state is shared by editMode,
 * selectedMessages and each model's isCheck flag. The host MessageActivity's text view toggles it,
 * and onReloadRequested must build the adapter before any refresh uses it.
 */
package cn.com.teldadex.dz.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

public class MessageFragment2 extends BaseLoadingFragment {
    /**
     * Reloaded from AppSettings on each reload and on page hide, but never read in the code shown.
     */
    private InstanceInfo.InstanceInfoBean instanceInfo = null;
    RecyclerView recyclerView;
    LinearLayout contentContainer;           //内容布局

    RelativeLayout editContainer;            //编辑状态中下面的布局
    CheckBox selectAllBox;                   //全选
    TextView deleteView;                     //删除
    TextView readView;                       //标为已读
    SwipeRefreshLayout refreshLayout;        //下拉刷新布局
    LinearLayout errorContainer;             //错误布局
    RelativeLayout takeView;                 //占位布局

    /**
     * Cover size in pixels, set by computeItemSize and applied to every bound cover image.
     */
    private float itemWidth;
    private float itemHeight;
    private LoadingDialog loadingDialog = null;
    /**
     * True while checkboxes show and item taps toggle selection instead of opening content; it
     * decides which click listeners onBind installs.
     */
    private boolean editMode;
    /**
     * Last result of hasUnreadMessages, which rewrites it on every call.
     */
    private boolean hasUnread;
    /**
     * Messages of type 1 from the last good load; this is the list the adapter shows, so it is
     * cleared and refilled in place rather than reassigned after setup.
     */
    public List<MessageModel> recommendMessages = new ArrayList<>();
    /**
     * Every message from the last good load; badge counts and the MessageStore cache are always
     * computed from this list.
     */
    public List<MessageModel> allMessages = new ArrayList<>();
    /**
     * Models ticked in edit mode; it is cleared when edit mode toggles, on pause, and by the
     * select-all box before refilling.
     */
    private List<MessageModel> selectedMessages = new ArrayList<>();
    private MessageAdapter adapter;

    public static MessageFragment2 newInstance() {
        return new MessageFragment2();
    }


    /**
     * 请求消息列表的接口
     */
    private void loadMessageList(){
        // Fetches the list on an io thread and handles the reply on the main thread, so the view
        // updates below are made from the UI thread even when this is called from an io callback.
        RetrofitClient.getAltUcService()
                .getMessageList("uc/messageList",15 , AppSettings.cachedToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<BaseResponse<List<MessageModel>>>() {
                    @Override
                    protected void showError(String What) {
                        refreshLayout.setRefreshing(false);
                        // On error the cache keeps allMessages, and the lists already on screen
                        // are left untouched.
                        MessageStore.saveMessages(allMessages);
                        refreshListState();
                    }
                    @Override
                    protected void handleData(BaseResponse<List<MessageModel>> response) {
                        List<MessageModel> resources = response.data;
                        // The lists are replaced only on status 0 with a non-empty list. On an
                        // empty or failed reply the cache keeps allMessages, and the lists on
                        // screen keep their previous content.
                        if(response.status == 0 && resources != null && resources.size() != 0){
                            refreshLayout.setRefreshing(false);
                            // Both lists are emptied and refilled in place so that the adapter,
                            // built over recommendMessages, still points at the live list.
                            recommendMessages.clear();
                            allMessages.clear();
                            allMessages.addAll(response.data);
                            MessageStore.saveMessages(response.data);
                            List<MessageModel> temp = new ArrayList<>();
                            for(MessageModel resource:response.data){
                                if(resource.type == 1){
                                    recommendMessages.add(resource);
                                }
                                if(resource.status == 1){
                                    temp.add(resource);
                                }
                            }
                            AppEnvironment.setBadgeCount(temp.size());
                            // Shows either the list or the error view and updates hasUnread.
                            refreshListState();
                        }else{
                            //失败则刷新，显示 错误缺省页
                            refreshLayout.setRefreshing(false);
                            refreshListState();
                            MessageStore.saveMessages(allMessages);
                        }
                    }
                });
    }

    /**
     * 刷新缺省页state
     */
    private void refreshListState() {
        // An empty shown list means the error view, even if allMessages still holds entries of
        // other types.
        if(recommendMessages.size() == 0){
            errorContainer.setVisibility(View.VISIBLE);
            contentContainer.setVisibility(View.GONE);
        }else {
            errorContainer.setVisibility(View.GONE);
            contentContainer.setVisibility(View.VISIBLE);
            // Posting with no delay defers notifyDataSetChanged to a later pass of the main loop
            // instead of running it within the current call.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            },0);
        }
        // Runs in both branches, so the unread flag always tracks the current shown list.
        hasUnreadMessages();
    }

    /**
     * 设置RecyclerView相关属性
     */
    private void setupRecyclerView() {
        // The size must be computed before any row binds, because onBind applies itemWidth and
        // itemHeight to the cover views.
        computeItemSize();
        LinearLayoutManager mLinearLayout = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLinearLayout);
        // The adapter is built over whatever list recommendMessages refers to right now, so this
        // must run after initViews has swapped in the argument lists.
        adapter = new MessageAdapter(getActivity(), recommendMessages);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),DividerItemDecoration.VERTICAL));
    }

    /**
     * 设置下拉刷新控件的监听器
     */
    private void setupListeners() {
        refreshLayout.setColorSchemeResources(R.color.theme_colorPrimary,R.color.material_red_500,
                R.color.mg_bg_green,R.color.material_indigo_blue);
        // Starts outside edit mode; toggleEditMode shows this bar later.
        editContainer.setVisibility(View.GONE);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline, only the spinner stops; neither the cache nor the list changes.
                if(!NetworkUtils.isNetworkConnected(getActivity())){
                    refreshLayout.setRefreshing(false);
                    DzApplication.getSingleToast().show(getResources().getString(R.string.net_error));
                }else{
                    // A refresh first sends the read ids from the cached list; readUnreadMessages
                    // then always calls loadMessageList, whether that request succeeds or fails.
                    List<MessageModel> loadMessages = MessageStore.loadMessages();
                    readUnreadMessages(loadMessages);
                }
            }
        });
        selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The selection is rebuilt from scratch on every change, so toggling the box never
                // leaves duplicates in it.
                selectedMessages.clear();
                if(isChecked){
                    for(MessageModel messageModel : recommendMessages){
                        messageModel.isCheck = true;
                    }
                    // Select-all covers only the shown type-1 messages, not allMessages.
                    selectedMessages.addAll(recommendMessages);
                    adapter.notifyDataSetChanged();
                }else{
                    for(MessageModel messageModel : recommendMessages){
                        messageModel.isCheck = false;
                    }
                    selectedMessages.clear();
                    adapter.notifyDataSetChanged();
                }
            }
        });
        readView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedMessages.size() == 0){
                    DzApplication.getSingleToast().show("请选择消息");
                }else{
                    // Each selected model is marked read, along with any entry in either list that
                    // shares its id, so copies that match by id but are separate objects are
                    // updated too.
                    for(MessageModel messageModel : selectedMessages){
                        messageModel.status = 0;
                        for(MessageModel m : allMessages){
                            if(m.id == messageModel.id){
                                m.status = 0;
                            }
                        }
                        for(MessageModel m : recommendMessages){
                            if(m.id == messageModel.id){
                                m.status = 0;
                            }
                        }
                    }
                    // Badge example: if five messages are in allMessages and two still have status
                    // 1, the badge becomes 2.
                    int temp = 0;
                    for(MessageModel model:allMessages){
                        if(model.status == 1){
                            temp++;
                        }
                    }
                    AppEnvironment.setBadgeCount(temp);
                    // readMessages builds its id string synchronously here, before toggleEditMode
                    // clears selectedMessages; putting the toggle first would send nothing.
                    readMessages(selectedMessages);
                    MessageStore.saveMessages(allMessages);
                    // Leaves edit mode through the host activity's text view; this clears the
                    // selection and redraws the list.
                    toggleEditMode(((MessageActivity)getActivity()).someTv);

                }
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedMessages.size() == 0){
                    DzApplication.getSingleToast().show("请选择消息");
                }else{
                    for(MessageModel messageModel : selectedMessages){
                        // The flag is set on the model, and the model is dropped from both lists
                        // by equals, so the shown list shrinks at once, before the server answers.
                        messageModel.isDelete = 1;
                        recommendMessages.remove(messageModel);
                        allMessages.remove(messageModel);
                    }
                    int temp = 0;
                    for(MessageModel model:allMessages){
                        if(model.status == 1){
                            temp++;
                        }
                    }
                    AppEnvironment.setBadgeCount(temp);
                    // Like the read path, the id string is built from selectedMessages before
                    // toggleEditMode clears it.
                    deleteMessages(selectedMessages);
                    MessageStore.saveMessages(allMessages);
                    toggleEditMode(((MessageActivity)getActivity()).someTv);
                }
            }
        });
        LinearLayoutManager mLinearLayout = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLinearLayout);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LogUtils.logDebugMessage("newState=" +newState);
            }
        });
    }

    /**
     * Binds each shown message into a row and installs click handling that depends on editMode at
     * the moment the row is bound.
     */
    private class MessageAdapter extends SuperAdapter<MessageModel> {
        MessageAdapter(Context context, List<MessageModel> items) {
            super(context, items, R.layout.item_issueinfomessage);
        }

        @Override
        public void onBind(SuperViewHolder holder, int position, int layoutResId, final MessageModel resource) {
            final CheckBox box = (CheckBox) holder.findView(R.id.cb_message);
            // The old listener is removed before setChecked so that a reused row does not report
            // the new state against the message it was last bound to.
            box.setOnCheckedChangeListener(null);
            box.setChecked(resource.isCheck);
            TextView messageTitleTv = (TextView) holder.findView(R.id.messageTitleTv);
            TextView messageContentTv = (TextView) holder.findView(R.id.messageContentTv);
            ImageView coverIv = (ImageView) holder.findView(R.id.coverIv);
            TextView resourceNameTv = (TextView) holder.findView(R.id.resourceNameTv);
            TextView issueNameTv = (TextView) holder.findView(R.id.issueNameTv);
            ImageView noticeMarIv = (ImageView) holder.findView(R.id.notoceMarkIv);
            TextView categoryNameTv  = (TextView) holder.findView(R.id.categoryNameTv);
            TextView createTimeTv = (TextView) holder.findView(R.id.createTimeTv);

            // A message with attached resources shows the first one's cover and names; without
            // any, the names are blanked and the cover is taken from the message content through
            // the host activity, when one is attached.
            if(resource.resources.size()>0){
                IssueInfo info = resource.resources.get(0);
                coverIv.setLayoutParams(new FrameLayout.LayoutParams((int) itemWidth, (int) itemHeight));
                String coverUrl = ImageUrls.getCoverUrl(info);
                ImageLoader.getInstance().displayImage(getActivity(), coverIv,
                        coverUrl, R.drawable.temp, R.drawable.temp, 0);
                resourceNameTv.setText(info.getResourceName());
                issueNameTv.setText(info.getIssueName());
                categoryNameTv.setText(info.getCategoryName());
            }else {
                resourceNameTv.setText("");
                issueNameTv.setText("");
                categoryNameTv.setText("");
                String imgSrc = "";
                if(getActivity()!=null){
                    imgSrc =  ((MessageActivity) getActivity()).getImgSrc(resource.content);
                }
                if (!TextUtils.isEmpty(imgSrc)) {
                    coverIv.setLayoutParams(new FrameLayout.LayoutParams((int) itemWidth, (int) itemHeight));
                    ImageLoader.getInstance().displayImage(getActivity(),
                            coverIv, imgSrc, R.drawable.temp,R.drawable.temp, 0);
                } else {
                    // Clears a cover left over from an earlier message bound to this reused row.
                    coverIv.setImageDrawable(null);
                }
            }
            // Status 0 hides the unread mark; any other status shows it.
            if(resource.status ==0 ){
                noticeMarIv.setVisibility(View.GONE);
            }else {
                noticeMarIv.setVisibility(View.VISIBLE);
            }
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The contains check keeps a model from being added twice when the card click
                    // handler has already added it and then ticks the box.
                    if (isChecked && !selectedMessages.contains(resource)) {
                        selectedMessages.add(resource);
                        resource.isCheck = true;
                    } else if (!isChecked) {
                        selectedMessages.remove(resource);
                        resource.isCheck = false;
                    }
                }
            });
            messageTitleTv.setText(resource.title);
            messageContentTv.setText(Html.fromHtml(resource.content).toString());
            // A ten-character value is taken as seconds since the epoch and scaled to
            // milliseconds, e.g. 1600000000 becomes 1600000000000 ms; any other length is shown as
            // raw text.
            if((resource.creatTime).length()==10){
                long lt = new Long(resource.creatTime).longValue();
                Date date = new Date(lt*1000);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                createTimeTv.setText("更新时间："+sdf.format(date));
            }else {
                createTimeTv.setText("更新时间："+resource.creatTime );
            }

            if(resource.status == 0){
                messageContentTv.setTextColor(getResources().getColor(R.color.font_gray));
            }else {
                messageContentTv.setTextColor(getResources().getColor(R.color.primary_text));
            }
            if (editMode) {
                    box.setVisibility(View.VISIBLE);
                holder.setOnClickListener2(R.id.item_issue_cardview, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a card with its box ticked unticks it and removes the model; an
                        // unticked card is ticked and added. A model that is in the selection
                        // while its box is unticked stays as it is.
                        if (box.isChecked() || selectedMessages.contains(resource)) {
                            if(box.isChecked()){
                                box.setChecked(false);
                                selectedMessages.remove(resource);
                                resource.isCheck = false;
                            }

                        } else {
                            selectedMessages.add(resource);
                            resource.isCheck = true;
                            box.setChecked(true);
                        }
                    }
                });
                // Taps on the cover, title, content and resource area all go through box.toggle,
                // which fires the checkbox listener above to keep the selection in step.
                View.OnClickListener toggleListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        box.toggle();
                    }
                };
                holder.setOnClickListener2(R.id.item_shelf_cover_contain, toggleListener);
                holder.setOnClickListener2(R.id.messageTitleTv, toggleListener);
                holder.setOnClickListener2(R.id.messageContentTv, toggleListener);
                holder.setOnClickListener2(R.id.resourceLy, toggleListener);
            } else {
                box.setVisibility(View.GONE);
                holder.setOnClickListener2(R.id.item_shelf_cover_contain, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With a resource and no network, a toast shows and the method returns
                        // before markRead, so the message stays unread; with no resource, the tap
                        // only marks it read.
                        if(resource.resources.size()>0){
                            IssueInfo info = resource.resources.get(0);
                            if (!NetworkUtils.isNetworkConnected(getActivity())) {
                                DzApplication.getSingleToast().show("请打开网络！");
                                return;
                            } else {
                                Bundle args = new Bundle();
                                args.putParcelable("IssueInfo", info);
                                openActivityWithBundle(DetailActivity.class, args);
                            }
                        }
                        markRead(resource);

                    }
                });
                // The title, content and resource taps open the message body in
                // MessageContentActivity and then mark the message read.
                holder.setOnClickListener2(R.id.messageTitleTv, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle args = new Bundle();
                        args.putString("Content", resource.content);
                        openActivityWithBundle(MessageContentActivity.class, args);
                        markRead(resource);
                    }
                });
                holder.setOnClickListener2(R.id.messageContentTv, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle args = new Bundle();
                            args.putString("Content", resource.content);
                        openActivityWithBundle(MessageContentActivity.class, args);
                        markRead(resource);
                    }
                });
                holder.setOnClickListener2(R.id.resourceLy, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle args = new Bundle();
                            args.putString("Content", resource.content);
                        openActivityWithBundle(MessageContentActivity.class, args);
                        markRead(resource);
                    }
                });
            }
        }
    }

    /**
     * Marks one message read locally, recounts the badge from allMessages, saves the cache and
     * sends the single-id read request.
     */
    private void markRead(MessageModel model) {
        int temp = 0;
        // The passed model is updated directly, and so is any entry in allMessages with the same
        // id, whether or not it is the same object.
        model.status = 0;
        for(MessageModel m : allMessages){
            if(m.id == model.id)
            {
                m.status = 0;
            }
        }
        for(MessageModel m : allMessages){
            if(m.status==1){
                temp++;
            }
        }
        AppEnvironment.setBadgeCount(temp);
        MessageStore.saveMessages(allMessages);
        readMessage(model);
    }

    /**
     * 计算itemview的尺寸
     */
    private  void computeItemSize(){
        // Fits four covers across after 120 px of spacing: a 1080 px wide screen gives (1080 -
        // 120) / 4 = 240 px wide and 240 * 1.38 = 331.2 px high.
        itemWidth = (AppEnvironment.getScreenWidth(getActivity()) - 120) / (3 + 1.0f);
        itemHeight = itemWidth * 1.38f;
    }

    /**
     * 删除消息
     */
    private void deleteMessages(List<MessageModel> readMessageData) {
        // With an empty list no request is made, and the non-empty list below means the
        // trailing-comma trim always has a character to remove.
        if(readMessageData == null || readMessageData.size() ==0){
            return;
        }
        // The ids are joined with commas and the last comma cut off: ids 7 and 12 give "7,12," and
        // then "7,12".
        String ids = "";
        for(MessageModel model: readMessageData){
            long id = model.id;
            String sid = id + ",";
            ids += sid;
        }
        ids = ids.substring(0,ids.length() - 1);

        // Sends the delete as fire and forget: both callbacks are empty, so the local lists and
        // cache are not rolled back if the server refuses.
        RetrofitClient.getAltUcService()
                .syncDeleteMessageV2("uc/messageDelete","" + AppSettings.cachedToken,15,ids)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ApiObserver<BaseResponse<Result>>() {
                    @Override
                    protected void showError(String message) {
                    }
                    @Override
                    protected void handleData(BaseResponse<Result> response) {
                    }
                });
    }

    /**
     * 标为已读
     */
    private void readMessage(MessageModel messageModel) {
        // A null model is ignored; otherwise the request carries its single id as text.
        if (messageModel == null) {
            return;
        }
        RetrofitClient.getAltUcService()
                .syncReadMessageV2("uc/messageRead","" + AppSettings.cachedToken,15,"" + messageModel.id)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ApiObserver<BaseResponse<Result>>() {
                    @Override
                    protected void showError(String message) {
                    }
                    @Override
                    protected void handleData(BaseResponse<Result> response) {
                    }
                });
    }

    /**
     * 批量标为已读
     */
    private void readMessages(List<MessageModel> readMessageData) {
        if(readMessageData == null || readMessageData.size() ==0){
            return;
        }
        String ids = "";
        for(MessageModel model: readMessageData){
            long id = model.id;
            String sid = id + ",";
            ids += sid;
        }
        // The trim only runs on a non-empty string, though the guard above already ensures there
        // is at least one id.
        if(!TextUtils.isEmpty(ids)){
            ids = ids.substring(0,ids.length() - 1);
        }
        RetrofitClient.getAltUcService()
                .syncReadMessageV2("uc/messageRead","" + AppSettings.cachedToken,15, ids)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ApiObserver<BaseResponse<Result>>() {
                    @Override
                    protected void showError(String message) {
                    }
                    @Override
                    protected void handleData(BaseResponse<Result> response) {
                    }
                });
    }

    /**
     * 刷新时，标为已读
     */
    private void readUnreadMessages(List<MessageModel> allMessage) {
        // With no cached messages there is nothing to report, so the list is fetched straight
        // away.
        if(allMessage == null || allMessage.size() ==0){
            loadMessageList();
            return;
        }
        String ids = "";
        for(MessageModel model: allMessage){
            // Only cached messages with status 0, the ones the app counts as read, are gathered;
            // if there are none, the request still goes out with an empty id string.
            if(model.status == 0){
                long id = model.id;
                String sid = id + ",";
                ids += sid;
            }
        }
        if(!TextUtils.isEmpty(ids)){
            ids = ids.substring(0,ids.length() - 1);
        }
        // Replies come back on an io thread; each callback just starts loadMessageList, which
        // moves its own handling to the main thread.
        RetrofitClient.getAltUcService()
                .syncReadMessageV2("uc/messageRead","" + AppSettings.cachedToken,15, ids)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ApiObserver<BaseResponse<Result>>() {
                    @Override
                    protected void showError(String What) {
                        loadMessageList();
                    }
                    @Override
                    protected void handleData(BaseResponse<Result> response) {
                        loadMessageList();
                    }
                });
    }

    /**
     * 更新并返回未读状态
     */
    public boolean hasUnreadMessages() {
        // Only the shown type-1 messages are checked; unread messages of other types do not set
        // the flag.
        hasUnread = false;
        for(MessageModel model : recommendMessages){
            if(model.status == 1){
                hasUnread = true;
            }
        }
        return hasUnread;
    }

    /**
     * 编辑状态切换
     */
    public void toggleEditMode(TextView someTv) {
        // Entering edit mode with nothing shown is refused with a toast, but leaving edit mode is
        // always allowed.
        if(recommendMessages.size() == 0 && !editMode) {
            DzApplication.getSingleToast().show("没有消息");
            return;
        }
        editMode = !editMode;
        // The host's text view shows cancel while editing and the edit label otherwise.
        someTv.setText(getString(editMode ? R.string.btn_text_cancel : R.string.mydata_editor));
        editContainer.setVisibility(editMode ? View.VISIBLE : View.GONE);

        // Unticking select-all fires its listener, which also clears the selection and the isCheck
        // flags if the box was ticked.
        selectAllBox.setChecked(false);
        selectedMessages.clear();
        // Pull-to-refresh is turned off while editing so that a reload cannot replace the lists
        // during a selection.
        refreshLayout.setEnabled(!editMode);
        for(MessageModel m : recommendMessages){
            m.isCheck = false;
        }
        // Redraws every row so that the checkboxes and the click handlers follow the new editMode.
        refreshListState();
    }
    @Override
    protected void initViews() {
        View view = getView();
        recyclerView = view.findViewById(R.id.rv_message);
        contentContainer = view.findViewById(R.id.base_messgae_content_container);
        editContainer = view.findViewById(R.id.base_messgae_edit_container);
        selectAllBox = view.findViewById(R.id.cb_message_all);
        deleteView = view.findViewById(R.id.tv_message_delete);
        readView = view.findViewById(R.id.tv_message_read);
        refreshLayout = view.findViewById(R.id.message_swiperefresh);
        errorContainer = view.findViewById(R.id.base_messgae_error_container);
        takeView = view.findViewById(R.id.base_message_takeview);

        // With no arguments, the initial empty lists are kept and the view lookups above are all
        // that runs.
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        ArrayList<MessageModel> recommend = arguments.getParcelableArrayList("recommendmessage");
        ArrayList<MessageModel> all = arguments.getParcelableArrayList("allmessage");
        // The field references are replaced here, before lazyLoad builds the adapter, so the
        // adapter wraps the argument lists.
        recommendMessages = recommend;
        allMessages = all;
    }
    @Override
    public void onResume () {
        super.onResume();
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message_common;
    }
    @Override
    protected void lazyLoad() {
        // The first lazy load does the same work as a manual reload: it builds the adapter and
        // listeners, then shows the current lists.
        onReloadRequested();
    }
    @Override
    protected void onFragmentPause() {
        // Going to the background leaves edit mode and resets the host label, bar, select-all box
        // and selection, so resuming starts in normal mode.
        editMode = false;
        ((MessageActivity) getActivity()).someTv.setText(getString(R.string.mydata_editor));
        editContainer.setVisibility(View.GONE);
        selectAllBox.setChecked(false);
        selectedMessages.clear();
        adapter.notifyDataSetChanged();
    }
    @Override
    public void onFragmentResume() {
        // Resuming goes through onPageHidden, which turns pull-to-refresh back on after the
        // edit-mode lock.
        onPageHidden();
    }
    @Override
    public void onPageHidden() {
        super.onPageHidden();
        instanceInfo = AppSettings.loadInstanceInfo();
        refreshLayout.setEnabled(true);
    }
    @Override
    protected View getLoadingTargetView() {
        // No view is returned as the loading target, so the base class gets null here.
        return null;
    }

    @Override
    public void onReloadRequested() {
        // The order matters: refreshListState uses the adapter that setupRecyclerView creates, and
        // setupRecyclerView relies on the lists that initViews already set.
        super.onReloadRequested();
        instanceInfo = AppSettings.loadInstanceInfo();
        setupRecyclerView();
        setupListeners();
        refreshListState();
    }
}
