/*
 * Checks a server for a newer app version, shows the matching dialog, downloads the APK on a
 * worker thread and hands it to the system installer. checkAppUpdate requests the upgrade info,
 * and its main-thread callback compares the reported version with the installed one. When the
 * reported version is higher it either calls the Refreshable or shows UpgradeDialog, whose confirm
 * button opens DownloadProgressDialog, which starts DownloadTask. The task writes to a temporary
 * file and posts what codes to messageHandler, which updates the progress views and on completion
 * calls openApkInstaller. The single instance keeps context, paths, progress values and the
 * cancelled flag as state shared by the dialogs, the handler and the download thread, so context
 * must be set by a check before any dialog, download or install uses it.
 */
package cn.com.teldadex.dz.presenter.business;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.application.DzApplication;
import cn.com.teldadex.dz.config.AppConstants;
import cn.com.teldadex.dz.config.AppEnvironment;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.BaseResponse;
import cn.com.teldadex.dz.model.UpgradeInfo;
import cn.com.teldadex.dz.model.UpgradeInfoWrapper;
import cn.com.teldadex.dz.presenter.api.ApiObserver;
import cn.com.teldadex.dz.presenter.api.RetrofitClient;
import cn.com.teldadex.app.utils.DeviceInfoUtils;
import cn.com.teldadex.app.utils.LogUtils;
import cn.com.teldadex.dz.view.widget.LoadingDialog;

import com.badoo.mobile.util.WeakHandler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.HashSet;

/**
 * app更新管理类
 */

public final class UpdateManager {

    private static final String TAG = "UpdateManager";

    /**
     * Last Context given to checkAppUpdate or showUpgradeDialog; the handler uses it for toasts
     * and openApkInstaller uses it for the package manager and to start the installer.
     */
    private Context context;

    /**
     * Lazily created by getInstance and reused afterwards, so every field below outlives a single
     * check or download.
     */
    private static UpdateManager instance;

    /**
     * Replaced on every showDownloadDialog; both the handler and DownloadTask dismiss it when a
     * download ends, fails or finds the APK already present.
     */
    private DownloadProgressDialog downloadDialog;
    /* 下载标示*/
    private static final int STATUS_NO_SDCARD = 0;
    /**
     * Together with STATUS_NO_SDCARD, these are the what values DownloadTask posts to
     * messageHandler; STATUS_NO_SDCARD covers both a missing external files directory and an empty
     * download path.
     */
    private static final int MSG_PROGRESS = 1;//下载进度
    private static final int MSG_INSTALL = 2;//下载完成安装
    private static final int MSG_DOWNLOAD_FAILED = 3;//下载失败
    /**
     * Full path of the finished APK, set by DownloadTask before it posts MSG_INSTALL and read by
     * openApkInstaller; stays empty until a download has run.
     */
    private String apkPath = "";
    /**
     * Path of the partial download; the cancel button reads it to find and delete leftover files.
     */
    private String tempPath = "";
    /**
     * Both views are assigned in DownloadProgressDialog.onCreate and only written by the handler
     * on MSG_PROGRESS.
     */
    private ProgressBar progressBar;// 进度条
    private TextView progressText;
    /**
     * Written by the download thread and shown by the handler, formatted as megabytes with two
     * decimals, e.g. 1572864 bytes gives "1.50MB".
     */
    private String downloadedSize;
    private String totalSize;
    /**
     * Whole percentage of bytes received so far, truncated, so it stays below 100 until the last
     * byte arrives.
     */
    private int progress;
    /**
     * Volatile because the cancel button sets it on the main thread while the download loop reads
     * it on the worker thread; getInstance resets it to false.
     */
    private volatile boolean cancelled;
    /**
     * Created only for checks that are not the first, so silent checks show no spinner; cancelled
     * when the response or an error arrives.
     */
    private LoadingDialog loadingDialog;

    /**
     * Each call starts a fresh thread, keeping the network and file I/O off the main thread.
     */
    private void downloadApk(String url) {
        DownloadTask downloadTask = new DownloadTask(url);
        Thread downloadThread = new Thread(downloadTask);
        downloadThread.start();
    }

