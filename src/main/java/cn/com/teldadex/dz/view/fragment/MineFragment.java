/*
 * Drives the account and settings screen: it shows the signed-in user or a sign-in prompt, the app
 * version status and the size of local cached data. It also offers landscape reading, cache and
 * download clearing, feedback, about, QR sharing, organization switching, update checks and
 * logout. Screens are refreshed through lazyLoad, onReloadRequested and onPageHidden, each of
 * which redraws the account header and the switch and starts a worker thread that measures the
 * cache size. The worker tasks post message codes to a weak handler, and its callback updates the
 * labels and dismisses the shared loading dialog. Logout clears stored credentials and caches,
 * tells the server, then fetches a default instance and restarts MainActivity, or falls back to
 * LoginActivity.
 */
package cn.com.teldadex.dz.view.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.application.DzApplication;
import cn.com.teldadex.dz.config.AppEnvironment;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.BaseResponse;
import cn.com.teldadex.dz.model.InstanceInfo;
import cn.com.teldadex.dz.model.MessageModel;
import cn.com.teldadex.dz.model.Result;
import cn.com.teldadex.dz.model.UpgradeInfoWrapper;
import cn.com.teldadex.dz.model.event.EventHeadImg;
import cn.com.teldadex.dz.presenter.api.ApiObserver;
import cn.com.teldadex.dz.presenter.api.RetrofitClient;
import cn.com.teldadex.dz.presenter.business.BookanDownloadManager;
import cn.com.teldadex.dz.presenter.business.FileCleaner;
import cn.com.teldadex.dz.presenter.business.Refreshable;
import cn.com.teldadex.dz.presenter.business.UpdateManager;
import cn.com.teldadex.dz.presenter.service.AudioServiceHolder;
import cn.com.teldadex.dz.presenter.service.LockService;
import cn.com.teldadex.dz.presenter.service.voice.VoiceServiceHolder;
import cn.com.teldadex.app.utils.CacheManager;
import cn.com.teldadex.app.utils.FileUtils;
import cn.com.teldadex.app.utils.JsonUtils;
import cn.com.teldadex.app.utils.MessageStore;
import cn.com.teldadex.app.utils.PreferenceHelper;
import cn.com.teldadex.app.utils.StringUtils;
import cn.com.teldadex.dz.view.activity.AboutActivity;
import cn.com.teldadex.dz.view.activity.BaseActivity;
import cn.com.teldadex.dz.view.activity.BindPhoneActivity;
import cn.com.teldadex.dz.view.activity.LoginActivity;
import cn.com.teldadex.dz.view.activity.MainActivity;
import cn.com.teldadex.dz.view.activity.MessageActivity;
import cn.com.teldadex.dz.view.activity.MyDataActivity;
import cn.com.teldadex.dz.view.activity.SuggestActivity;
import cn.com.teldadex.dz.view.base.BaseFragment;
import cn.com.teldadex.dz.view.widget.LoadingDialog;

import com.aliyun.v5.AliLogHelper;
import com.badoo.mobile.util.WeakHandler;
import com.umeng.analytics.MobclickAgent;
import com.yhao.floatwindow.FloatWindow;

import cn.com.teldadex.dz.view.image.ImageLoader;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment for my information screen.
 */

public class MineFragment extends BaseFragment {
    /**
     * Message codes that the worker tasks post to handler; each code maps to one case in its
     * callback.
     */
    private static final int MSG_CLEAR_FINISHED = 1;
    private static final int MSG_SIZE_UPDATED = 2;
    private static final int MSG_DISMISS_LOADING = 3;

    /**
     * Request code shared by the install-permission request and the unknown-sources settings
     * screen, so onRequestPermissionsResult and onActivityResult both lead back to the same
     * permission check.
     */
    public static final int REQUEST_INSTALL_CODE = 20;

    TextView loginText;
    View separatorView;
    FrameLayout appBarLayout;
    RelativeLayout menuBarLayout;
    LinearLayout accountBarLayout;
    FrameLayout accountBarTop;
    TextView profileView;
    ImageView messageView;
    LinearLayout orgSwitchLayout;
    public ImageView headImageView;
    RelativeLayout loginLayout;
    TextView clearTickText;
    TextView versionText;
    TextView phoneText;
    TextView orgText;
    ImageView switchImage;

