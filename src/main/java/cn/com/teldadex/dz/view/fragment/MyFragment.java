/*
 * Drives the account ("mine") page: a header whose content depends on UserSession.loginStatus,
 * plus setting rows for cache cleanup, version check, reader mode, QR code, feedback, about and
 * logout. onLazyLoad/onRefresh and onVisible/onResumeRefresh all end by calling refreshUserView,
 * then refreshLoginState, then starting CacheSizeTask on a new thread. The cleanup and size tasks
 * run on plain worker threads and report back only through cacheHandler messages, which update
 * mTvCache and dismiss the shared cacheProgressDialog. Logout wipes session, preferences and
 * files, then reloadInstance restarts into MainActivity or LoginActivity. Upgrading loops through
 * lazyLoad, the install-permission request, the system settings screen and onActivityResult until
 * installs are allowed or the user cancels.
 */
package cn.com.teldadex.dz.view.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.PermissionChecker;
import androidx.appcompat.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.common.ScreenUtils;
import cn.com.teldadex.dz.common.UserSession;
import cn.com.teldadex.dz.model.BaseResponse;
import cn.com.teldadex.dz.model.InstanceInfo;
import cn.com.teldadex.dz.model.MessageModel;
import cn.com.teldadex.dz.model.Result;
import cn.com.teldadex.dz.model.UpgradeInfoWrapper;
import cn.com.teldadex.dz.model.event.EventHeadImg;
import cn.com.teldadex.dz.presenter.api.ApiClient;
import cn.com.teldadex.dz.presenter.api.ApiSubscriber;
import cn.com.teldadex.dz.presenter.manager.DownloadManager;
import cn.com.teldadex.dz.presenter.business.FileCleaner;
import cn.com.teldadex.dz.presenter.manager.UpgradeCallback;
import cn.com.teldadex.dz.presenter.manager.UpgradeManager;
import cn.com.teldadex.dz.presenter.service.AudioServiceHolder;
import cn.com.teldadex.dz.presenter.service.LockService;
import cn.com.teldadex.dz.presenter.service.voice.VoiceServiceHolder;
import cn.com.teldadex.dz.utils.CacheManager;
import cn.com.teldadex.dz.utils.FileUtils;
import cn.com.teldadex.dz.utils.JsonUtils;
import cn.com.teldadex.dz.utils.MessageCache;
import cn.com.teldadex.dz.utils.PreferenceUtils;
import cn.com.teldadex.dz.utils.StringUtils;
import cn.com.teldadex.dz.utils.TrackUtils;
import cn.com.teldadex.dz.view.activity.AboutActivity;
import cn.com.teldadex.dz.view.activity.BindPhoneActivity;
import cn.com.teldadex.dz.view.activity.LoginActivity;
import cn.com.teldadex.dz.view.activity.MainActivity;
import cn.com.teldadex.dz.view.activity.MessageActivity;
import cn.com.teldadex.dz.view.activity.MyDataActivity;
import cn.com.teldadex.dz.view.activity.SuggestActivity;
import cn.com.teldadex.dz.view.base.BaseFragment;
import cn.com.teldadex.dz.view.image.ImageLoader;
import cn.com.teldadex.dz.view.widget.LoadingDialog;
import cn.com.teldadex.dz.view.widget.LoadingDialog.LoadingStyle;
import cn.com.teldadex.dz.view.widget.ToastUtils;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment host for the page; view fields are injected by ButterKnife from R.layout.fragment_my,
 * so they are only usable after the base class binds the layout.
 */
public class MyFragment extends BaseFragment {

    /**
     * Message codes for cacheHandler; they must stay distinct because handleMessage switches on
     * them.
     */
    private static final int MSG_CLEAR_CACHE_DONE = 1;
    private static final int MSG_CACHE_SIZE_DONE = 2;
    private static final int MSG_CLEAR_DOWNLOAD_DONE = 3;
    /**
     * One request code is shared by requestPermissions and startActivityForResult, so both result
     * callbacks filter on this same value.
     */
    public static final int INSTALL_PERMISSION_REQUEST = 20;
    @BindView(R.id.menubarlayout)
    RelativeLayout menubarlayout;
    @BindView(R.id.setting_version_tick)
    TextView versionTv;
    @BindView(R.id.myself_readerland_switch)
    ImageView mIvSwitchReadMode;
    @BindView(R.id.setting_clear_tick)
    TextView mTvCache;
    @BindView(R.id.myprofileIv)
    TextView myprofileIv;
    @BindView(R.id.orgSwitchIv)
    LinearLayout orgSwitchIv;
    @BindView(R.id.orgTv)
    TextView orgTv;
    /**
     * Holds the install-permission explanation dialog; it is assigned only in lazyLoad.
     */
    private AlertDialog upgradeDialog;
    @BindView(R.id.headImgIv)
    public ImageView headImgIv;

