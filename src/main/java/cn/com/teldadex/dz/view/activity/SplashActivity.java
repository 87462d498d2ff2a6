package cn.com.teldadex.dz.view.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.presenter.impl.SplashPresenterImpl;
import cn.com.teldadex.app.utils.PreferenceHelper;

import com.aliyun.v5.AliLogHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * Launch screen. It hands the splash display and the storage permission flow to
 * SplashPresenterImpl and shows the permission dialog the presenter asks for.
 */
public final class SplashActivity extends BaseActivity implements SplashContract.PermissionView {

    private static final int REQUEST_CODE_SETTINGS = 1;

    LinearLayout splashLayout;
    private AlertDialog permissionDialog;

    private SplashPresenterImpl splashPresenter = new SplashPresenterImpl(this);

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_splash;
    }

    @Override
    protected View getTargetView() {
        return null;
    }

    @Override
    protected boolean isLoginRequired() {
        return true;
    }

    @Override
    protected TransitionType getTransitionType() {
        return TransitionType.LEFT;
    }

    @Override
    protected void handleIntentExtras(Bundle extras) {

    }

    @Override
    protected void initView() {
        splashLayout = (LinearLayout) findViewById(R.id.ll_splash);
        splashPresenter.showSplash(this, splashLayout, helper);
    }

    @Override
    public void showStoragePermissionDialog(String title, final String message) {
        // A null or empty title means no dialog is shown.
        if (title == null || title.length() == 0) {
            return;
        }
        // The earlier dialog is dropped, not dismissed. Only the newest one is passed to the
        // presenter on retry.
        permissionDialog = null;
        permissionDialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // What the positive button does depends on the message text. An empty
                        // message requests WRITE_EXTERNAL_STORAGE with request code 1, and the
                        // settings hint opens app settings. Any other message only closes the
                        // dialog.
                        if (message.equals("")) {
                            if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                // 请求存储空间权限
                                ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                            }
                        } else if (message.equals("请在-应用设置-权限-中允许")) {
                            jumpToSettings();
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining ends the whole process, not just this screen. The dialog can't
                        // be cancelled, so this button and the positive one are the only ways out.
                        finish();
                        Process.killProcess(Process.myPid());
                    }
                }).setCancelable(false).show();
    }

    @Override
    public void showSplashImg() {
    }

    @Override
    public void jumpToSettings() {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // The result comes back through onActivityResult, which asks the presenter to retry.
        startActivityForResult(intent, REQUEST_CODE_SETTINGS);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(className);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(className);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded whatever its request code, and the presenter decides
        // what to do from requestCode.
        splashPresenter.onStoragePermissionRetry(requestCode, this.permissionDialog, this, helper);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        splashPresenter.handlePermissionResult(requestCode, permissions, grantResults, this, helper);
    }

    @Override
    protected boolean isLightStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //首次打开app的时候清空相关数据
        if (PreferenceHelper.getSecureString("updatafirst", "").length() == 0) {
            PreferenceHelper.putSecureBoolean("isLogined", false);
            PreferenceHelper.removeSecure("instanceInfo");
            PreferenceHelper.removeSecure("userControlInfo");
            PreferenceHelper.removeSecure("orgControlInfo");
            PreferenceHelper.removeSecure("userkey");
            AppSettings.instanceInfoBackup = null;
            AppSettings.instanceInfoCache = null;
            AppSettings.orgUserInfoCache = null;
            AppSettings.userInfoCache = null;
            AppSettings.cachedToken = null;
            PreferenceHelper.putSecureString("updatafirst", "0");
        }

        applyStatusBarStyle();
        super.onCreate(savedInstanceState);

        // The start event is logged and the flag cleared, so recreating the activity does not log
        // it again.
        if (AppSettings.isRefreshing) {
            AliLogHelper.getInstance().logStartApp();
            AppSettings.isRefreshing = false;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent before the splash is shown
        // again.
        setIntent(intent);
        splashPresenter.showSplash(this, splashLayout, helper);
    }
}