    /**
     * Last formatted size from CacheSizeTask. The clear-finished toast reports this value, so it
     * shows the size measured before the clear ran.
     */
    private String cacheSizeText = null;
    /**
     * Written by CacheSizeTask on its worker thread and reset to 0 after a cache clear.
     * onClearCacheClicked opens the confirm dialog only when this is above 0.
     */
    private double cacheBytes = 0;
    /**
     * Created lazily and shared by cache clearing and download clearing; onDestroy dismisses it
     * and sets it to null.
     */
    private LoadingDialog loadingDialog = null;
    /**
     * In-memory copy of the stored landscape setting. refreshSwitchUi reloads it and
     * toggleReaderLandscape flips it.
     */
    private boolean readerLandSwitchOn = false;
    private OrgSwitchDialogFragment orgSwitchDialog;
    /**
     * True between onResume and onPause; showOrgSwitch commits its dialog only while this is true.
     */
    private boolean resumed;
    private AlertDialog installDialog;
    /**
     * Kept apart from loadingDialog. onPause dismisses and clears it and onStop clears it, so
     * showLogoutProgress builds a new one on its next call.
     */
    private LoadingDialog logoutDialog;
    /**
     * Scratch flag for onPageHidden's scan of stored messages; it goes back to false at the end of
     * each non-empty scan.
     */
    private boolean hasUnreadMessage;