    @BindView(R.id.messageIv)
    ImageView messageIv;
    @BindView(R.id.phoneNumTv)
    TextView phoneNumTv;
    @BindView(R.id.accountbarlayout)
    LinearLayout accountbarlayout;
    @BindView(R.id.loginTv)
    TextView loginTv;
    @BindView(R.id.seprateLoginView)
    View seprateLoginView;
    @BindView(R.id.appbarlayout)
    FrameLayout appbarlayout;
    @BindView(R.id.accountbar_top)
    FrameLayout accountbar_top;
    /**
     * A fresh dialog instance is created on every tap of the organisation switch.
     */
    OrgSwitchDialogFragment orgSwitchDialog;
    /**
     * Scratch flag used only inside onResumeRefresh; it is reset to false at the end of each scan
     * so the next scan starts clear.
     */
    private boolean hasUnreadMessage;

    public static MyFragment newInstance() {
        MyFragment myFragment = new MyFragment();
        return myFragment;
    }

    @Override
    protected void initViews() {
        appbarlayout.setBackgroundResource(R.drawable.dj_mine_top_bg);
        // Top padding equals the status bar height, so the header background is drawn under the
        // status bar while its content sits below it.
        appbarlayout.setPadding(0, MainActivity.getStatusBarHeight(getActivity()), 0, 0);
        menubarlayout.setVisibility(View.GONE);
        accountbarlayout.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams appbarlp = (LinearLayout.LayoutParams) appbarlayout.getLayoutParams();
        appbarlp.height = (int) getResources().getDimension(R.dimen.dp_210);
        appbarlayout.setLayoutParams(appbarlp);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) accountbar_top.getLayoutParams();
        int topmarg = (int) getResources().getDimension(R.dimen.dp_16);
        int bottommarg = (int) getResources().getDimension(R.dimen.dp_33);
        // Left margin gets dp_16, and the top margin is dp_33 minus the status bar height to
        // offset the padding added above; e.g. if dp_33 resolves to 99 px and the status bar is 72
        // px, the margin is 27 px and the account bar still starts 99 px from the header top.
        layoutParams.setMargins(topmarg, bottommarg - MainActivity.getStatusBarHeight(getActivity()), 0, 0);
        accountbar_top.setLayoutParams(layoutParams);
    }

    @OnClick({R.id.exitAppTv})
    void handleLogout() {
        // The tracking event is sent before logout clears the session state.
        TrackUtils.trackLogout();
        logout();
    }

    @OnClick({R.id.orgSwitchIv})
    void resetOrg() {
        orgSwitchDialog = OrgSwitchDialogFragment.newInstance("MainActivity");
        orgSwitchDialog.setCancelable(false);
        // The dialog is only shown while the fragment is resumed; showing a DialogFragment after
        // the state is saved can throw IllegalStateException, so a tap while paused does nothing
        // visible.
        if (resumed) {
            orgSwitchDialog.show(getChildFragmentManager(), "orgswitchfragment");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my;
    }

    /**
     * Set true in onResume and false in onPause; read only by resetOrg.
     */
    private boolean resumed;

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Page start here is paired with the page end in onPause; className comes from
        // BaseFragment.
        MobclickAgent.onPageStart(className);
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        MobclickAgent.onPageEnd(className);
        // The logout progress dialog is dismissed and dropped on pause, so showLogoutProgress
        // builds a new one next time.
        if (logoutDialog != null) {
            logoutDialog.dismiss();
            logoutDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cacheProgressDialog != null) {
            cacheProgressDialog.dismiss();
            cacheProgressDialog = null;
        }
        // Pairs with the register call in onCreate so the default bus keeps no reference to a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    @OnClick(R.id.aboutlayout)
    void onAbout() {
        openActivity(AboutActivity.class);
    }

    @OnClick(R.id.zfeedbackllayout)
    void onFeedback() {
        openActivity(SuggestActivity.class);
    }

    @OnClick(R.id.versionlayout)
    void onCheckVersion() {
        // The request runs on the io scheduler and results arrive on the main thread. A null
        // response, data or upgrade info, and any failure, all show the same "cannot detect server
        // version" toast. Otherwise the server version code is compared with the local one: server
        // 42 against local 41 opens the upgrade dialog, while 41 against 41 shows "already
        // latest".
        ApiClient.getService().getUpgradeInfo("Organization.upgradeInfo", UserSession.getUpgradeParams(ScreenUtils.appContext).toString()).subscribeOn(rx.schedulers.Schedulers.io()).unsubscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ApiSubscriber<BaseResponse<UpgradeInfoWrapper>>() {
            @Override
            protected void onSuccess(BaseResponse<UpgradeInfoWrapper> result) {
                if (null == result || null == result.data || null == result.data.getUpgradeInfo()) {
                    ToastUtils.makeText(getActivity(), "未能检测到服务器版本号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (result.data.getUpgradeInfo().getVersion() > ScreenUtils.getVersionCode()) {
                    UpgradeManager.getInstance().showUpgradeDialog(getActivity(), true, new UpgradeCallback() {
                        @Override
                        public void onConfirm() {
                            // Confirming the upgrade dialog routes through lazyLoad, which checks
                            // the install permission before starting the download.
                            lazyLoad();
                        }
                    });
                } else {
                    ToastUtils.makeText(getActivity(), "当前已是最新版本", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onFailure(String message) {
                ToastUtils.makeText(getActivity(), "未能检测到服务器版本号", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @OnClick(R.id.clearCacheLayout)
    void onClearCache() {
        // cacheSize is written by CacheSizeTask and reset to 0 after a clear, so a zero value
        // (empty, not yet measured, or just cleared) shows a snackbar instead of the confirm
        // dialog.
        if (cacheSize > 0) {
            showClearCacheDialog(getActivity());
        } else {
            showSnackbar(getString(R.string.clear_cache_null));
        }
        // The size is tracked in both branches, including when it is 0.
        TrackUtils.trackClearCache(cacheSize + "");
    }
    @OnLongClick(R.id.downloadCacheLayout)
    boolean showClearDownloadDialog() {
        Dialog dialog = new ClearDownloadDialog(getActivity());
        // The no-title feature must be requested before content is set; the dialog's onCreate,
        // which sets the content, only runs inside show(), so the order here works.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
        return true;
    }

    @OnClick(R.id.myQRcodelayout)
    void showQrCodePopupwindow() {
        View popupwindow = View.inflate(getActivity(), R.layout.popupwindow_facetoface, null);
        View close = popupwindow.findViewById(R.id.my_qrcode_close);
        final PopupWindow popupWindow = new PopupWindow(popupwindow);
        popupWindow.setContentView(popupwindow);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // The activity window is dimmed to 30% alpha while the popup is up; the dismiss listener
        // below restores it to 1.
        lp.alpha = 0.3f;
        getActivity().getWindow().setAttributes(lp);
        popupWindow.setFocusable(true);
        // Anchored on rootView from BaseFragment and centred, filling the screen because width and
        // height are MATCH_PARENT.
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Every dismissal, from the close view or otherwise, runs this listener, so the dimming
        // cannot outlive the popup.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        TrackUtils.trackQrCode();
    }

    @OnClick(R.id.readerlandlayout)
    void onReaderLand() {

        // Flips the in-memory flag, updates the switch icon, then persists it; refreshLoginState
        // reads the persisted value back, keeping the icon and the field in step.
        readModeOn = !readModeOn;
        if (readModeOn) {
            mIvSwitchReadMode.setImageResource(R.drawable.btn_switch_open);

        } else {
            mIvSwitchReadMode.setImageResource(R.drawable.btn_switch_close);
        }
        UserSession.setReaderMode(readModeOn);
        TrackUtils.trackReaderMode(readModeOn ? 1 : 0);
    }


    /**
     * On Android O and later, installing the downloaded package needs the unknown-sources
     * permission: if it is granted the upgrade starts at once, otherwise a non-cancelable dialog
     * explains and offers to request it. Below O the upgrade starts directly.
     */
    private void lazyLoad() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (getActivity().getPackageManager().canRequestPackageInstalls()) {
                UpgradeManager.getInstance().startUpgrade(getActivity(), false);
            } else {

                upgradeDialog = new AlertDialog.Builder(getActivity()).setTitle("应用升级权限申请").setMessage("请在-应用设置-应用-未知来源-中允许").setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();

                        // The answer arrives in onRequestPermissionsResult under
                        // INSTALL_PERMISSION_REQUEST.
                        requestPermissions(new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, INSTALL_PERMISSION_REQUEST);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).setCancelable(false).show();

            }
        } else {
            UpgradeManager.getInstance().startUpgrade(getActivity(), false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == INSTALL_PERMISSION_REQUEST) {

            // grantResults can be empty when the request is interrupted, so the length is checked
            // before reading the first entry.
            if (grantResults.length > 0 && grantResults[0] == PermissionChecker.PERMISSION_GRANTED) {
                UpgradeManager.getInstance().startUpgrade(getActivity(), false);
            } else {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                // A "package:" URI makes the settings screen open on this app's own entry rather
                // than the full list.
                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, INSTALL_PERMISSION_REQUEST);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INSTALL_PERMISSION_REQUEST) {
            lazyLoad();
        }
    }

    /**
     * Last formatted size shown in mTvCache; the clear-success toast formats it, so the toast
     * reports the size measured before clearing.
     */
    private String cacheSizeText = null;
    /**
     * Raw total from CacheSizeTask, written on a worker thread and read on the main thread by
     * onClearCache.
     */
    private double cacheSize = 0d;
    /**
     * 清缓存进度条
     */
    private LoadingDialog cacheProgressDialog = null;

    /**
     * 清缓存
     */
    private void clearCache() {
        // Created once and reused by both clearCache and clearDownloadCache; it is dismissed by
        // cacheHandler when any task reports done.
        if (cacheProgressDialog == null) {
            cacheProgressDialog = LoadingDialog.create(getActivity(), LoadingStyle.CIRCLE).setMessage(getString(R.string.loading));
        }
        // The message is set on every call because the shared dialog may still carry the
        // download-clearing text.
        cacheProgressDialog.setMessage(getResources().getString(
                R.string.settings_clearing_cache));
        cacheProgressDialog.show();
        // Deletion runs on a new plain thread so the main thread is not blocked; completion
        // arrives as MSG_CLEAR_CACHE_DONE.
        Thread thread = new Thread(new ClearCacheTask());
        thread.start();
    }
    private void clearDownloadCache() {
        if (cacheProgressDialog == null) {
            cacheProgressDialog = LoadingDialog.create(getActivity(), LoadingStyle.CIRCLE).setMessage(getString(R.string.loading));
        }
        cacheProgressDialog.setMessage("正在清除下载数据，请稍后...");
        cacheProgressDialog.show();
        // Completion arrives as MSG_CLEAR_DOWNLOAD_DONE, which only dismisses the progress dialog
        // and leaves cacheSize and the size label as they were.
        Thread thread = new Thread(new ClearAllTask());
        thread.start();
    }
    /**
     * 清缓存Runnable
     */
    private class ClearCacheTask implements Runnable {

        @Override
        public void run() {
            // Runs on a worker thread and touches no views. It removes the current user's ad
            // directory and ad.json, empties cache/data, drops small images and the file folder,
            // then signals the handler.
            FileUtils.deleteFile(ScreenUtils.getStorageRoot() + "/.bookandz/ad" + File.separator + UserSession.getAdDirName());
            FileUtils.deleteFile(ScreenUtils.appContext.getFilesDir().getPath() + File.separator + "ad.json");

            // 清空缓存目录
            FileCleaner.deleteFolder(ScreenUtils.appContext.getCacheDir().getPath()
                    + File.separator + "data", true);

            File file = new File(ScreenUtils.getStorageRoot() + "/.bookandz/image");
            // listFiles returns null when the directory is missing or unreadable, which the check
            // below skips.
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.exists() && f.isFile()) {
                        // Only direct child files under 200 * 1000 = 200,000 bytes are deleted: a
                        // 150,000-byte image goes, a 250,000-byte one stays, and subdirectories
                        // are not entered.
                        if (f.length() < 200 * 1000) {
                            f.delete();
                        }
                    }
                }
            }

            FileCleaner.deleteFolder(ScreenUtils.getStorageRoot() + "/.bookandz/file", true);

            // Sent only after every deletion above has returned, so the handler can safely report
            // the clear as finished.
            cacheHandler.sendEmptyMessage(MSG_CLEAR_CACHE_DONE);
        }

    }
    private class ClearAllTask implements Runnable {

        @Override
        public void run() {
            // Wider than ClearCacheTask: it targets the whole ad, image, paper and file folders,
            // cache/data and the app's entire files directory, which holds ad.json as well.
            FileCleaner.deleteFolder(ScreenUtils.getStorageRoot() + "/.bookandz/ad", true);
            FileCleaner.deleteFolder(ScreenUtils.getStorageRoot() + "/.bookandz/image", true);
            FileCleaner.deleteFolder(ScreenUtils.getStorageRoot() + "/.bookandz/paper", true);
            FileCleaner.deleteFolder(ScreenUtils.getStorageRoot() + "/.bookandz/file", true);
            FileCleaner.deleteFolder(ScreenUtils.appContext.getCacheDir() + "/data", true);
            FileCleaner.deleteFolder(ScreenUtils.appContext.getFilesDir().getPath(), true);
            cacheHandler.sendEmptyMessage(MSG_CLEAR_DOWNLOAD_DONE);
        }

    }

    private void showClearCacheDialog(final Context context) {
        Dialog dialog = new ClearCacheDialog(context);
        // A transparent window background lets the custom layout supply its own frame instead of
        // the default dialog panel.
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    private LoadingDialog logoutDialog;

    /**
     * Lazily builds the logout progress dialog with its message, then shows or hides it; a
     * reference nulled by onPause or onStop causes a rebuild.
     */
    private void showLogoutProgress(boolean show) {
        if (logoutDialog == null) {
            logoutDialog = LoadingDialog.create(getActivity(), LoadingStyle.CIRCLE);
            logoutDialog.setMessage("退出登录中...");
        }
        if (show)
            logoutDialog.show();
        else
            logoutDialog.dismiss();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The reference is only dropped here, without dismissing; onPause has already dismissed
        // it.
        logoutDialog = null;
    }

    /**
     * Inner, non-static class so the confirm button can call the fragment's clearCache; theme 0
     * means the default alert theme of the context.
     */
    private class ClearCacheDialog extends AlertDialog {

        ClearCacheDialog(Context context) {
            this(context, 0);
        }

        ClearCacheDialog(Context context, int theme) {
            super(context, theme);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_defineself);
            setCanceledOnTouchOutside(false);
            Button confirmBtn = (Button) findViewById(R.id.btn_dialog_confirm);
            Button cancelBtn = (Button) findViewById(R.id.btn_dialog_cancel);
            ImageView close = (ImageView) findViewById(R.id.iv_dialog_close);
            TextView tv = (TextView) findViewById(R.id.tv_dialog_content);
            // Dialog has no getString, so this resolves to the enclosing fragment's getString.
            tv.setText(getString(R.string.clear_cache_dialog_content));
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing starts before the dialog closes; the progress dialog then takes
                    // over until the handler reports completion.
                    clearCache();
                    dismiss();
                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

    }
    /**
     * Confirm dialog for clearing downloads, using the translucent no-title style; confirm starts
     * clearDownloadCache and closes.
     */
    private class ClearDownloadDialog extends Dialog {

        ClearDownloadDialog(Context context) {
            this(context, R.style.Translucent_NoTitle);
        }

        ClearDownloadDialog(Context context, int theme) {
            super(context, theme);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.item_dialog_defineself);
            setCanceledOnTouchOutside(false);
            Button confirmBtn = (Button) findViewById(R.id.clear_cache_dialog_confirm);
            Button cancelBtn = (Button) findViewById(R.id.clear_cache_dialog_cancel);
            TextView tv = (TextView) findViewById(R.id.clear_cache_dialog_notice);
            tv.setText(getString(R.string.clear_down_dialog_content));
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearDownloadCache();
                    dismiss();
                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

    }
    /**
     * 计算缓存大小的线程
     */
    private class CacheSizeTask implements Runnable {
        @Override
        public void run() {
            // The first term is cast to double so the whole sum is computed in double. It adds the
            // app cache directory, the files directory and the ad and cache folders under the
            // storage root, and the total is formatted by FileCleaner.formatSize.
            double size = (double) FileCleaner.getFolderSize(ScreenUtils.appContext.getCacheDir()) + FileCleaner.getFolderSize(ScreenUtils.appContext.getFilesDir()) + FileCleaner.getFolderSize(new File(ScreenUtils.getStorageRoot() + "/.bookandz/ad")) + FileCleaner.getFolderSize(new File(ScreenUtils.getStorageRoot() + "/.bookandz/cache"));
            // Written directly from this worker thread; onClearCache reads it later on the main
            // thread.
            MyFragment.this.cacheSize = size;
            String sizeString = FileCleaner.formatSize(size);
            Message msg = new Message();
            msg.what = MSG_CACHE_SIZE_DONE;
            // The formatted text travels in obj so the handler can show it without reformatting.
            msg.obj = sizeString;
            cacheHandler.sendMessage(msg);
        }
    }

    /**
     * Worker threads post here. Messages are handled on the looper of the thread that built the
     * fragment, the main thread, where view updates are allowed.
     */
    private com.badoo.mobile.util.WeakHandler cacheHandler = new com.badoo.mobile.util.WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CLEAR_CACHE_DONE:
                    // Resetting to 0 makes a second tap show "nothing to clear" until the next
                    // CacheSizeTask measures again; the label switches to a fixed string and the
                    // toast inserts the pre-clear size into an HTML-formatted message.
                    MyFragment.this.cacheSize = 0;
                    if (cacheProgressDialog != null) {
                        cacheProgressDialog.dismiss();
                    }
                    mTvCache.setText(getString(R.string.settings_cache_size));
                    ToastUtils.makeText(getActivity(), Html.fromHtml(String.format(getResources().getString(R.string.clear_cache_success), cacheSizeText)), Toast.LENGTH_SHORT).show();
                    break;
                case MSG_CACHE_SIZE_DONE:
                    cacheSizeText = (String) msg.obj;
                    mTvCache.setText(cacheSizeText);
                    // Also dismisses the progress dialog in case a size result arrives while it is
                    // showing.
                    if (cacheProgressDialog != null) {
                        cacheProgressDialog.dismiss();
                    }
                    break;
                case MSG_CLEAR_DOWNLOAD_DONE:
                    if (cacheProgressDialog != null) {
                        cacheProgressDialog.dismiss();
                    }
                    break;
            }
            // Returning false leaves the message unmarked as handled, which is harmless because no
            // other handling is added.
            return false;
        }
    });

    /**
     * Mirrors the persisted reader mode; refreshLoginState reloads it and onReaderLand flips and
     * saves it.
     */
    private boolean readModeOn = false;

    private void logoutServer() {

        // Only status 1 sessions send a server logout, after removing the stored userkey; both
        // results are ignored. The phone number is read now, so this must run before logout nulls
        // UserSession.userInfo.
        if (UserSession.loginStatus == 1) {
            PreferenceUtils.remove("userkey");
            addSubscription(ApiClient.getUserService().loginOut("User.logout",
                    UserSession.userInfo.getPhone())
                    .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ApiSubscriber<BaseResponse<Result>>() {
                        @Override
                        protected void onSuccess(BaseResponse<Result> result) {

                        }

                        @Override
                        protected void onFailure(String message) {

                        }
                    }));
        }
    }

    /**
     * Steps run in this order: the login state is set to 0, then the server logout reads the phone
     * while userInfo still exists, then ad files are deleted while the ad directory name is still
     * known. After that caches are cleared, audio and voice services are stopped, the floating
     * ball is hidden and reset, preferences and session fields are wiped, and finally
     * reloadInstance runs behind a progress dialog.
     */
    private void logout() {
        ScreenUtils.setLoginState(0);
        logoutServer();
        FileUtils.deleteFile(ScreenUtils.getStorageRoot() + "/.bookandz/ad" + File.separator + UserSession.getAdDirName());
        FileUtils.deleteFile(getActivity().getFilesDir().getPath() + File.separator + "ad.json");
        //清空UserSession中和登录用户相关的数据
        UserSession.userDataCache.clear();
        UserSession.resourceCache.clear();
        // LockService is stopped in either branch; a second stopService call on an already stopped
        // service only returns false.
        if (AudioServiceHolder.getAudioService() != null) {
            getActivity().stopService(new Intent(getActivity(), LockService.class));
            AudioServiceHolder.getAudioService().shutdown();
        }
        if (VoiceServiceHolder.getService() != null) {
            getActivity().stopService(new Intent(getActivity(), LockService.class));
            VoiceServiceHolder.getService().stopAll();

        }
        // The floating ball is hidden and moved back to x 0 and 80% of the screen height, so it
        // reappears at a default spot.
        com.yhao.floatwindow.FloatWindow.get("FloatBall").hide();
        com.yhao.floatwindow.FloatWindow.get("FloatBall").updateX(0);
        com.yhao.floatwindow.FloatWindow.get("FloatBall").updateY(1, 0.8f);
        // A saved password survives only when isCheckBox is true; with the key absent it defaults
        // to false, and both the password and the flag are removed.
        if (!PreferenceUtils.getBoolean("isCheckBox", false)) {
            PreferenceUtils.remove("userPassword");
            PreferenceUtils.remove("isCheckBox");
        }
        // loginStatus still holds the pre-logout value here, because reloadInstance sets it to 2
        // only afterwards.
        if (UserSession.loginStatus != 1) {
            PreferenceUtils.remove("isActiveShowed");
        }
        PreferenceUtils.remove("isLogined");
        PreferenceUtils.remove("userid");
        PreferenceUtils.remove("instanceInfo");
        PreferenceUtils.remove("userControlInfo");
        PreferenceUtils.remove("orgControlInfo");
        UserSession.instanceInfo = null;
        UserSession.userInfo = null;
        UserSession.orgControlInfo = null;
        UserSession.userControlInfo = null;
        PreferenceUtils.remove("CurrentBookShelfStatus");
        clearCategoryCache();
        // The logo path stored in preferences is deleted from disk when non-empty, then the key
        // itself is removed.
        String logoPath = PreferenceUtils.getString("logo", "");
        if (!StringUtils.isEmpty(logoPath)) {
            File logoFile = new File(logoPath);
            logoFile.delete();
        }
        PreferenceUtils.remove("logo");
        UserSession.setStatusFlag(512);
        // The progress dialog stays up until one of reloadInstance's callbacks hides it.
        showLogoutProgress(true);
        reloadInstance();
    }

    private void reloadInstance() {
        // 2 is the guest state that refreshUserView renders with login prompts.
        UserSession.loginStatus = 2;
        // Fetches a fixed instance. Any outcome hides the progress and finishes the current
        // activity: status 0 stores the instance and opens MainActivity, while a non-zero status
        // or a failure opens LoginActivity.
        addSubscription(ApiClient.getUserService().getInstanceById("Organization.instanceById", 25960).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ApiSubscriber<BaseResponse<InstanceInfo.InstanceInfoBean>>() {
                    @Override
                    protected void onSuccess(BaseResponse<InstanceInfo.InstanceInfoBean> result) {
                        showLogoutProgress(false);
                        if (result.status != 0) {
                            openActivity(LoginActivity.class);
                            getActivity().finish();
                            return;

                        } else {
                            // Writes isLogined and the serialized instance to preferences, mirrors
                            // it into both defaultInstanceInfo and instanceInfo, and clears every
                            // user-specific control field and key again.
                            PreferenceUtils.putBoolean("isLogined", true);
                            PreferenceUtils.putString("instanceInfo", JsonUtils.toJson(result.data));
                            PreferenceUtils.remove("userControlInfo");
                            PreferenceUtils.remove("orgControlInfo");
                            PreferenceUtils.remove("userkey");
                            UserSession.defaultInstanceInfo = result.data;
                            UserSession.instanceInfo = result.data;
                            UserSession.orgControlInfo = null;
                            UserSession.userInfo = null;
                            UserSession.userControlInfo = null;
                            openActivity(MainActivity.class);
                            getActivity().finish();
                        }
                    }

                    @Override
                    protected void onFailure(String message) {
                        showLogoutProgress(false);
                        openActivity(LoginActivity.class);
                        getActivity().finish();

                    }
                }));
    }

    private void clearCategoryCache() {
        // The template has no {username} placeholder, so the first replace leaves it unchanged and
        // the keys resolve to "1_categoryList", "2_categoryList" and "3_categoryList".
        String key1 = "{restype}_categoryList".replace("{username}", UserSession.getInstanceId() + "_" + UserSession.getUserId()).replace("{restype}", "1");
        String key2 = "{restype}_categoryList".replace("{username}", UserSession.getInstanceId() + "_" + UserSession.getUserId()).replace("{restype}", "2");
        String key3 = "{restype}_categoryList".replace("{username}", UserSession.getInstanceId() + "_" + UserSession.getUserId()).replace("{restype}", "3");
        CacheManager.get(ScreenUtils.appContext).remove(key2);
        CacheManager.get(ScreenUtils.appContext).remove(key1);
        CacheManager.get(ScreenUtils.appContext).remove(key3);
    }

    private void stopTasks() {
        // Calls the download manager singleton in the order stop, clear, release, reset.
        DownloadManager.getInstance().stopAll();
        DownloadManager.getInstance().clear();
        DownloadManager.getInstance().release();
        DownloadManager.getInstance().reset();
    }

    /**
     * Renders the header for three states: 2 sends every tap to LoginActivity with placeholder
     * texts; 1 shows phone and organisation with the switch visible; 0 shows the organisation
     * title and sends the profile to BindPhoneActivity. Any state other than 2 also gets the
     * message, avatar and login-row setup, and every call re-fetches the version label.
     */
    private void refreshUserView() {

        if (UserSession.loginStatus == 2) {
            myprofileIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openActivity(LoginActivity.class);
                }
            });
            messageIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openActivity(LoginActivity.class);
                }
            });
            headImgIv.setClickable(true);
            headImgIv.setImageResource(R.drawable.mine_img);
            headImgIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openActivity(LoginActivity.class);
                }
            });
            phoneNumTv.setText("请点击登陆");
            orgTv.setText("登陆后享受更多服务");
            orgSwitchIv.setVisibility(View.INVISIBLE);
            loginTv.setVisibility(View.GONE);
            seprateLoginView.setVisibility(View.GONE);
        } else {
            // A status other than 0, 1 or 2 skips both inner branches but still runs the shared
            // setup below.
            if (UserSession.loginStatus == 1) {
                myprofileIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openActivity(MyDataActivity.class);
                    }
                });
                phoneNumTv.setText(UserSession.getPhone());
                InstanceInfo.InstanceInfoBean.BaseBean org = UserSession.getBaseInfo();
                orgTv.setText(org != null ? org.getOrgtitle() : "");
                orgSwitchIv.setVisibility(View.VISIBLE);
            } else if (UserSession.loginStatus == 0) {
                myprofileIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openActivity(BindPhoneActivity.class);
                    }
                });
                InstanceInfo.InstanceInfoBean.BaseBean org = UserSession.getBaseInfo();
                phoneNumTv.setText(org.getOrgtitle());
                orgTv.setText("");
                orgSwitchIv.setVisibility(View.GONE);
            }
            messageIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openActivityForResult(MessageActivity.class, 2);
                }
            });
            headImgIv.setClickable(false);
            // With an empty URL the avatar view keeps whatever image it already shows, e.g. the
            // guest placeholder set in the status 2 branch.
            if (!TextUtils.isEmpty(UserSession.getAvatarUrl())) {
                ImageLoader.getInstance().displayImage(getActivity(), headImgIv, UserSession.getAvatarUrl(), R.drawable.headimage, R.drawable.headimage, 3);
            }
            loginTv.setVisibility(View.VISIBLE);
            seprateLoginView.setVisibility(View.VISIBLE);
        }
        // Same endpoint as onCheckVersion, but it only sets the version label and never opens a
        // dialog; missing data and failure both fall back to the plain current-version text.
        ApiClient.getService().getUpgradeInfo("Organization.upgradeInfo", UserSession.getUpgradeParams(ScreenUtils.appContext).toString()).subscribeOn(rx.schedulers.Schedulers.io()).unsubscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ApiSubscriber<BaseResponse<UpgradeInfoWrapper>>() {
            @Override
            protected void onSuccess(BaseResponse<UpgradeInfoWrapper> result) {
                if (null == result || null == result.data || null == result.data.getUpgradeInfo()) {
                    versionTv.setText("当前版本是V" + ScreenUtils.getVersionName());
                    return;
                }
                if (result.data.getUpgradeInfo().getVersion() > ScreenUtils.getVersionCode()) {
                    versionTv.setText("当前版本是V" + ScreenUtils.getVersionName());
                } else {
                    versionTv.setText("当前已是最新版本V" + ScreenUtils.getVersionName());
                }
            }

            @Override
            protected void onFailure(String message) {
                versionTv.setText("当前版本是V" + ScreenUtils.getVersionName());
            }
        });
    }

    private void showOrgView() {
        orgTv.setVisibility(View.VISIBLE);

        InstanceInfo.InstanceInfoBean.BaseBean org = UserSession.getBaseInfo();
        // The organisation label is filled from the base info, and the tab bar is made visible.
        orgTv.setText(org != null ? org.getTitle() : "");
        setTabLayoutVisible(true);
    }


    private PopupWindow qrCodePopup;

    private void showPhoneView() {
        if (StringUtils.isNotEmpty(UserSession.getPhone())) {
            phoneNumTv.setText(UserSession.getPhone());

        } else
            phoneNumTv.setText("手机号：");
        orgTv.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(UserSession.getAvatarUrl())) {
            ImageLoader.getInstance().displayImage(getActivity(), headImgIv, UserSession.getAvatarUrl(), R.drawable.headimage, R.drawable.headimage, 3);
        }
        // The phone label falls back to a fixed prefix when no phone is stored; the avatar loads
        // only for a non-empty URL.
        InstanceInfo.InstanceInfoBean.BaseBean org = UserSession.getBaseInfo();
        orgTv.setText(org != null ? org.getTitle() : "");
        ((MainActivity) getActivity()).mTabLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Casts the host to MainActivity, so hosting this fragment in any other activity throws
     * ClassCastException.
     */
    private void setTabLayoutVisible(boolean visible) {
        if (visible)
            ((MainActivity) getActivity()).mTabLayout.setVisibility(View.VISIBLE);
        else
            ((MainActivity) getActivity()).mTabLayout.setVisibility(View.GONE);
    }

    private void refreshLoginState() {
        // Must run after refreshUserView, which can set loginTv visible; the callers keep that
        // order so the mirror channel ends with it hidden.
        if (ScreenUtils.getChannel().equalsIgnoreCase("mirror")) {
            loginTv.setVisibility(View.GONE);
        }

        // Restores the switch icon from the persisted reader mode each refresh.
        readModeOn = UserSession.isReaderMode();
        if (readModeOn) {
            mIvSwitchReadMode.setImageResource(R.drawable.btn_switch_open);
        } else {
            mIvSwitchReadMode.setImageResource(R.drawable.btn_switch_close);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered guard avoids EventBus throwing on a second register of the same
        // subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Sticky delivery hands over an event posted before registration, which can happen during
     * onCreate before views are bound, hence the null check on phoneNumTv.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onPhoneNumChanged(MyDataActivity.ProfileChangedEvent event) {
        if (phoneNumTv != null) {
            phoneNumTv.setText(UserSession.getPhone());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHeadImgChanged(EventHeadImg event) {
        ImageLoader.getInstance().displayImage(getActivity(), headImgIv, event.image.getUrl(), R.drawable.headimage, R.drawable.headimage, 3);
    }

    @Override
    protected void onLazyLoad() {
        // Tracks the page view first, then performs a full refresh.
        TrackUtils.trackPage(9999, 20010);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        refreshUserView();
        refreshLoginState();
        // Size measuring runs on a new thread each refresh; its result reaches the label through
        // MSG_CACHE_SIZE_DONE.
        new Thread(new CacheSizeTask()).start();
    }

    @Override
    public void onVisible() {
        TrackUtils.trackPage(9999, 20010);
        // Tracks the page and then runs the same refresh as a resume.
        onResumeRefresh();
    }

    @Override
    public void onResumeRefresh() {
        super.onResumeRefresh();
        // Scans the cached messages for status 1, stopping at the first match: statuses [0, 1, 0]
        // stop at the second entry and set the unread flag, leaving the badge untouched. A list
        // with no match, an empty list and a null list all clear the flag and the badge.
        List<MessageModel> msgList = MessageCache.getMessages();
        if (null != msgList && msgList.size() > 0) {
            for (MessageModel messageModel : msgList) {
                if (messageModel.status == 1) {
                    UserSession.setHasUnreadMessage(true);
                    hasUnreadMessage = true;
                    break;
                }
            }
            if (!hasUnreadMessage) {
                UserSession.setHasUnreadMessage(false);
                ScreenUtils.clearMessageBadge();
            }
            hasUnreadMessage = false;
        } else {
            UserSession.setHasUnreadMessage(false);
            ScreenUtils.clearMessageBadge();
        }
        refreshUserView();
        refreshLoginState();
        new Thread(new CacheSizeTask()).start();
    }

    @Override
    protected void onInvisible() {
        TrackUtils.trackPage(9998, 20010);
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }
}
