/*
 * Hosts the app's home screen: four fragments in a pager driven by a tab layout, plus the
 * permission, update, scan-result and unread-message badge handling around them. Most startup and
 * result work is handed to a MainPresenter built with this activity as its view. The MainView
 * methods here, such as initAppBar, showPermissionDialog, setMyTabBadgeView and processScanResult,
 * are the view side of that contract. The messages list, pendingIssue and the fragments array are
 * shared with the presenter by passing them into its calls. EventBus events, registered in
 * onCreate and dropped in onDestroy, open scanned issues and refresh the badge once the pager
 * adapter exists.
 */
package cn.com.teldadex.dz.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.application.ActivityStack;
import cn.com.teldadex.dz.application.DzApplication;
import cn.com.teldadex.dz.config.AppConstants;
import cn.com.teldadex.dz.config.AppEnvironment;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.model.MessageModel;
import cn.com.teldadex.dz.model.event.EventOpenIssue;
import cn.com.teldadex.dz.permission.PermissionManager;
import cn.com.teldadex.dz.presenter.api.ImageUrls;
import cn.com.teldadex.dz.presenter.business.UpdateManager;
import cn.com.teldadex.dz.presenter.impl.MainPresenter;
import cn.com.teldadex.dz.presenter.service.NetworkBroadCastReciver;
import cn.com.teldadex.dz.presenter.service.push.PushService;
import cn.com.teldadex.app.utils.LogUtils;
import cn.com.teldadex.app.utils.MessageStore;
import cn.com.teldadex.dz.view.adapter.HomeTabAdapter;
import cn.com.teldadex.dz.view.fragment.BookshelfFragment;
import cn.com.teldadex.dz.view.fragment.BookstoreFragment;
import cn.com.teldadex.dz.view.fragment.MineFragment;
import cn.com.teldadex.dz.view.fragment.PartyNewsFragment;
import cn.com.teldadex.dz.view.widget.ForbidScrollViewPager;
import cn.com.teldadex.dz.view.widget.LoadingDialog;
import cn.com.teldadex.dz.presenter.impl.MainContract.MainView;

