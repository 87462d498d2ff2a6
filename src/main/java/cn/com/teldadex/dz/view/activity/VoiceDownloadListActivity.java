/*
 * Lists the items in the voice service's playlist that have no download record yet, lets the user
 * tick them, and queues the ticked items for download. The selectedVoices list is shared: adapter
 * checkboxes add and remove entries, and both the download button and the non-wifi confirm dialog
 * pass it to downloadVoices. A download tap checks, in order, for an empty selection, no network,
 * and a missing download right. On mobile data it asks for confirmation before downloading, and on
 * wifi it downloads at once. downloadVoices runs the manager call on an IO thread behind a loading
 * dialog and reports the result with a toast.
 */
package cn.com.teldadex.dz.view.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.application.DzApplication;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.BookanVoiceModel;
import cn.com.teldadex.dz.model.db.DBScanRecord;
import cn.com.teldadex.dz.presenter.business.BookanDownloadManager;
import cn.com.teldadex.dz.presenter.service.voice.VoiceServiceHolder;
import cn.com.teldadex.app.utils.DateUtils;
import cn.com.teldadex.app.utils.StringUtils;
import cn.com.teldadex.app.utils.LogUtils;
import cn.com.teldadex.dz.view.widget.NoticeDialog;
import cn.com.teldadex.dz.view.widget.LoadingDialog;

import io.reactivex.functions.Consumer;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import cn.com.teldadex.dz.utils.network.NetworkUtils;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

public class VoiceDownloadListActivity extends BaseActivity{

    Toolbar toolbar;
    //标题
    TextView titleView ;

    RecyclerView listView;

    TextView downloadButton;

    /**
     * Holds the items in tap order; matching uses contains and remove, so BookanVoiceModel
     * equality decides which entries count as the same.
     */
    private List<BookanVoiceModel> selectedVoices = new ArrayList<>();
    private DownloadAdapter adapter;

    /**
     * Created lazily on the first showLoading call and reused afterwards.
     */
    private LoadingDialog loadingDialog = null;


    @Override
    protected boolean isLoginRequired() {
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_voice_download_list;
    }

    @Override
    protected TransitionType getTransitionType() {
        return TransitionType.LEFT;
    }

    @Override
    protected View getTargetView() {
        return null;
    }