    /**
     * Worker threads post their results here instead of touching views; the labels and the loading
     * dialog are updated in this callback.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CLEAR_FINISHED:
                    // Reset so that a second tap on the clear-cache row shows the "nothing to
                    // clear" snackbar until CacheSizeTask measures again.
                    cacheBytes = 0;
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    clearTickText.setText(getString(R.string.settings_cache_size));
                    // The success string is a format template filled with cacheSizeText, parsed as
                    // HTML, and turned back into plain text for the toast.
                    DzApplication.getSingleToast().show(Html.fromHtml(String.format(getResources().getString(R.string.clear_cache_success), cacheSizeText)).toString());
                    break;
                case MSG_SIZE_UPDATED:
                    cacheSizeText = (String) msg.obj;
                    clearTickText.setText(cacheSizeText);
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    break;
                case MSG_DISMISS_LOADING:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets the message go on to the handler's own handleMessage as well.
            return false;
        }
    });


    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    /**
     * Casts the host to MainActivity, so a call from any other host throws ClassCastException.
     */
    private void setTabVisible(boolean visible) {
        if (visible) {
            ((MainActivity) getActivity()).mTabLayout.setVisibility(View.VISIBLE);
        } else {
            ((MainActivity) getActivity()).mTabLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Removes the category list cache entries for resource types 1, 2 and 3. With the templates as
     * written, the keys resolve to "1_categoryList", "2_categoryList" and "3_categoryList". Called
     * during logout.
     */
    private void clearCategoryCache() {
        String key = "{restype}_categoryList";
        String fullUser = AppSettings.getUserIdString() + "_" + AppSettings.getUserId();
        key = key.replace("{username}", fullUser).replace("{restype}", "1");

        String key2 = "{restype}_categoryList";
        fullUser = AppSettings.getUserIdString() + "_" + AppSettings.getUserId();
        key2 = key2.replace("{username}", fullUser).replace("{restype}", "2");

        String key3 = "{restype}_categoryList";
        fullUser = AppSettings.getUserIdString() + "_" + AppSettings.getUserId();
        key3 = key3.replace("{username}", fullUser).replace("{restype}", "3");

        CacheManager.get(AppEnvironment.appContext).remove(key2);
        CacheManager.get(AppEnvironment.appContext).remove(key);
        CacheManager.get(AppEnvironment.appContext).remove(key3);
    }


    public static MineFragment newInstance() {
        MineFragment fragment = new MineFragment();
        return fragment;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my;
    }


    @Override
    protected void initViews() {
        // requireView throws when the layout is not yet inflated, so this must run after the view
        // exists.
        View contentView = requireView();
        switchImage = contentView.findViewById(R.id.myself_readerland_switch);
        switchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleReaderLandscape();
            }
        });
        // The size label itself opens the clear-downloads dialog, while the clearCacheLy row goes
        // through onClearCacheClicked; the two paths delete different sets of folders.
        clearTickText = contentView.findViewById(R.id.setting_clear_tick);
        clearTickText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearDownloadDialog();
            }
        });
        loginText = contentView.findViewById(R.id.loginTv);
        loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLogoutClicked();
            }
        });

        separatorView = contentView.findViewById(R.id.seprateLoginView);
        appBarLayout = contentView.findViewById(R.id.appbarlayout);
        menuBarLayout = contentView.findViewById(R.id.menubarlayout);
        accountBarLayout = contentView.findViewById(R.id.accountbarlayout);
        accountBarTop = contentView.findViewById(R.id.accountbar_top);
        profileView = contentView.findViewById(R.id.myprofileIv);
        messageView = contentView.findViewById(R.id.messageIv);
        orgSwitchLayout = contentView.findViewById(R.id.orgSwitchIv);
        orgSwitchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOrgSwitch();
            }
        });
        headImageView = (ImageView) contentView.findViewById(R.id.headImgIv);
        loginLayout = contentView.findViewById(R.id.rl_login);
        phoneText = contentView.findViewById(R.id.phoneNumTv);
        versionText = contentView.findViewById(R.id.setting_version_tick);
        orgText = contentView.findViewById(R.id.orgTv);

        contentView.findViewById(R.id.myself_about_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAboutClicked();
            }
        });
        contentView.findViewById(R.id.feedbackLy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFeedbackClicked();
            }
        });
        contentView.findViewById(R.id.checkVersionLy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkVersion();
            }
        });
        contentView.findViewById(R.id.clearCacheLy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClearCacheClicked();
            }
        });
        contentView.findViewById(R.id.qrcodeShareLy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareQrcode();
            }
        });

        // Top padding equal to the status bar height keeps the header content below the status
        // bar.
        appBarLayout.setBackgroundResource(R.drawable.dj_mine_top_bg);
        appBarLayout.setPadding(0, BaseActivity.getStatusBarHeight(getActivity()), 0, 0);

        menuBarLayout.setVisibility(View.GONE);
        accountBarLayout.setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams appBarParams = (LinearLayout.LayoutParams) appBarLayout.getLayoutParams();
        appBarParams.height = (int) getResources().getDimension(R.dimen.dp_210);
        appBarLayout.setLayoutParams(appBarParams);

        LinearLayout.LayoutParams accountBarTopParams = (LinearLayout.LayoutParams) accountBarTop.getLayoutParams();
        // The top margin is dp_33 minus the status bar height, which cancels the padding above, so
        // the account bar sits dp_33 below the top of the header. For a 75 px status bar and a
        // dp_33 of 99 px, 75 of padding plus 24 of margin gives 99.
        accountBarTopParams.setMargins((int) getResources().getDimension(R.dimen.dp_16), (int) getResources().getDimension(R.dimen.dp_33) - BaseActivity.getStatusBarHeight(getActivity()), 0, 0);
        accountBarTop.setLayoutParams(accountBarTopParams);
    }

    /**
     * Logs the click, then opens AboutActivity through startActivityCheckLogin.
     */
    void onAboutClicked() {
        AliLogHelper.getInstance().logClickAbout();
        startActivityCheckLogin(AboutActivity.class);
    }

    /**
     * Redraws the header for the current AppSettings.displayMode and asks the server for upgrade
     * info to refresh the version label. It runs on every reload and every onPageHidden pass, and
     * each call replaces the click listeners rather than adding to them.
     */
    private void refreshAccountUi() {
        // Mode 1 shows the user's phone and organization title; the profile opens MyDataActivity
        // and the organization switch is shown.
        if (AppSettings.displayMode == 1) {
            profileView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityCheckLogin(MyDataActivity.class);
                }
            });
            phoneText.setText(AppSettings.getUserPhone());
            InstanceInfo.InstanceInfoBean instanceInfoBean = AppSettings.loadInstanceInfo();
            // Missing instance info leaves the organization label empty.
            String orgTitle = instanceInfoBean != null ? instanceInfoBean.getOrgtitle() : "";
            orgText.setText(orgTitle);
            orgSwitchLayout.setVisibility(View.VISIBLE);
        } else if (AppSettings.displayMode == 0) {
            profileView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityCheckLogin(BindPhoneActivity.class);
                }
            });
            InstanceInfo.InstanceInfoBean instanceInfoBean = AppSettings.loadInstanceInfo();
            phoneText.setText(instanceInfoBean.getOrgtitle());
            orgText.setText("");
            orgSwitchLayout.setVisibility(View.GONE);
        } else if (AppSettings.displayMode == 2) {
            profileView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityCheckLogin(LoginActivity.class);
                }
            });
            messageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityCheckLogin(LoginActivity.class);
                }
            });

            headImageView.setClickable(true);
            headImageView.setImageResource(R.drawable.mine_img);
            headImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityCheckLogin(LoginActivity.class);
                }
            });

            loginLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityCheckLogin(LoginActivity.class);
                }
            });

            // The two labels read "please tap to log in" and "log in to enjoy more services".
            phoneText.setText("请点击登录");
            orgText.setText("登录后享受更多服务");
            orgSwitchLayout.setVisibility(View.INVISIBLE);
            loginText.setVisibility(View.GONE);
            separatorView.setVisibility(View.GONE);
        }

        // Runs for every mode other than 2: messages open MessageActivity with request code 2, the
        // avatar stops taking taps, and the logout entry and separator come back.
        if (AppSettings.displayMode != 2) {
            messageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openActivityForResult(MessageActivity.class, 2);
                }
            });

            headImageView.setClickable(false);

            // With no stored photo URL, the avatar keeps whatever image it already shows.
            if (!TextUtils.isEmpty(AppSettings.getUserPhoto())) {
                ImageLoader
                        .getInstance()
                        .displayImage(getActivity(), headImageView, AppSettings.getUserPhoto(), R.drawable.headimage, R.drawable.headimage, 3);
            }

            loginText.setVisibility(View.VISIBLE);
            separatorView.setVisibility(View.VISIBLE);
        }

        // The version label changes only when this request answers. The request runs on the io
        // scheduler and its result is delivered on the main thread.
        RetrofitClient
            .getOrgApi()
            .getUpgradeInfo("org/upgradeInfo", AppSettings.buildDeviceJsonWithApiVersion(AppEnvironment.appContext).toString())
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new ApiObserver<BaseResponse<UpgradeInfoWrapper>>() {
                @Override
                protected void handleData(BaseResponse<UpgradeInfoWrapper> response) {
                    if (response != null && response.data != null && response.data.getUpgradeInfo() != null) {
                        // A newer server version, for example 12 against a local 11, gives the
                        // plain "current version is V…" label; an equal or lower version gives
                        // "already the latest version V…". A missing payload or an error falls
                        // back to the plain label.
                        if (response.data.getUpgradeInfo().getVersion() > AppEnvironment.getVersionCode()) {
                            versionText.setText("当前版本是V" + AppEnvironment.getVersionName());
                        } else {
                            versionText.setText("当前已是最新版本V" + AppEnvironment.getVersionName());
                        }
                    } else {
                        versionText.setText("当前版本是V" + AppEnvironment.getVersionName());
                    }
                }

                @Override
                protected void showError(String message) {
                    versionText.setText("当前版本是V" + AppEnvironment.getVersionName());
                }
            });
    }

    /**
     * Hides the logout entry for the "mirror" channel, then matches the switch image to the stored
     * landscape setting.
     */
    private void refreshSwitchUi() {
        String channel = AppEnvironment.getUmengChannel();
        if (channel.equalsIgnoreCase("mirror")) {
            loginText.setVisibility(View.GONE);
        }
        readerLandSwitchOn = AppSettings.isReaderLandscape();
        if (readerLandSwitchOn)
            switchImage.setImageResource(R.drawable.btn_switch_open);
        else
            switchImage.setImageResource(R.drawable.btn_switch_close);
    }

    /**
     * Toggles the reader landscape switch
     */
    void toggleReaderLandscape() {
        // The flag is flipped first, the image redrawn, and only then is the setting stored, so
        // the stored value matches the image after each tap.
        readerLandSwitchOn = !readerLandSwitchOn;
        if (readerLandSwitchOn)
            switchImage.setImageResource(R.drawable.btn_switch_open);
        else
            switchImage.setImageResource(R.drawable.btn_switch_close);

        AppSettings.setReaderLandscape(readerLandSwitchOn);
    }

    /**
     * Feedback
     */
    void onFeedbackClicked() {
        AliLogHelper.getInstance().logClickFeedback();
        startActivityCheckLogin(SuggestActivity.class);
    }


    /**
     * Clear cache
     */
    void onClearCacheClicked() {
        AliLogHelper.getInstance().logClickClean();
        // cacheBytes is 0 until the first CacheSizeTask finishes and again after a completed
        // clear; in both states the user gets the "nothing to clear" snackbar.
        if (cacheBytes > 0) {
            showClearCacheDialog(getActivity());
        } else {
            showSnackbar(getString(R.string.clear_cache_null));
        }
    }

    boolean showClearDownloadDialog() {
        // The one-argument constructor applies the translucent no-title theme. The returned true
        // is not used by the click listener.
        Dialog d = new ClearDownloadDialog(getActivity());
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.show();
        return true;
    }

    /**
     * Start task to clear cache
     */
    private void startClearCache() {
        // Reuses the existing dialog and only swaps its message, so the cache and download flows
        // share one dialog instance.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(getActivity(), LoadingDialog.LoadingStyle.CIRCLE)
                    .setMessage(getString(R.string.loading));
        }
        loadingDialog.setMessage(getResources().getString(R.string.settings_clearing_cache));
        loadingDialog.show();
        // Deletion runs off the main thread; ClearCacheTask ends by posting MSG_CLEAR_FINISHED,
        // which dismisses this dialog.
        new Thread(new ClearCacheTask()).start();
    }

    private void startClearDownloads() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(getActivity(), LoadingDialog.LoadingStyle.CIRCLE)
                    .setMessage(getString(R.string.loading));
        }
        // The message reads "clearing download data, please wait". ClearDownloadTask ends with
        // MSG_DISMISS_LOADING, which only dismisses the dialog and leaves the size label as it was
        // until the next reload.
        loadingDialog.setMessage("正在清除下载数据，请稍后...");
        loadingDialog.show();

        new Thread(new ClearDownloadTask()).start();
    }

    /**
     * Version check
     */
    void checkVersion() {
        // Same request as in refreshAccountUi, but the outcome is reported in toasts. A newer
        // server version hands off to UpdateManager, whose Refreshable callback continues into
        // checkInstallPermission.
        RetrofitClient
            .getOrgApi()
            .getUpgradeInfo("org/upgradeInfo", AppSettings.buildDeviceJsonWithApiVersion(AppEnvironment.appContext).toString())
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new ApiObserver<BaseResponse<UpgradeInfoWrapper>>() {
                @Override
                protected void handleData(BaseResponse<UpgradeInfoWrapper> response) {
                    if (response == null || response.data == null || response.data.getUpgradeInfo() == null) {
                        // The toast reads "could not detect the server version"; the same text is
                        // shown on a request error.
                        DzApplication.getSingleToast().show("未能检测到服务器版本号");
                        return;
                    }
                    if (response.data.getUpgradeInfo().getVersion() > AppEnvironment.getVersionCode()) {
                        UpdateManager.getInstance().checkAppUpdate(getActivity(), true, new Refreshable() {
                            @Override
                            public void refresh() {
                                checkInstallPermission();
                            }
                        });
                    } else {
                        DzApplication.getSingleToast().show("当前已是最新版本");
                    }
                }

                @Override
                protected void showError(String message) {
                    DzApplication.getSingleToast().show("未能检测到服务器版本号");
                }
            });
    }


    /**
     * Logout
     */
    void onLogoutClicked() {
        // Logs the logout click before running the local and remote logout steps.
        AliLogHelper.getInstance().logLoginOut();
        logout();
    }

    private void logout() {
        // logoutRemote checks displayMode, and loadInstanceInfo later sets it to 2, so
        // logoutRemote has to run before that call.
        AppEnvironment.setBadgeCount(0);
        logoutRemote();
        // clear data of ad information
        String dir = AppEnvironment.getStorageDir() + "/.bookandz/ad" + File.separator + AppSettings.getInstanceName();
        // Deletes the per-instance ad folder and ad.json, the same paths that ClearCacheTask
        // removes.
        FileUtils.deleteFile(dir);
        String currentPath = getActivity().getFilesDir().getPath() + File.separator + "ad.json";
        FileUtils.deleteFile(currentPath);
        AppSettings.issueBackupCache.clear();
        AppSettings.issueCache.clear();
        // Stop service of reading locker screen
        if (AudioServiceHolder.getAudioService() != null) {
            getActivity().stopService(new Intent(getActivity(), LockService.class));
            AudioServiceHolder.getAudioService().shutdown();
        }
        if (VoiceServiceHolder.getService() != null) {
            getActivity().stopService(new Intent(getActivity(), LockService.class));
            VoiceServiceHolder.getService().stopAll();
        }
        // Hides the floating window registered as "FloatBall" and resets its position when it is
        // showing.
        if (FloatWindow.get("FloatBall") != null && FloatWindow.get("FloatBall").isShowing()) {
            FloatWindow.get("FloatBall").hide();
            FloatWindow.get("FloatBall").updateX(0);
            FloatWindow.get("FloatBall").updateY(1, 0.8f);
        }


        // The saved password and the checkbox flag are removed only when "isCheckBox" is false;
        // when it is true, both stay for the next login.
        if (!PreferenceHelper.getSecureBoolean("isCheckBox", false)) {
            PreferenceHelper.removeSecure("userPassword");
            PreferenceHelper.removeSecure("isCheckBox");
        }

        // "isActiveShowed" survives logout only in mode 1.
        if (AppSettings.displayMode != 1) {
            PreferenceHelper.removeSecure("isActiveShowed");
        }
        PreferenceHelper.removeSecure("isLogined");
        PreferenceHelper.removeSecure("userid");
        PreferenceHelper.removeSecure("instanceInfo");
        PreferenceHelper.removeSecure("userControlInfo");
        PreferenceHelper.removeSecure("orgControlInfo");
        // Clears the in-memory copies as well as the stored preference entries.
        AppSettings.instanceInfoCache = null;
        AppSettings.userInfoCache = null;
        AppSettings.orgUserInfoCache = null;
        AppSettings.cachedToken = null;
        PreferenceHelper.removeSecure("CurrentBookShelfStatus");
        clearCategoryCache();

        // Deletes the stored logo file when a path is recorded, then removes the preference entry.
        String logoFileName = PreferenceHelper.getString("logo", "");
        if (!StringUtils.isBlank(logoFileName)) {
            new File(logoFileName).delete();
        }
        PreferenceHelper.removeSecure("logo");

        AppSettings.setViewStatus(512);
        // The progress dialog stays up until loadInstanceInfo's request answers.
        showLogoutProgress(true);
        loadInstanceInfo();
    }

    /**
     * Switches to signed-out mode and fetches a default instance. On status 0 it stores the
     * instance and restarts MainActivity; on any other status or on an error it opens
     * LoginActivity. Both paths finish the current activity.
     */
    private void loadInstanceInfo() {
        // Set before the request is sent, so a refresh during the request already draws the
        // signed-out header.
        AppSettings.displayMode = 2;
        RetrofitClient.getApi().getInstanceById("api/orgInstanceInfo", "25957", "", "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new ApiObserver<BaseResponse<InstanceInfo>>() {
                @Override
                protected void handleData(BaseResponse<InstanceInfo> response) {
                    showLogoutProgress(false);
                    // A non-zero status is handled like showError.
                    if (response.status != 0) {
                        startActivityCheckLogin(LoginActivity.class);
                        getActivity().finish();
                        return;
                    }
                    // Stores the fetched instance as the signed-out state and clears the per-user
                    // entries again, including userkey, which logoutRemote removes only in mode 1.
                    PreferenceHelper.putSecureBoolean("isLogined", false);
                    PreferenceHelper.putSecureString("instanceInfo", JsonUtils.toJson2(response.data));
                    PreferenceHelper.removeSecure("userControlInfo");
                    PreferenceHelper.removeSecure("orgControlInfo");
                    PreferenceHelper.removeSecure("userkey");
                    // The backup and the current instance cache both point to the same fetched
                    // object.
                    AppSettings.instanceInfoBackup = response.data.getInstanceInfo();
                    AppSettings.instanceInfoCache = response.data.getInstanceInfo();
                    AppSettings.orgUserInfoCache = null;
                    AppSettings.userInfoCache = null;
                    AppSettings.cachedToken = null;

                    startActivityCheckLogin(MainActivity.class);
                    getActivity().finish();
                }

                @Override
                protected void showError(String message) {
                    showLogoutProgress(false);
                    startActivityCheckLogin(LoginActivity.class);
                    getActivity().finish();
                }
            });
    }

    /**
     * Only mode 1 sessions are reported to the server. A reply only marks the user as not logged
     * in, and errors are ignored.
     */
    private void logoutRemote() {
        if (AppSettings.displayMode == 1) {
            // Read the key before it is removed so the server receives it
            String userkey = PreferenceHelper.getSecureString("userkey", "");
            PreferenceHelper.removeSecure("userkey");
            RetrofitClient.getApi().loginOut("uc/logout", userkey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<BaseResponse<Result>>() {
                    @Override
                    protected void handleData(BaseResponse<Result> response) {
                        PreferenceHelper.putSecureBoolean("isLogined", false);
                    }

                    @Override
                    protected void showError(String message) {

                    }
                });
        }
    }

    /**
     * Color 0 makes the window background transparent, so only the custom layout is drawn.
     */
    private void showClearCacheDialog(final Context context) {
        Dialog d = new ClearCacheDialog(context);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        d.show();
    }

    /**
     * Builds the dialog lazily. onPause and onStop set logoutDialog to null, so a call after
     * either one builds a new dialog instead of reaching the one shown earlier.
     */
    private void showLogoutProgress(boolean show) {
        if (logoutDialog == null) {
            logoutDialog = LoadingDialog.create(getActivity(), LoadingDialog.LoadingStyle.CIRCLE);
            logoutDialog.setMessage("退出登录中...");
        }
        if (show) {
            logoutDialog.show();
        } else {
            logoutDialog.dismiss();
        }
    }

    private void clearBusinessData() {
        BookanDownloadManager.getInstance().clearQueue();
        BookanDownloadManager.getInstance().clearTasks();
        BookanDownloadManager.getInstance().clearRecords();
        BookanDownloadManager.getInstance().clearCache();
    }

    /**
     * Shows the share QR code in a full-screen popup and dims the window behind it
     */
    void showShareQrcode() {
        View popupView = View.inflate(getActivity(), R.layout.popupwindow_facetoface, null);
        View closeView = popupView.findViewById(R.id.my_qrcode_close);
        // A focusable full-screen popup, so it takes the touches while it is shown.
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        WindowManager.LayoutParams attributes = getActivity().getWindow().getAttributes();
        // Dims the whole activity window to 30% opacity while the popup is up.
        attributes.alpha = 0.3f;
        getActivity().getWindow().setAttributes(attributes);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // The dismiss listener restores full opacity however the popup closes, whether by the
        // close button or by an outside touch.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams attributes = getActivity().getWindow().getAttributes();
                attributes.alpha = 1.0f;
                getActivity().getWindow().setAttributes(attributes);
            }
        });
        AliLogHelper.getInstance().logClickShareApp();
    }

    /**
     * Runs on its own thread from startClearCache. It deletes the ad data, the data folder under
     * the cache dir, small image files and the shared file folder, then posts MSG_CLEAR_FINISHED.
     */
    private class ClearCacheTask implements Runnable {
        @Override
        public void run() {
            // Clear ad information
            String dir = AppEnvironment.getStorageDir() + "/.bookandz/ad" + File.separator + AppSettings.getInstanceName();
            FileUtils.deleteFile(dir);
            String currentPath = AppEnvironment.appContext.getFilesDir().getPath() + File.separator + "ad.json";
            FileUtils.deleteFile(currentPath);
            FileCleaner.deleteFolder(AppEnvironment.appContext.getCacheDir().getPath() + File.separator + "data", true);

            //image cache
            File file = new File(AppEnvironment.getStorageDir() + "/.bookandz/image");
            // listFiles returns null when the folder is missing, hence the check below.
            File[] files = file.listFiles();

            if (files != null) {
                for (File currentFile : files) {
                    // Only top-level files under 200000 bytes are deleted: a 150000-byte file
                    // goes, a 250000-byte file stays, and subfolders are not entered.
                    if (currentFile.exists() && currentFile.isFile() && currentFile.length() < 200000) {
                        currentFile.delete();
                    }
                }
            }

            FileCleaner.deleteFolder(AppEnvironment.getStorageDir() + "/.bookandz/file", true);

            handler.sendEmptyMessage(MSG_CLEAR_FINISHED);

        }
    }

    /**
     * Wider than ClearCacheTask: it removes the whole ad, image, paper and file folders, the data
     * folder in the cache dir and the app's files dir, then posts MSG_DISMISS_LOADING.
     */
    private class ClearDownloadTask implements Runnable {
        @Override
        public void run() {
            FileCleaner.deleteFolder(AppEnvironment.getStorageDir() + "/.bookandz/ad", true);
            FileCleaner.deleteFolder(AppEnvironment.getStorageDir() + "/.bookandz/image", true);
            FileCleaner.deleteFolder(AppEnvironment.getStorageDir() + "/.bookandz/paper", true);
            FileCleaner.deleteFolder(AppEnvironment.getStorageDir() + "/.bookandz/file", true);
            FileCleaner.deleteFolder(AppEnvironment.appContext.getCacheDir() + "/data", true);
            FileCleaner.deleteFolder(AppEnvironment.appContext.getFilesDir().getPath(), true);
            handler.sendEmptyMessage(MSG_DISMISS_LOADING);
        }
    }

    /**
     * Adds up the cache dir, the files dir, and the ad and cache folders on external storage. It
     * stores the byte count in cacheBytes and posts the formatted text as msg.obj.
     */
    private class CacheSizeTask implements Runnable {
        @Override
        public void run() {
            // Casting the first term to double makes the whole sum a double addition.
            double size = (double) FileCleaner.getFolderSize(AppEnvironment.appContext.getCacheDir())
                    + FileCleaner.getFolderSize(AppEnvironment.appContext.getFilesDir())
                    + FileCleaner.getFolderSize(new File(AppEnvironment.getStorageDir() + "/.bookandz/ad"))
                    + FileCleaner.getFolderSize(new File(AppEnvironment.getStorageDir() + "/.bookandz/cache"));

            cacheBytes = size;
            String sizeText = FileCleaner.formatSize(size);
            // obj carries the formatted text, so the handler only has to set the label.
            Message msg = new Message();
            msg.what = MSG_SIZE_UPDATED;
            msg.obj = sizeText;
            handler.sendMessage(msg);
        }
    }


    /**
     * A new dialog fragment is created on every tap; when the fragment is not resumed, the dialog
     * is stored but never shown.
     */
    void showOrgSwitch() {
        orgSwitchDialog = OrgSwitchDialogFragment.newInstance("MainActivity");
        // Not cancelable, so back presses and outside taps do not close it.
        orgSwitchDialog.setCancelable(false);
        if (resumed) {
            orgSwitchDialog.show(getChildFragmentManager(), "orgswitchfragment");
        }
    }

    private void checkInstallPermission() {
        // From Android 8.0, installing an update needs the install-packages permission; on older
        // versions the update check goes ahead directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean hasInstalledPermission = getActivity().getPackageManager().canRequestPackageInstalls();
            if (hasInstalledPermission) {
                UpdateManager.getInstance().checkUpdate(getActivity(), false);
            } else {
                // The title reads "app upgrade permission request" and the message points to
                // allowing unknown sources in settings. "Open now" requests the permission;
                // "cancel" only closes the dialog.
                installDialog = new AlertDialog.Builder(getActivity())
                        .setTitle("应用升级权限申请")
                        .setMessage("请在-应用设置-应用-未知来源-中允许")
                        .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                requestPermissions(new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, REQUEST_INSTALL_CODE);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setCancelable(false)
                        .show();
            }
        } else {
            UpdateManager.getInstance().checkUpdate(getActivity(), false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_INSTALL_CODE:
                // Coming back from the unknown-sources settings screen runs the check again, so
                // the dialog reappears if permission is still missing.
                checkInstallPermission();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers once per instance; the check avoids registering the same subscriber twice,
        // which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // Pairs with the registration in onCreate, so events keep arriving while the fragment is
        // paused or its view is gone.
        EventBus.getDefault().unregister(this);
    }


    /**
     * Sticky, so the last ProfileChangedEvent posted before registration is delivered too. The
     * phone is read again from AppSettings, not from the event.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEventSubscribe(MyDataActivity.ProfileChangedEvent event) {
        phoneText.setText(AppSettings.getUserPhone());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag here stops showOrgSwitch from showing its dialog while the fragment is
        // in the background.
        resumed = false;
        MobclickAgent.onPageEnd(className);
        if (logoutDialog != null) {
            logoutDialog.dismiss();
            logoutDialog = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_INSTALL_CODE:
                // When granted, the update proceeds. When denied, or when the result is empty, the
                // unknown-sources settings page for this package opens, and its result comes back
                // to onActivityResult under the same code.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    UpdateManager.getInstance().checkUpdate(getActivity(), false);
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, REQUEST_INSTALL_CODE);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        MobclickAgent.onPageStart(className);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dropped again here; showLogoutProgress recreates it when needed.
        logoutDialog = null;
    }

    @Override
    protected void onFragmentPause() {
    }

    @Override
    protected void lazyLoad() {
        // The first load goes through the same path as later reloads.
        onReloadRequested();
    }

    @Override
    public void onReloadRequested() {
        // Each reload redraws the header and the switch and starts a new CacheSizeTask thread;
        // repeated calls start separate threads.
        super.onReloadRequested();
        refreshAccountUi();
        refreshSwitchUi();
        new Thread(new CacheSizeTask()).start();
    }

    @Override
    public void onFragmentResume() {
        // Resume goes through onPageHidden, so both paths rescan messages and refresh the screen.
        onPageHidden();
    }

    @Override
    public void onPageHidden() {
        super.onPageHidden();
        // Looks for a stored message with status 1. Finding one sets the new-message flag;
        // otherwise the flag is cleared and the badge count reset. A null or empty list counts as
        // no unread messages.
        List<MessageModel> list = MessageStore.loadMessages();
        if (list != null && list.size() > 0) {
            for (MessageModel model : list) {
                if (model.status == 1) {
                    AppSettings.setNewMessageFlag(true);
                    hasUnreadMessage = true;
                    break;
                }
            }
            if (!hasUnreadMessage) {
                AppSettings.setNewMessageFlag(false);
                AppEnvironment.resetBadgeCount();
            }
            // Reset so the next scan starts from false.
            hasUnreadMessage = false;
        } else {
            AppSettings.setNewMessageFlag(false);
            AppEnvironment.resetBadgeCount();
        }
        refreshAccountUi();
        refreshSwitchUi();
        new Thread(new CacheSizeTask()).start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventSubscribe(EventHeadImg eventUpdateAvatar) {
        // Loads the avatar from the event's image value, with the default head image as
        // placeholder and error image, using the same options as refreshAccountUi.
        ImageLoader
                .getInstance()
                .displayImage(getActivity(), headImageView, eventUpdateAvatar.image.getValue(), R.drawable.headimage, R.drawable.headimage, 3);
    }

    /**
     * Confirm dialog for the clear-cache row. Confirm starts startClearCache and closes the
     * dialog; cancel and the close icon only close it. Theme id 0 makes AlertDialog use the
     * context's default dialog theme.
     */
    private class ClearCacheDialog extends AlertDialog {
        ClearCacheDialog(Context context, int themeResId) {
            super(context, themeResId);
        }

        ClearCacheDialog(Context context) {
            this(context, 0);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_defineself);
            // Outside taps are ignored, so the user has to pick a button.
            setCanceledOnTouchOutside(false);
            Button btn_confirm = (Button) findViewById(R.id.btn_dialog_confirm);
            Button btn_cancel = (Button) findViewById(R.id.btn_dialog_cancel);
            ImageView btn_close = (ImageView) findViewById(R.id.iv_dialog_close);
            TextView content = (TextView) findViewById(R.id.tv_dialog_content);
            content.setText(getString(R.string.clear_cache_dialog_content));
            btn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startClearCache();
                    ClearCacheDialog.this.dismiss();
                }
            });
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClearCacheDialog.this.dismiss();
                }
            });
            btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClearCacheDialog.this.dismiss();
                }
            });
        }
    }

    /**
     * Confirm dialog for the clear-downloads path opened from the size label. Confirm starts
     * startClearDownloads and closes the dialog; cancel only closes it.
     */
    private class ClearDownloadDialog extends Dialog {
        ClearDownloadDialog(Context context, int themeResId) {
            super(context, themeResId);
        }

        ClearDownloadDialog(Context context) {
            this(context, R.style.Translucent_NoTitle);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.item_dialog_defineself);
            // Outside taps are ignored here as well, since the download clear removes whole
            // folders.
            setCanceledOnTouchOutside(false);
            Button btn_confirm = (Button) findViewById(R.id.clear_cache_dialog_confirm);
            Button btn_cancel = (Button) findViewById(R.id.clear_cache_dialog_cancel);
            TextView content = (TextView) findViewById(R.id.clear_cache_dialog_notice);
            content.setText(getString(R.string.clear_down_dialog_content));
            btn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startClearDownloads();
                    ClearDownloadDialog.this.dismiss();
                }
            });
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClearDownloadDialog.this.dismiss();
                }
            });

        }
    }
}
