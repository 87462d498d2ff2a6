package cn.com.teldadex.dz.application;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.config.AppEnvironment;
import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.model.event.FloatEvent;
import cn.com.teldadex.dz.presenter.service.AudioServiceHolder;
import cn.com.teldadex.dz.presenter.service.LockService;
import cn.com.teldadex.dz.presenter.service.voice.VoiceServiceHolder;
import cn.com.teldadex.dz.view.widget.SingleToast;
import cn.com.teldadex.dz.view.widget.MyCycleView;
import cn.com.teldadex.dz.view.activity.DjVoiceActivity;
import cn.com.teldadex.dz.view.activity.VoiceReadActivity;
import cn.com.teldadex.app.utils.LogUtils;
import cn.com.teldadex.app.utils.PreferenceHelper;

import com.iflytek.cloud.SpeechUtility;
import com.lzy.okgo.OkGo;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.Settings;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.yhao.floatwindow.e_2;
import com.yhao.floatwindow.l_2;
import com.yhao.floatwindow.s_2;

import java.io.File;

import org.geometerplus.zlibrary.ui.android.library.ZLApplicationHelper;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Process-wide application object. onCreate sets up SDKs, logging, crash handling and the two
 * tagged float windows, and the object then receives FloatEvent on the main thread.
 */
public final class DzApplication extends BaseApplication {

    private final static String TAG = DzApplication.class.getSimpleName();

    private Context context;

    /**
     * Assigned in onCreate, so getInstance returns null until the application has been created.
     */
    private static volatile DzApplication instance = null;
    public final static String CALLBACK_RECEIVER_ACTION = "callback_receiver_action";
    private static SingleToast singleToast;

    public boolean isAppActive;