    @Override
    protected void handleIntentExtras(Bundle intentExtras) {}

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.common_toolbar);
        titleView = (TextView) findViewById(R.id.toolbarTitleTv);
        listView = (RecyclerView) findViewById(R.id.rv_voice_list);
        downloadButton = (TextView) findViewById(R.id.tv_voice_download);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        titleView.setVisibility(View.GONE);

        // If the playlist is null or empty, no adapter or button listener is set, so the download
        // button does nothing.
        List<BookanVoiceModel> voices = VoiceServiceHolder.getService().playlist;
        if (voices != null && voices.size() > 0) {
            // The playlist is copied so removing rows here leaves the service's list untouched.
            List<BookanVoiceModel> newVoices = new ArrayList<>();
            newVoices.addAll(voices);
            Iterator<BookanVoiceModel> it = newVoices.iterator();
            while (it.hasNext()){
                BookanVoiceModel model = it.next();
                String tag = AppSettings.buildVoiceTagKey(model);
                // Drops entries that already have a record under their tag; for example, a
                // playlist of 5 with 2 recorded leaves 3 rows.
                if (com.lzy.okgo.db.DownloadManager.getInstance().get(tag) != null){
                    it.remove();
                }
            }

            listView.setLayoutManager(new LinearLayoutManager(this));
            DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
            divider.setDrawable(getResources().getDrawable(R.drawable.divider));
            listView.addItemDecoration(divider);
            adapter = new DownloadAdapter(this, newVoices);
            listView.setAdapter(adapter);

            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedVoices == null || selectedVoices.size() <= 0){
                        DzApplication.getSingleToast().show("请选择要下载的节目");
                        return;
                    }
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        DzApplication.getSingleToast().show(context.getResources().getString(R.string.net_error));
                        return;
                    }
                    // Blocked when the download right is zero or below and the first selected
                    // item's issue is not in the scan records; only that first item is checked.
                    if (AppSettings.getDownloadRight() <= 0 && !DBScanRecord.getInstance().isScanREcordContext(selectedVoices.get(0).getIssueInfo())) {

                        new NoticeDialog(VoiceDownloadListActivity.this,
                                String.format(getString(R.string.right_download), AppSettings.getOrgName()
                                        , AppSettings.getContactMan())).show();
                        return;
                    }
                    // On mobile data the confirmation dialog decides, and its confirm button calls
                    // downloadVoices with the same list.
                    if (!NetworkUtils.isWifiConnected(VoiceDownloadListActivity.this.context)) {//不是wifi弹窗
                        showNonWifiDialog(context);
                    }else{
                        downloadVoices(selectedVoices);
                    }
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen, and the event is still passed on to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows or hides one shared dialog; a first call with false creates it and then dismisses it.
     */
    public void showLoading(boolean show) {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this, LoadingDialog.LoadingStyle.CIRCLE);
            loadingDialog.setMessage(getString(R.string.loading));
        }
        if (show) {
            loadingDialog.show();
        }else{
            loadingDialog.dismiss();
        }
    }

    /**
     * Builds the same tag key used by the filter in initView, and returns true when the OkDownload
     * lookup chain yields an object for that tag.
     */
    private boolean isDownloaded(BookanVoiceModel bookanVoiceModel){
        String fileTag = AppSettings.buildVoiceTagKey(bookanVoiceModel);
        return com.lzy.okserver.OkDownload.c().d(fileTag) != null;

    }

    private void showNonWifiDialog(Context context){
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = View.inflate(context, R.layout.dialog_defineself, null);
        TextView content = (TextView) view.findViewById(R.id.tv_dialog_content);
        content.setText("非wifi下是否现在下载?");
        builder.setView(view);
        // Not cancelable, so only the confirm, cancel and close views dismiss it.
        builder.setCancelable(false);

        final AlertDialog dialog = builder.create();

        view.findViewById(R.id.btn_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadVoices(selectedVoices);
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.btn_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.iv_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The default window background is made transparent so only the custom layout is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }


    private void downloadVoices(final List<BookanVoiceModel> models){
        // A single dummy item moves the manager call off the main thread: doOnNext runs on the IO
        // scheduler, and results come back on the main thread. Because doOnSubscribe sits below
        // subscribeOn, showLoading(true) runs on the subscribing thread, which is the click
        // handler's main thread.
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .doOnNext(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        BookanDownloadManager.getInstance().downloadVoices(models);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading(true);
                    }
                })
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                    @Override
                    public void onNext(String value) {
                    }
                    @Override
                    public void onError(Throwable e) {
                        // An exception thrown by the manager call inside doOnNext ends up here;
                        // the loading dialog is hidden on both the error and completion paths.
                        showLoading(false);
                        LogUtils.logInfo("audio_bk download error: " + e);
                        DzApplication.getSingleToast().show("下载失败，请稍后重试");
                    }
                    @Override
                    public void onComplete() {
                        // Completion means only that the manager call returned, not that the files
                        // have finished downloading.
                        showLoading(false);
                        LogUtils.logInfo("audio_bk prepared...");
                        DzApplication.getSingleToast().show("下载中，请到“书架”-“我的下载”中查看");
                    }
                });
    }


    /**
     * Binds the filtered playlist and reads and writes the outer selectedVoices directly.
     */
    private class DownloadAdapter extends SuperAdapter<BookanVoiceModel>{

        public DownloadAdapter(Context context, List<BookanVoiceModel> items) {
            super(context, items, R.layout.item_bookan_voice_download_list);
        }

        @Override
        public void onBind(SuperViewHolder holder, int viewType, int layoutPosition, final BookanVoiceModel item) {
            TextView title = (TextView) holder.findView(R.id.tv_download_voice_title);
            TextView time = (TextView) holder.findView(R.id.tv_download_voice_time);
            TextView length = (TextView) holder.findView(R.id.tv_download_voice_lenght);
            TextView from = (TextView) holder.findView(R.id.tv_download_voice_from);

            title.setText(Html.fromHtml(item.getName()));
            // The online value is multiplied by 1000 to turn seconds into milliseconds; 90 becomes
            // 90000.
            time.setText(DateUtils.formatTimestamp(item.getOnline() * 1000L));
            length.setText("时长"+ StringUtils.formatDuration(item.getDuration()));
            from.setText("["+item.getIssueInfo().getResourceName()+"]");

            CheckBox checkBox = (CheckBox) holder.findView(R.id.cb_voice_download);
            // Views are recycled, so the check state is rebuilt from selectedVoices on every bind.
            if (selectedVoices.contains(item)){
                checkBox.setChecked(true);
            }else {
                checkBox.setChecked(false);
            }

            // Downloaded items are forced to checked and disabled, overriding the selection; other
            // rows are re-enabled because a recycled view may still be disabled.
            if (isDownloaded(item)){
                checkBox.setChecked(true);
                checkBox.setEnabled(false);
            }
            else {
                checkBox.setEnabled(true);
            }

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adds the item when it is absent and removes it otherwise, so each tap
                    // toggles membership.
                    if (!selectedVoices.contains(item)) {
                        selectedVoices.add(item);
                    }else if (selectedVoices.contains(item)){
                        selectedVoices.remove(item);
                    }
                    // Rebinds every row so all checkbox states are redrawn from selectedVoices.
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }
}