    /**
     * Receives the download thread's messages; its callback touches views and dialogs, so it
     * relies on being handled on the main thread.
     */
    private WeakHandler messageHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // 正在下载
                case UpdateManager.MSG_PROGRESS:
                    // The text reads downloaded/total, e.g. "1.50MB/3.00MB", because
                    // File.separator is "/" on Android.
                    progressBar.setProgress(progress);
                    progressText.setText(downloadedSize + File.separator + totalSize);
                    break;
                // 下载完毕，弹出安装窗口
                case UpdateManager.MSG_INSTALL:
                    // The progress dialog is dismissed before the installer starts so it does not
                    // stay behind the installer screen.
                    downloadDialog.dismiss();
                    // 安装文件
                    openApkInstaller();
                    break;
                case UpdateManager.STATUS_NO_SDCARD:
                    downloadDialog.dismiss();// 移除下载窗口
                    DzApplication.getSingleToast().show(context.getResources().getString(R.string.update_no_sdcard));
                    break;
                case UpdateManager.MSG_DOWNLOAD_FAILED:
                    downloadDialog.dismiss();// 移除下载窗口
                    DzApplication.getSingleToast().show(context.getResources().getText(R.string.net_error).toString());
                    break;
                default:
                    break;
            }
            return false;
        }
    });


    /**
     * Resets cancelled on every call, so a download cancelled earlier does not make the next
     * download loop stop after its first chunk.
     */
    public static UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        instance.cancelled = false;
        return instance;
    }

    /**
     * Returns true only when the archive parses, names this app's package and carries exactly the
     * same set of signatures as the installed app; an unreadable archive, a missing signature
     * array, another package name or a missing installed package all give false.
     */
    private boolean isSignedLikeInstalledApp(File file) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || !packageName.equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (installedInfo.signatures == null) {
                return false;
            }
            // Comparing sets ignores order and duplicates: signatures [A, B] match [B, A], but [A]
            // does not match [A, B].
            return new HashSet<Signature>(Arrays.asList(installedInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Does nothing if the file is missing; otherwise it verifies the signatures and opens the
     * installer through an ACTION_VIEW intent with the APK MIME type.
     */
    private void openApkInstaller() {
        File file = new File(apkPath);
        if (file.exists()) {
            if (!isSignedLikeInstalledApp(file)) {
                // The file is deleted because DownloadTask installs an existing file at apkPath
                // without downloading, so a rejected file would otherwise be offered again on
                // every attempt.
                file.delete();
                return;
            }
            Intent intent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".myprovider", file);
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                context.startActivity(intent);

            } else {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");//对应的应用类型
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//新建并启动一个activity. 若已创建则不再新建
                context.startActivity(intent);
            }
        }
    }

    /**
     * Closes the loading spinner first, then shows the "already up to date" dialog with a
     * transparent window so only the layout's own background is drawn.
     */
    private void showLatestVersionDialog(Context context) {
        if (loadingDialog != null) {
            loadingDialog.cancel();
        }
        // Theme 0 makes AlertDialog fall back to the context's default alert dialog theme instead
        // of Translucent_NoTitle.
        LatestVersionDialog latestVersionDialog = new LatestVersionDialog(context, 0);
        latestVersionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        latestVersionDialog.show();
    }

    /**
     * Stores the context again so the download dialog and the installer, reached later from this
     * dialog, use the same one.
     */
    private void showUpgradeDialog(Context context, UpgradeInfo upgradeInfo) {
        this.context = context;
        UpgradeDialog upgradeDialog = new UpgradeDialog(context, 0, upgradeInfo);
        upgradeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        upgradeDialog.show();
        LogUtils.logError("tymy " + " showNoticeDialog");
    }

    /**
     * Despite its name, apkPath here receives the download URL from UpgradeDialog; showing the
     * dialog runs its onCreate, which starts the download.
     */
    private void showDownloadDialog(Context context, String apkPath) {
        downloadDialog = null;
        downloadDialog = new DownloadProgressDialog(context, apkPath);
        // The title feature must be requested before show, because onCreate calls setContentView.
        downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        downloadDialog.show();
    }

    /**
     * firstCheck true makes the check silent: no spinner and no "latest version" dialog, though
     * network errors still raise a toast. A non-null refreshable replaces the upgrade dialog with
     * a refresh() call when a newer version exists.
     */
    public void checkAppUpdate(Context context, boolean firstCheck, final Refreshable refreshable) {
        LogUtils.logError("tymy " + " checkAppUpdate");
        this.context = context;
        if (!firstCheck) {
            loadingDialog = LoadingDialog.create(context, LoadingDialog.LoadingStyle.CIRCLE);
            loadingDialog.setTitle(this.context.getResources().getString(R.string.update_message));
            loadingDialog.show();
        }
        // The request runs on Schedulers.io() and its result is delivered on the main thread, so
        // handleData may show dialogs directly.
        RetrofitClient.getAltApiService()
                .getUpgradeInfo("org/upgradeInfo", AppSettings.buildDeviceJsonWithApiVersion(AppEnvironment.appContext).toString())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<BaseResponse<UpgradeInfoWrapper>>() {
                    @Override
                    protected void handleData(BaseResponse<UpgradeInfoWrapper> upgradeInfoWrapperBaseResponse) {
                        // The spinner is cancelled before any branch so it never stays open behind
                        // the result dialog.
                        if (loadingDialog != null) {
                            loadingDialog.cancel();
                        }
                        // A null response, null data or null upgrade info is treated the same as
                        // having no newer version.
                        if (upgradeInfoWrapperBaseResponse == null || upgradeInfoWrapperBaseResponse.data == null || upgradeInfoWrapperBaseResponse.data.getUpgradeInfo() == null) {
                            if (!firstCheck) {
                                showLatestVersionDialog(context);
                            }
                        } else {
                            int currentVersionCode = AppEnvironment.getVersionCode();

                            // Only a strictly higher server version counts: server 13 against
                            // installed 12 offers the upgrade, while 12 against 12 shows the
                            // "latest" dialog, and only for a check that is not the first.
                            if (upgradeInfoWrapperBaseResponse.data.getUpgradeInfo().getVersion() > currentVersionCode) {
                                // 显示提示对话框
                                if(refreshable != null){
                                    refreshable.refresh();
                                }else {
                                    showUpgradeDialog(UpdateManager.this.context, upgradeInfoWrapperBaseResponse.data.getUpgradeInfo());
                                }
                            } else {
                                if (!firstCheck) {
                                    showLatestVersionDialog(context);
                                }
                            }
                        }
                    }

                    @Override
                    protected void showError(String errorMsg) {
                        if (loadingDialog != null){
                            loadingDialog.cancel();
                        }
                        DzApplication.getSingleToast().show(context.getResources().getText(R.string.net_error).toString());
                    }
                });
    }

    /**
     * Shared by every dialog here: a BACK event with repeat count 0, which covers both the press
     * and the release of a single tap, is marked consumed so it never closes the dialog. Repeated
     * BACK events and all other keys return false and reach the dialog's default handling.
     */
    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
            return false;
        }
    };


    //更新提醒dialog
    private class UpgradeDialog extends AlertDialog {
        /**
         * Server-supplied data; the dialog reads its upgrade flag, its notes and its download URL.
         */
        private UpgradeInfo upgradeInfo;
        private Context context;

        /**
         * Theme 0 is what showUpgradeDialog passes, so the default alert dialog theme applies.
         */
        private UpgradeDialog(Context context, int theme, UpgradeInfo upgradeInfo) {
            super(context, theme);
            this.context = context;
            this.upgradeInfo = upgradeInfo;
        }

        /**
         * Uses the translucent no-title style instead of the default theme.
         */
        UpgradeDialog(Context context, UpgradeInfo upgradeInfo) {
            this(context, R.style.Translucent_NoTitle, upgradeInfo);
        }


        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Shares the dialog_defineself layout with LatestVersionDialog, so both look up the
            // same view ids.
            setContentView(R.layout.dialog_defineself);


            Button btn_confirm = (Button) findViewById(R.id.btn_dialog_confirm);
            Button btn_cancel = (Button) findViewById(R.id.btn_dialog_cancel);
            ImageView iv_close = (ImageView) findViewById(R.id.iv_dialog_close);
            TextView tv_title = (TextView) findViewById(R.id.tv_dialog_title);
            TextView tv_content = (TextView) findViewById(R.id.tv_dialog_content);
            // Together with setCancelable(false) and keyListener, only the buttons can close this
            // dialog.
            setCanceledOnTouchOutside(false);//点击外部dialog不消失
            setOnKeyListener(keyListener);
            setCancelable(false);
            tv_title.setText(context.getString(R.string.update_title));
            btn_confirm.setText(context.getString(R.string.update_confirm));
            btn_cancel.setText(context.getString(R.string.update_cancel));

            //1-强制  0-不强制
            if (upgradeInfo.getUpgradeFlag() == 1) {
                // Flag 1 means a forced upgrade: with cancel and close hidden, confirm is the only
                // way out, so it is centered with a 30 px top margin and 15 px side padding, all
                // raw pixel values.
                btn_cancel.setVisibility(View.GONE);
                iv_close.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = 30;
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                btn_confirm.setPadding(15, 0, 15, 0);
                btn_confirm.setLayoutParams(layoutParams);
            }
            //版本更新说明
            tv_content.setText(upgradeInfo.getNotes());
            // Left gravity keeps multi-line release notes aligned to the left.
            tv_content.setGravity(Gravity.LEFT);

            // The download dialog is shown before this one is dismissed, so the next screen is
            // ready when it closes; any leftover spinner is dismissed as well.
            btn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDownloadDialog(context, upgradeInfo.getUrl());
                    UpgradeDialog.this.dismiss();
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            });

            // The cancel button and the close icon act alike: they cancel the dialog without
            // downloading, which is possible only for non-forced upgrades.
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UpgradeDialog.this.cancel();
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            });

            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UpgradeDialog.this.cancel();
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            });

        }

        @Override
        protected void onStop() {
            super.onStop();
            dismiss();
        }
    }

    /**
     * Not-cancelable dialog telling the user that no newer version exists; it reuses
     * dialog_defineself with fixed title and message, and each of its three controls only cancels
     * it.
     */
    private class LatestVersionDialog extends AlertDialog {


        private LatestVersionDialog(Context context, int theme) {
            super(context, theme);

        }

        LatestVersionDialog(Context context) {
            this(context, R.style.Translucent_NoTitle);

        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_defineself);
            setCanceledOnTouchOutside(false);
            Button btn_confirm = (Button) findViewById(R.id.btn_dialog_confirm);
            Button btn_cancel = (Button) findViewById(R.id.btn_dialog_cancel);
            ImageView iv_close = (ImageView) findViewById(R.id.iv_dialog_close);
            TextView tv_title = (TextView) findViewById(R.id.tv_dialog_title);
            TextView tv_content = (TextView) findViewById(R.id.tv_dialog_content);
            setCanceledOnTouchOutside(false);//点击外部dialog不消失
            setOnKeyListener(keyListener);
            setCancelable(false);
            tv_title.setText("软件版本更新");
            tv_content.setText("已经是最新版本不需要升级");

            btn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LatestVersionDialog.this.cancel();
                }
            });

            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LatestVersionDialog.this.cancel();//取消更新
                }
            });

            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LatestVersionDialog.this.cancel();//取消更新
                }
            });

        }
    }

    //no support dialog
    private class NoUpdateDialog extends Dialog {
        /**
         * Dialog shown by showNoUpdateDialog, filled from string resources, whose only control
         * cancels it; it also ignores touches outside and uses keyListener for BACK.
         */
        private TextView titleView = null;
        private TextView noticeView = null;
        private TextView cancelView = null;
        private Context context;

        private NoUpdateDialog(Context context, int theme) {
            super(context, theme);
            this.context = context;
        }

        NoUpdateDialog(Context context) {
            this(context, R.style.Translucent_NoTitle);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.item_dialog_no_update);
            setCanceledOnTouchOutside(false);//点击外部dialog不消失
            setOnKeyListener(keyListener);
            setCancelable(false);
            titleView = (TextView) findViewById(R.id.item_dialog_noupdate_title);
            titleView.setText(context.getText(R.string.login_system_notice));

            noticeView = (TextView) findViewById(R.id.item_dialog_noupdate_notice);
            noticeView.setText(context.getText(R.string.no_support_explain));

            cancelView = (TextView) findViewById(R.id.item_dialog_noupdate_cancle);
            cancelView.setText(context.getText(R.string.btn_text_exit));
            cancelView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    cancel();
                }
            });
        }
    }

    /**
     * Holds the progress views and the cancel button, and starts the download from onCreate, so
     * showing each new instance begins exactly one download.
     */
    private class DownloadProgressDialog extends Dialog {
        private String apkPath;

        private DownloadProgressDialog(Context context, int theme, String apkPath) {
            super(context, theme);
            this.apkPath = apkPath;
        }

        DownloadProgressDialog(Context context, String apkPath) {
            this(context, R.style.Translucent_NoTitle, apkPath);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.item_dialog_download_progress);
            setOnKeyListener(keyListener);
            setCancelable(false);
            // These assignments happen before downloadApk runs in the same onCreate, so the views
            // exist before the first MSG_PROGRESS arrives.
            progressBar = (ProgressBar) findViewById(R.id.item_dialog_download_progress_pb);
            progressText = (TextView) findViewById(R.id.item_dialog_download_progress_text);
            setCanceledOnTouchOutside(false);
            Button button = (Button) findViewById(R.id.item_dialog_download_progress_cancle);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is set first so the download loop stops after its current chunk.
                    // The cleanup then deletes every file in the temp file's folder whose name
                    // starts with AppConstants.APP_PREFIX, which covers both the .tmp and the .apk
                    // names DownloadTask builds, and runs only if the temp file exists as a
                    // regular file.
                    cancelled = true;
                    DownloadProgressDialog.this.dismiss();
                    // 删除有可能正在下载的临时文件
                    File tempApkFile = new File(tempPath);
                    if (tempApkFile.exists() && tempApkFile.isFile()){
                        File tempFileExecutor = tempApkFile.getParentFile();
                        if (tempFileExecutor.isDirectory()){
                            File[] files = tempFileExecutor.listFiles(new FilenameFilter() {
                                @Override
                                public boolean accept(File dir, String name) {
                                    if (name.startsWith(AppConstants.APP_PREFIX)){
                                        return true;
                                    }else {
                                        return false;
                                    }
                                }
                            });
                            for (File file : files){
                                Log.e("bookan_temp: ", file.getAbsolutePath());
                                if (file.exists() && file.isFile()){
                                    file.delete();
                                }
                            }
                        }else {
                            // Reached only when the temp file's parent is not a directory; only
                            // the temp file itself is removed.
                            tempApkFile.delete();
                        }
                    }
                }
            });
            // 下载文件
            downloadApk(apkPath);
        }
    }

    /**
     * 下载文件的子线程
     */
    private class DownloadTask implements Runnable {
        /**
         * Download URL taken from the upgrade info.
         */
        private String url;

        DownloadTask(String url) {
            this.url = url;
        }

        /**
         * Writes the download to a .tmp file and renames it to the .apk name only after the last
         * read, so apkPath never points to a partial file. Progress, failure and completion go to
         * messageHandler rather than to the views directly.
         */
        @Override
        public void run() {
            FileOutputStream fos = null;
            InputStream is = null;
            HttpURLConnection conn = null;
            try {
                File file;
                File tempFile;
                int totalProgress = 0;
                // Both names share the prefix and version suffix and differ only in extension,
                // which is what lets the cancel cleanup match them by prefix.
                String apkName = AppConstants.APP_PREFIX + DeviceInfoUtils.getVersionSuffix() + ".apk";
                String tempApkName = AppConstants.APP_PREFIX + DeviceInfoUtils.getVersionSuffix() + ".tmp";
                // 获得存储卡的路径
                //获取我们应用的专属目录外部存储里面，免去sdcard权限
                File sdDir = DzApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                // getExternalFilesDir returns null when shared storage is unavailable; the
                // app-specific directory needs no storage permission.
                if (sdDir == null) {
                    messageHandler.sendEmptyMessage(UpdateManager.STATUS_NO_SDCARD);
                    return;
                }
                if (!sdDir.exists()) {
                    sdDir.mkdirs();
                }
                apkPath = sdDir.getAbsolutePath() + "/" + apkName;
                tempPath = sdDir.getAbsolutePath() + "/" + tempApkName;
                if (apkPath != null && !"".equals(apkPath)) {
                    file = new File(apkPath);
                } else {
                    // 下载路径为空
                    messageHandler.sendEmptyMessage(UpdateManager.STATUS_NO_SDCARD);
                    return;
                }
                // An APK with the same name left by an earlier download is installed without
                // downloading again; if its signatures don't match, openApkInstaller deletes it.
                if (file.exists()) {
                    downloadDialog.dismiss();// 移除下载窗口
                    // 安装文件
                    openApkInstaller();
                    return;
                }
                tempFile = new File(tempPath);
                // Opening the stream truncates any earlier partial .tmp, so downloads always
                // restart from byte zero instead of resuming.
                fos = new FileOutputStream(tempFile);
                URL url = new URL(this.url);
                // 创建连接
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                //获取文件大小
                int length = conn.getContentLength();
                //创建输入流
                is = conn.getInputStream();

                totalProgress = length;
                NumberFormat numberFormat = new DecimalFormat("0.00");
                // Example: a length of 3145728 bytes gives "3.00MB".
                totalSize = numberFormat.format((float) totalProgress / 1024 / 1024) + "MB";

                // Running total of bytes written, used for both the size text and the percentage.
                int count = 0;
                //缓存
                byte[] buf = new byte[1024];
                //写入到文件中
                int bytesRead = 0;
                // Each read takes up to 1024 bytes, and a progress message is posted after every
                // read, including the final one, which adds nothing (-1 at the end of the stream).
                do {
                    bytesRead = is.read(buf);
                    // At end of stream read returns -1; the max keeps that from lowering the
                    // total.
                    count += Math.max(bytesRead, 0);
                    downloadedSize = numberFormat.format((float) count / 1024 / 1024) + "MB";
                    // Example: 1572864 of 3145728 bytes gives 50; the int cast truncates, so 99.9%
                    // shows as 99.
                    progress = (int) (((float) count / length) * 100);

                    messageHandler.sendEmptyMessage(UpdateManager.MSG_PROGRESS);
                    // With a 1024-byte buffer, read returns 0 or less only at end of stream;
                    // MSG_INSTALL is posted only if the rename to the final name succeeds.
                    if (bytesRead <= 0) {
                        // 下载完成，通知安装
                        if (tempFile.renameTo(file)) {
                            messageHandler.sendEmptyMessage(UpdateManager.MSG_INSTALL);
                        }
                        break;
                    }
                    // Writes only the bytes actually read, since the last chunk is usually shorter
                    // than the buffer.
                    fos.write(buf, 0, bytesRead);
                } while (!cancelled);// 点击取消就停止下载.
                //关闭输入数据流
                fos.close();
                is.close();

            } catch (IOException e) {
                e.printStackTrace();
                // Errors after the user cancelled are not reported, so cancelling never produces a
                // network error toast.
                if (!cancelled) {
                    messageHandler.sendEmptyMessage(UpdateManager.MSG_DOWNLOAD_FAILED);
                }
            } finally {
                // Also runs after early returns and exceptions; closing a stream already closed in
                // the try block, or a close that throws, is ignored.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ignored) {
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ignored) {
                    }
                }
                if (conn != null) {
                    // Releases the connection whether the download finished, failed or was
                    // cancelled.
                    conn.disconnect();
                }
            }
        }
    }

    /**
     * Passes no Refreshable, so an available update always shows UpgradeDialog.
     */
    public void checkUpdate(Context context, boolean firstCheck) {


        checkAppUpdate(context, firstCheck, null);
    }

    public void showNoUpdateDialog(Context context) {

        NoUpdateDialog noUpdateDialog = new NoUpdateDialog(context);
        // The title feature must be requested before show, because onCreate sets the content view.
        noUpdateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        noUpdateDialog.show();
    }

}