    {

        // This instance initializer runs before the constructor body and before onCreate, so the
        // share platforms are configured before UMShareAPI.get is called.
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET",
                "http://sns.whalecloud.com");
    }

    public DzApplication() {
    }


    public static DzApplication getInstance() {
        return instance;
    }

    public static SingleToast getSingleToast() {
        return singleToast;
    }

    /**
     * Delivered on the main thread because the handler touches window views and resources.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dispatchFloatEvent(FloatEvent event) {

        dispatchFloatStatus(event.getEventType());

    }

    /**
     * 根据当前页面与播放状态显示或隐藏悬浮球
     */
    private void dispatchFloatStatus(int eventType) {
        LogUtils.logInfo("Voice play eventType dispatchFloatStatus" + eventType);
        // This expects ForegroundDetector to have recorded a resumed activity. Matching is by
        // substring of the local class name, so any class whose name contains one of these strings
        // takes the first branch.
        String localClassName = AppSettings.currentActivity.getLocalClassName();

        if (localClassName.contains("SplashActivity") || localClassName.contains("ListenGuideActivity")
                || localClassName.contains("DjVoiceActivity") || localClassName.contains("VoiceReadActivity")
                || localClassName.contains("EpubReadActivity")
                ||localClassName.contains("EpubCatalogActivity")
                || localClassName.contains("BookVoiceTextActivity")
                || localClassName.contains("MagazineReadActivity")
                || localClassName.contains("MagazineReadLActivity")
                || localClassName.contains("PaperReadActivity")
                || localClassName.contains("CatalogActivity")
                || localClassName.contains("CatalogMoreActivity")
                || localClassName.contains("ContentWebViewActivity")
                || localClassName.contains("VoiceLockScreenActivity")
                || localClassName.contains("AudioLockScreenActivity")) {
            e_2.f("FloatBall").e();
        } else {
            // Event type 0 goes with the audio service and 1 with the voice service. Each branch
            // reaches the g() call only while its own service reports playing; otherwise FloatBall
            // gets the same e() call as on the listed pages.
            if (eventType == 0
                    && AudioServiceHolder.getAudioService() != null
                    && AudioServiceHolder.getAudioService().isPlaying()) {
                LogUtils.logInfo("Voice play eventType" + eventType);

                e_2.f("FloatBall").g();

            } else if (eventType == 1
                    && VoiceServiceHolder.getService() != null
                    && VoiceServiceHolder.getService().isPlaying()) {
                LogUtils.logInfo("Voice play eventType" + eventType);

                // The bitmap is decoded again on every voice event and put into the cycle view
                // before the g() call.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_dj_voice);
                MyCycleView myCycleView = e_2.f("FloatBall").b().findViewById(R.id.myCycleView);
                myCycleView.setBitMap(bitmap);
                e_2.f("FloatBall").g();

            } else {
                e_2.f("FloatBall").e();
            }
        }
        // FloatRecycle gets the e() call whichever branch ran.
        e_2.f("FloatRecycle").e();
    }


    public Context getContext() {
        return context;
    }

    public float getDensity() {

        return getResources().getDisplayMetrics().density;
    }

    public int getScreenWidth() {

        return getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {

        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Side effect: caches density in AppEnvironment each time the height is read.
        AppEnvironment.density = metrics.density;

        return metrics.heightPixels;

    }


    @Override
    public void onCreate() {
        super.onCreate();
        AppSettings.isRefreshing = true;
        // These are set first so getInstance and getContext already return this object during the
        // initialisation below.
        instance = this;
        context = this;
        AppEnvironment.appContext = getApplicationContext();
        AppEnvironment.packageName = getPackageName();
        UMShareAPI.get(this);
        // OkGo
        OkGo.p().t(this);
        com.lzy.okserver.OkDownload.c().f().d(1);
        // getExternalFilesDir(null) can return null when shared storage is unavailable; new
        // File(null, child) then gives a relative "Download" path.
        File externalFilesDir = getExternalFilesDir(null);
        // This is the app-specific external folder, which needs no storage permission.
        File downloadRoot = new File(externalFilesDir, Environment.DIRECTORY_DOWNLOADS);
        com.lzy.okserver.OkDownload.c().p(downloadRoot.getAbsolutePath());
        // 加载tbs内核
        initX5();
        singleToast = new SingleToast(this);

        SpeechUtility.createUtility(this, "appid=" + "YOUR_IFLYTEK_APP_ID");

        ZLApplicationHelper.install(this);
        // Installed after the SDKs above, so CrashHandler keeps the default handler present at
        // this point.
        registerCrashHandler();
        PreferenceHelper.init(this);
        AppEnvironment.appContext = getApplicationContext();
        AppEnvironment.packageName = getPackageName();
        // Init application foreground detection
        ForegroundDetector.init(this);
        Settings loggerSettings = Logger.init("bookan");
        // A DEBUG build takes the first value of each pair below, a release build the second plus
        // this extra call.
        if (!BaseApplication.DEBUG) {
            loggerSettings.hideThreadInfo();
        }
        loggerSettings
                .logLevel(BaseApplication.DEBUG ? com.orhanobut.logger.LogLevel.FULL : com.orhanobut.logger.LogLevel.NONE)
                .methodCount(BaseApplication.DEBUG ? 3 : 2)
                .methodOffset(BaseApplication.DEBUG ? 2 : 0);

        // Stored in seconds, not milliseconds.
        AppSettings.lastCheckTime = System.currentTimeMillis() / 1000;

        MobclickAgent.setDebugMode(BaseApplication.DEBUG);
        // Uncaught exceptions are left to CrashHandler instead of the analytics SDK.
        MobclickAgent.setCatchUncaughtExceptions(false);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);
        // Both windows are built before EventBus registration, so a FloatEvent never arrives
        // before "FloatBall" and "FloatRecycle" exist.
        initFloatWindows();
        EventBus.getDefault().register(this);
    }


    /**
     * Both methods are empty.
     */
    private l_2 floatBallCallback = new l_2() {
        @Override
        public void onSuccess() {

        }

        @Override
        public void a() {

        }
    };
    /**
     * Attached only to FloatBall. Only d() and f() act; the rest are empty.
     */
    private s_2 floatRecycleCallback = new s_2() {

        @Override
        public void a() {

            //不需要实现,占位

        }


        @Override
        public void e() {
            //不需要实现,占位

        }

        @Override
        public void b() {
            //不需要实现,占位

        }

        @Override
        public void c() {
            //不需要实现,占位

        }

        @Override
        public void onDismiss() {
            //不需要实现,占位

        }

        @Override
        public void d() {
            // Makes the same e() call on FloatRecycle that dispatchFloatStatus ends with.
            e_2.f("FloatRecycle").e();
        }


        /**
         * 停止播放功能浮窗回收
         */
        @Override
        public void f(int x, int y) {
            // Within 10 px of either side nothing happens. For example, with a width of 1080, only
            // x from 10 to 1070 goes on, so the last 10 px on the right never reach the stop
            // check.
            if (x < 10 || x > getScreenWidth() - 10) {
                return;
            }
            e_2.f("FloatRecycle").g();
            TextView playActionTv = e_2.f("FloatRecycle").b().findViewById(R.id.playActionTv);
            ImageView stopplayBgIv = e_2.f("FloatRecycle").b().findViewById(R.id.stopplayBgIv);


            // Outer zone: the bottom-right square of dp_150 per side, the same region given to
            // FloatRecycle in initFloatWindows. If dp_150 is 450 px on a 1080x1920 screen, this
            // means x > 630 and y > 1470.
            if (x > getScreenWidth() - getResources().getDimension(R.dimen.dp_150) && y > getScreenHeight() - getResources().getDimension(R.dimen.dp_150)) {
                stopplayBgIv.setImageResource(R.drawable.bg_float_stopplay_enlarge);
                playActionTv.setText("停止播放");


            } else {
                stopplayBgIv.setImageResource(R.drawable.bg_float_stopplay_reduce);
                playActionTv.setText("继续播放");
            }


            // Inner zone of dp_75 per side, nested inside the outer one, so the enlarged image is
            // already set. The h(0) and k(1, 0.8f) values match p(0) and s(1, 0.8f) given to
            // FloatBall at build time.
            if (x > getScreenWidth() - getResources().getDimension(R.dimen.dp_75) && y > getScreenHeight() - getResources().getDimension(R.dimen.dp_75)) {
                Log.i("FloatWindow", "FloatWindow");
                e_2.f("FloatBall").e();
                e_2.f("FloatRecycle").e();
                e_2.f("FloatBall").h(0);
                e_2.f("FloatBall").k(1, 0.8f);

                stopService(new Intent(context, LockService.class));
                // Either holder may return null; each service present is stopped.
                if (AudioServiceHolder.getAudioService() != null) {
                    AudioServiceHolder.getAudioService().stopPlayback();
                }
                if (VoiceServiceHolder.getService() != null) {
                    VoiceServiceHolder.getService().stopPlayback();
                }
            }
        }
    };


    private void initFloatWindows() {
        // Inflated with a null root, so layout params on the XML root are not applied.
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.stopplay_float_layout, null);


        // The dp_150 values and screen-minus-dp_150 offsets here match the outer zone tested in
        // f(x, y). Screen size is read once, at build time.
        e_2.g(getApplicationContext())
                .l(view)
                .n((int) getResources().getDimension(R.dimen.dp_150))
                .d((int) getResources().getDimension(R.dimen.dp_150))
                .p((int) (getScreenWidth() - getResources().getDimension(R.dimen.dp_150)))
                .r((int) (getScreenHeight() - getResources().getDimension(R.dimen.dp_150)))
                .b(false)
                .g(1)
                .j("FloatRecycle")
                .a();

        View view2 = LayoutInflater.from(getApplicationContext()).inflate(R.layout.float_layout, null);

        e_2.g(getApplicationContext())
                .l(view2)
                .o(0, 0.15f)
                .e(0, 0.15f)
                .p(0)
                .s(1, 0.8f)
                .b(false)
                .m(floatRecycleCallback)
                .i(floatBallCallback)
                .j("FloatBall")
                .a();


        // Voice is checked before audio, so if both play the tap opens DjVoiceActivity.
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from the application
        // context.
        view2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (VoiceServiceHolder.getService() != null
                        && VoiceServiceHolder.getService().isPlaying()) {
                    Intent intent = new Intent(context, DjVoiceActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if (AudioServiceHolder.getAudioService() != null
                        && AudioServiceHolder.getAudioService().isPlaying()) {
                    IssueInfo issueInfo = AudioServiceHolder.getAudioService().getPlayingIssue();

                    Intent intent = new Intent(context, VoiceReadActivity.class);
                    Bundle args = new Bundle();
                    // Extras are read by key name, so renaming a key means changing the reader
                    // too.
                    args.putParcelable("audio_issueinfo", issueInfo);
                    args.putBoolean("audio_is_play", true);
                    intent.putExtras(args);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                }

            }
        });


    }


    private void initX5() {


        // The callback only logs the view init result.
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean arg0) {
                Log.d("tbs_x5", " onViewInitFinished is " + arg0);
            }

            @Override
            public void onCoreInitFinished() {

            }
        };
        QbSdk.initX5Environment(getApplicationContext(), cb);

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    // 注册异常捕捉
    private void registerCrashHandler() {
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.install();
    }


}