import com.badoo.mobile.util.WeakHandler;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayout.Tab;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.devio.takephoto.model.InvocationInfo;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class MainActivity extends BaseActivity implements MainView {

    /**
     * Logs when a broadcast with action callback_receiver_action arrives, posting the log call
     * through mainHandler rather than running it directly in onReceive.
     */
    class CallbackReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent.getAction().equals("callback_receiver_action")) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.logError("callback_receiver_action receive...");
                    }
                });
            }
        }

    }

    /**
     * Request codes for results and permission requests; MESSAGE_RESULT has the value 2, which
     * MessageActivity sets as its result.
     */
    public static final int MESSAGE_RESULT = 2;
    public static final int CAMERA_REQUEST_CODE = 3;
    public static final int ACTION_SCAN = 4;
    public static final int UPDATE_REQUEST_CODE = 5;
    private static final String SCAN_ISSUE_KEY = "scanIssue";
    /**
     * Static, so the double-press window is shared by every MainActivity instance; it is set on
     * the first back press and cleared by a timer 2000 ms later.
     */
    private static Boolean backPressedOnce = false;
    private static final int WRITE_STORAGE_REQUEST_CODE = 1;
    public TabLayout mTabLayout;
    public ForbidScrollViewPager mViewPager;
    private int currentTab = 0; // 底部 Tab 当前的位置
    private HomeTabAdapter pagerAdapter;
    private BroadcastReceiver networkReceiver;
    private Fragment[] fragments;
    private WeakHandler mainHandler = new WeakHandler();
    private String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Packs an issue under SCAN_ISSUE_KEY, the same key handleIntentExtras reads into
     * pendingIssue, so a caller can start this activity with an issue to show.
     */
    public static Bundle buildBundle(IssueInfo info) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(SCAN_ISSUE_KEY, info);
        return bundle;
    }

    private LoadingDialog progressDialog;
    private String apiToken;
    private InvocationInfo takePhotoOption;
    private IssueInfo pendingIssue;
    /**
     * Unread messages; the same list is handed to the presenter in initView and refilled in place
     * by onNewMessageEvent.
     */
    List<MessageModel> messages = new ArrayList<MessageModel>();
    private AlertDialog alertDialog;
    private MainPresenter presenter = new MainPresenter(this);

    /**
     * A first back press shows a toast and opens a 2000 ms window; a second press inside that
     * window moves the whole task to the background rather than finishing the activity.
     */
    private void handleBackPress() {
        // 返回键退出程序
        if (!backPressedOnce) {
            backPressedOnce = true;
            DzApplication.getSingleToast().show("\u518d\u6309一次退出程序");
            // The Timer runs its task on its own thread, so backPressedOnce is reset off the main
            // thread; cancel ends that thread after its single run.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    backPressedOnce = false;
                    timer.cancel();
                }
            }, 2000);
        } else {

            moveTaskToBack(true);
        }
    }

    /**
     * Rebuilds every tab's custom view from the adapter, with the selected style only at position;
     * the custom view is cleared first so the adapter's new view replaces it. Example: position 1
     * gives tab 1 getTabView(1, true) and tabs 0, 2 and 3 getTabView(i, false).
     */
    private void updateTabViews(int position) {
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            final Tab tab = mTabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(null);
                if (i == position) {
                    tab.setCustomView(pagerAdapter.getTabView(i, true));
                } else {
                    tab.setCustomView(pagerAdapter.getTabView(i, false));
                }
            }

            View tabView = (View) tab.getCustomView().getParent();

            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

    }

    private void initViewPager() {
        String[] titles = AppConstants.TAB_TITLES;
        int[] iconTypeArrays = AppConstants.DRAWABLE_TAB_ICONS;

        // The fragment order fixes the tab order, and onNewMessageEvent relies on MineFragment
        // staying last.
        fragments = new Fragment[]{BookshelfFragment.newInstance(),
                BookstoreFragment.newInstance(), PartyNewsFragment.newInstance(), MineFragment.newInstance()};


        pagerAdapter = new HomeTabAdapter(getSupportFragmentManager(), this, fragments, titles, iconTypeArrays);

        mViewPager.setAdapter(pagerAdapter);
        // A limit equal to the page count keeps all four fragments alive instead of recreating
        // them when pages move out of range.
        mViewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        mViewPager.setSlide(false);
        // Links the tabs to the pager pages so selecting one moves the other; tab titles come from
        // the adapter.
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

    }

    /**
     * Opens the QR scanner for an ACTION_SCAN result when the camera is already granted; otherwise
     * asks for it with CAMERA_REQUEST_CODE, whose answer reaches the presenter through
     * onRequestPermissionsResult.
     */
    public void checkPermission() {
        // 相机权限检测
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // 检测摄像头权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
        } else {
            // 进入二维码扫描页面
            gotoClassForResult(MipcaCaptureV2Activity.class, ACTION_SCAN);
        }
    }

    @Override
    public void checkStoragePermission() {
        // 存储权限检测
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // When storage is already granted nothing happens; the outcome of a request is handled by
        // the presenter.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, storagePermissions, WRITE_STORAGE_REQUEST_CODE);
        }
    }

    @Override
    protected TransitionType getTransitionType() {
        return TransitionType.LEFT;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    protected View getTargetView() {
        return null;
    }

    @Override
    protected void initView() {
        mTabLayout = (TabLayout) findViewById(R.id.home_tabLayout);
        mViewPager = (ForbidScrollViewPager) findViewById(R.id.home_viewPager);

        // The presenter fills the shared messages list and starts the storage permission flow
        // here, before any tab is built.
        presenter.createCacheDirectories();
        presenter.onHomeResume(this, messages);
        presenter.requestStoragePermission(MainActivity.this,messages);
    }

    @Override
    public void goHome() {
        // Looks through the activity stack for an entry whose local class name is MainActivity;
        // only when none is found does it open a fresh MainActivity and finish this one, so an
        // existing home screen is not duplicated.
        AbstractCollection<Activity> activities = ActivityStack.getInstance().getActivities();
        boolean isHave= false;
        if(activities!=null){
            for (Activity activity :activities) {
                if(activity.getLocalClassName().equals("MainActivity")){
                    isHave = true;
                }
            }
        }

        if(!isHave){
            gotoClass(MainActivity.class);
            finish();
        }

    }

    @Override
    protected boolean isLightStatusBar() {
        return true;
    }

    @Override
    protected boolean isLoginRequired() {
        return true;
    }

    @Override
    public void initTrialIcon() {
    }

    @Override
    protected void handleIntentExtras(Bundle extras) {
        // Null extras leave pendingIssue as it was; extras without the key set it to null.
        if (extras != null) {
            pendingIssue = extras.getParcelable(SCAN_ISSUE_KEY);
        }
    }

    @Override
    public void initAppBar() {
        // Builds the pager and tabs, styles tab 0, then hooks selection so each tab change
        // restyles all tabs and moves the pager.
        initTrialIcon();
        initViewPager();
        // 初始化导航栏信息
        updateTabViews(0);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                currentTab = tab.getPosition();
                updateTabViews(tab.getPosition());
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(Tab tab) {
            }

            @Override
            public void onTabReselected(Tab tab) {
            }
        });

        // The listener is already attached, so moving the linked pager to page 1 selects tab 1 and
        // restyles it; the screen therefore opens on the second fragment, BookstoreFragment.
        currentTab = 1;
        mViewPager.setCurrentItem(currentTab);
    }

    @Override
    public void jumpToSettings(String action, int requestCode) {
        // Opens a settings screen for this app: the package URI targets this app's own package,
        // and the result comes back through onActivityResult with requestCode.
        Intent settings = new Intent();
        settings.setAction(action);
        settings.setData(Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(settings, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, including ACTION_SCAN and returns from settings, goes to the presenter
        // together with the permission dialog, the fragments and pendingIssue.
        presenter.onActivityResult(requestCode, resultCode, data, alertDialog, this, fragments, pendingIssue);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyStatusBarStyle();
        super.onCreate(savedInstanceState);
        PermissionManager.getInstance().checkPermissions(this);
        // The guard is needed because EventBus throws if the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        LogUtils.logError("tymy  MainActivity onCreate");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the network receiver registration (nothing happens if no receiver was created)
        // and the EventBus registration made in onCreate.
        registerNetworkReceiver(false);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to handleBackPress; false is returned for every key and super is not
        // called.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
        }
        return false;
    }

    /**
     * Sticky, so an EventOpenIssue posted before this activity registered is still delivered on
     * registration; an event without issueInfo is ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventOpenIssue event) {
        if (event.issueInfo != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(SCAN_ISSUE_KEY, event.issueInfo);
            gotoClass(ScanResultActivity.class, bundle);
        }

    }


    /**
     * Collects messages with status 1 into the shared list, stores their count and the new-message
     * flag, and shows or hides the tab badge. Example: five loaded messages with two at status 1
     * set the badge count to 2 and call setMyTabBadgeView(1). Events arriving before the pager
     * adapter exists are dropped, since the badge view belongs to the adapter.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onNewMessageEvent(MessageStore.NewMessageEvent e) {
        if (pagerAdapter == null) return;
        messages.clear();
        List<MessageModel> allMessages = MessageStore.loadMessages();
        if (allMessages == null || allMessages.size() == 0) {
            AppEnvironment.setBadgeCount(0);
            setMyTabBadgeView(0);
            return;
        }else{
            for(MessageModel newmessage :allMessages){
                if(newmessage.status==1){
                    messages.add(newmessage);
                }
            }
            if(messages.size()>0){
                AppEnvironment.setBadgeCount(messages.size());
                AppSettings.setNewMessageFlag(true);
                setMyTabBadgeView(1);
                // Relies on MineFragment being the last fragment built in initViewPager; the cast
                // fails if that order changes.
                MineFragment mineFragment = (MineFragment) fragments[fragments.length - 1];
                mineFragment.onPageHidden();
            }else{
                AppEnvironment.setBadgeCount(0);
                setMyTabBadgeView(0);
            }

        }
    }

    @Override
    public void showPermissionDialog(String title, final String message) {
        // A null or empty title shows nothing. Each button branches on the exact message text, so
        // callers must pass one of the strings checked below; the dialog cannot be cancelled, so
        // the user has to press a button.
        if (title == null || title.length() == 0) {
            return;
        }
        alertDialog = null;
        alertDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Empty message: asks for storage again if it is still not granted.
                        if (message.equals("")) {
                            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_STORAGE_REQUEST_CODE);
                            }
                        } else if ((message.equals("请在-应用设置-权限-中允许"))) {
                            // Sends the user to this app's details settings with request code 1.
                            jumpToSettings(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, 1);
                        } else if (message.equals("请在-应用设置-应用-未知来源-中允许")) {
                            dialog.dismiss();
                            // The unknown-sources message comes from updateCheckIsAndroidO; it
                            // requests the install permission with UPDATE_REQUEST_CODE.
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, UPDATE_REQUEST_CODE);
                        }


                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling the install prompt only closes the dialog; cancelling any
                        // other prompt finishes the activity and kills the app process.
                        if (message.equals("请在-应用设置-应用-未知来源-中允许")) {
                            dialog.dismiss();
                        } else {
                            finish();
                            Process.killProcess(Process.myPid());
                        }

                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(className);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        presenter.onRequestPermissionsResult(requestCode, permissions, grantResults, takePhotoOption, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(className);
        MobclickAgent.onResume(this);
        LogUtils.logInfo("onResume.....");
        // pagerAdapter is null only before the main view is built, so initMainView runs on the
        // first resume and not on later ones.
        if (pagerAdapter == null) presenter.initMainView();
        //获取公众号头像信息
        apiToken = ImageUrls.getLogoUrl(AppSettings.getInstanceName());
        presenter.loadLogo(apiToken);
        // 检查未完成登录过程
        if (AppSettings.loadInstanceInfo() == null) {
            gotoClass(LoginActivity.class);
        }
    }

    @Override
    public void processScanResult() {
        if (pendingIssue != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(SCAN_ISSUE_KEY, pendingIssue);
            gotoClass(ScanResultActivity.class, bundle);
        }
        IssueInfo issueInfo = AppConstants.CURRENT_ISSUE;
        if (issueInfo != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(SCAN_ISSUE_KEY, issueInfo);
            bundle.putString("resourceName",issueInfo.getResourceName());
            gotoClass(ScanResultActivity.class, bundle);
            AppConstants.CURRENT_ISSUE = null;
        }
    }

    @Override
    public void registerNetworkReceiver(boolean register) {
        // Listens for Wi-Fi state, network state and connectivity broadcasts; passing false
        // unregisters the receiver most recently created.
        if (register) {
            networkReceiver = new NetworkBroadCastReciver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkReceiver, filter);
        } else {
            if (networkReceiver != null) {
                unregisterReceiver(networkReceiver);
            }
        }

    }

    @Override
    public void restoreDb() {
        com.lzy.okserver.OkDownload.o(com.lzy.okgo.db.DownloadManager.getInstance().M());
    }

    @Override
    public void setMyTabBadgeView(final int count) {
        // Positive counts set the badge colour and number; zero or a negative count hides the
        // badge view. onNewMessageEvent passes 1 here, not the message count.
        if (count > 0) {
            pagerAdapter.badgeView.setTextColor(Color.parseColor("#d3321b"));
            pagerAdapter.badgeView.setBadgeCount(count);
        } else {
            pagerAdapter.badgeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLogo(final File logo) {
        // The work is posted to the UI thread; a null file does nothing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(logo == null){
                    return;
                }

                BitmapFactory.decodeFile(logo.getAbsolutePath());
            }
        });
    }


    @Override
    public void showProgressDialog(boolean show) {
        // Created on first use and reused for every later show or dismiss.
        if (progressDialog == null) {
            progressDialog = LoadingDialog.create(this, LoadingDialog.LoadingStyle.CIRCLE);
            progressDialog.setMessage("加载资源中...");
        }

        if (show) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showScanFail(String msg) {

        // Null or empty text falls back to a default failure message.
        if (TextUtils.isEmpty(msg)) {
            msg = "扫描二维码失败！";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_scan_fail, null);
        Button dialogConfirm = (Button) view.findViewById(R.id.btn_dialog_confirm);
        ImageView dialogClose = (ImageView) view.findViewById(R.id.iv_dialog_close);
        TextView msgText = (TextView) view.findViewById(R.id.tv_qr_scan_msg);
        msgText.setText(msg);
        builder.setView(view);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        dialogClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialogConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        // A transparent window background means only the inflated layout is drawn, without the
        // default dialog frame behind it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    @Override
    public void startPushService() {
        Intent intent = new Intent(this, PushService.class);
        startService(intent);
    }

    @Override
    public void updateCheckIsAndroidO() {
        // From Android O, installing an update needs the unknown-sources permission; without it
        // the dialog asks for it, and its buttons recognise this exact message. Older versions
        // check for updates directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (getPackageManager().canRequestPackageInstalls()) {
                UpdateManager.getInstance().checkUpdate(MainActivity.this, true);
            } else {
                showPermissionDialog("应用升级权限申请", "请在-应用设置-应用-未知来源-中允许");
            }

        } else {
            UpdateManager.getInstance().checkUpdate(MainActivity.this, true);
        }
    }


}
