/*
 * Base screen that fixes the setup order for every subclass. onCreate inflates the layout through
 * the overridden setContentView, which first hands any intent extras to handleIntentExtras, then
 * builds a loading helper on the target view, and then calls initView. The remaining setup runs
 * only when a nonzero layout id is returned: storing screen metrics, pushing the activity onto the
 * shared activity stack and building a network listener. That listener is attached in onResume and
 * detached in onPause and onDestroy. Resume and stop also update an application-wide active flag,
 * and resume decides whether a floating ball window is shown.
 */
package cn.com.teldadex.dz.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.application.ActivityStack;
import cn.com.teldadex.dz.application.DzApplication;
import cn.com.teldadex.dz.config.AppEnvironment;
import cn.com.teldadex.dz.presenter.service.AudioServiceHolder;
import cn.com.teldadex.dz.presenter.service.voice.VoiceServiceHolder;
import cn.com.teldadex.app.utils.LogUtils;
import cn.com.teldadex.app.utils.StringUtils;
import cn.com.teldadex.dz.utils.network.NetworkStateReceiver;
import cn.com.teldadex.dz.view.widget.MyCycleView;
import cn.com.teldadex.dz.view.widget.loading.LoadingStatusHelper;

import com.badoo.mobile.util.WeakHandler;
import com.google.android.material.snackbar.Snackbar;
import com.yhao.floatwindow.FloatWindow;

import org.greenrobot.eventbus.EventBus;

import cn.com.teldadex.dz.utils.network.ConnectivityInfo;
import cn.com.teldadex.dz.utils.network.ConnectivityListener;

/**
 * 基Activity 用以规范场景跳转,提供对网络状态的及时捕获,Actiity栈管理及EventBus使用
 */
public abstract class BaseActivity extends AppCompatActivity {

    /*
        场景跳转方式
     */
    public enum TransitionType {
        /**
         * Values returned by getTransitionType; this class stores and applies none of them itself.
         */
        LEFT,
        LEFT1,
        RIGHT,
        TOP,
        BOTTOM,
        SCALE,
        FADE
    }

    /**
     * 是否支持滑动返回
     */
    protected boolean isSwipeEnabled() {
        // Returns false here, so subclasses must override it to opt in.
        return false;
    }

    /**
     * 用以规范场景跳转的方式
     * @return 预设的方式
     */
    protected abstract TransitionType getTransitionType();


    /**
     * Declared for subclasses; nothing in this class reads it.
     */
    protected abstract boolean isLoginRequired();

    /**
     * 获取Intent中携带的额外信息, 仅在存在额外信息时调用
     * @param bundle Intent中所带的数据包
     */
    protected abstract void handleIntentExtras(Bundle bundle);

    /**
     * 返回布局id, 为0时不设置内容视图
     * @return 布局id
     */
    protected abstract int getLayoutResId();

    /**
     * 用于显示加载状态和Snackbar的目标View, 可以为null
     * @return 目标View
     */
    protected abstract View getTargetView();


    /**
     * 在setContentView()中处理完Intent额外数据之后调用, 用于初始化控件
     */
    protected abstract void initView();

    /////////////////////////////////////////////////////////////////////////////////////////////

    public static class LoginEvent {
    }

    /**
     * Posted right after LoginEvent by gotoClass(Class) just before the login screen is started.
     */
    public static class LoginRedirectEvent {
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 网络状态监听器
     */
    private ConnectivityListener networkListener = null;
    /**
     * Set to this activity in onCreate only when a layout id is given; otherwise it stays null.
     */
    protected Context context = null;

    /**
     * log提示字符, 默认是当前的Activity类名
     */
    protected String className;
    /**
     * 屏幕宽度, 默认为0
     */
    protected int screenWidth = 0;
    /**
     * 屏幕高度, 默认是0
     */
    protected int screenHeight = 0;
    /**
     * 设备像素密度
     */
    protected float density = 0.0f;

    /**
     * 目标View上的加载状态控制器
     */
    public LoadingStatusHelper mTakeViewController = null;

    /**
     * Shared handler for subclasses; this class itself never posts to it.
     */
    protected WeakHandler helper = new WeakHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLayoutResId is called twice, so it should return the same value each time. A zero
        // skips everything below, leaving context, className, the metrics and the network listener
        // unset.
        if (getLayoutResId() != 0) {
            setContentView(getLayoutResId());
            context = this;
            className = getClass().getSimpleName();
            // 将当前Activity推入到栈中
            ActivityStack.getInstance().push(this);
            // Pixel sizes come from the default display and follow the current orientation.
            // density is the scale factor; for example, 3.0 means 1dp equals 3 pixels.
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            density = metrics.density;
            screenHeight = metrics.heightPixels;
            screenWidth = metrics.widthPixels;
            // The listener only forwards to the overridable hooks below. It is registered with
            // NetworkStateReceiver in onResume, not here.
            networkListener = new ConnectivityListener() {
                @Override
                public void onConnectivityChanged(ConnectivityInfo connectivityInfo) {
                    BaseActivity.this.onNetworkChanged(connectivityInfo);
                }

                @Override
                public void onConnectivityLost() {
                    BaseActivity.this.onNetworkLost();
                }
            };
        } else {
            LogUtils.logInfo("Must return a right contentView layout resource Id");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers screens created without a layout, where no listener was built.
        if (networkListener != null) {
            NetworkStateReceiver.removeListener(networkListener);
            NetworkStateReceiver.unregister(this);
        }
        // 销毁时(包括配置变化重建)将当前Activity移出栈
        ActivityStack.getInstance().remove(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaching on every pause means a paused screen gets no connectivity callbacks. onResume
        // re-adds the same listener instance.
        NetworkStateReceiver.removeListener(networkListener);
        NetworkStateReceiver.unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any resumed screen marks the whole app active again.
        if (!DzApplication.getInstance().isAppActive) {
            DzApplication.getInstance().isAppActive = true;
        }
        NetworkStateReceiver.addListener(networkListener);
        NetworkStateReceiver.register(this);
        refreshFloatWindow();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The flag is cleared only when AppEnvironment reports the app is no longer in the
        // foreground, not on every stop.
        if (!AppEnvironment.isAppInForeground(this)) {
            LogUtils.logWarning("LOG %s", "RUNNING BACKGROUD");
            DzApplication.getInstance().isAppActive = false;
        }
    }


    private void refreshFloatWindow() {
        String curActivity = getLocalClassName();
        // The class name is matched by substring, so these names cover more than exact classes.
        // For example, "EpubCatalogActivity" matches both its own entry and "CatalogActivity".
        // Reading, guide, splash and lock screens always hide the ball.
        if (curActivity.contains("SplashActivity")
                || curActivity.contains("ListenGuideActivity")
                || curActivity.contains("DjVoiceActivity")
                || curActivity.contains("VoiceReadActivity")
                || curActivity.contains("EpubReadActivity")
                || curActivity.contains("EpubCatalogActivity")
                || curActivity.contains("BookVoiceTextActivity")
                || curActivity.contains("MagazineReadActivity")
                || curActivity.contains("MagazineReadLActivity")
                || curActivity.contains("PaperReadActivity")
                || curActivity.contains("CatalogActivity")
                || curActivity.contains("CatalogMoreActivity")
                || curActivity.contains("ContentWebViewActivity")
                || curActivity.contains("VoiceLockScreenActivity")
                || curActivity.contains("AudioLockScreenActivity")) {
            FloatWindow.get("FloatBall").hide();
        } else {
            // 第一优先级显示音频悬浮窗
            if (AudioServiceHolder.getAudioService() != null && AudioServiceHolder.getAudioService().isPlaying()) {
                FloatWindow.get("FloatBall").show();
            }
            //DJ有声悬浮窗
            else if (VoiceServiceHolder.getService()!=null && VoiceServiceHolder.getService().isPlaying()){
                // The DJ voice case swaps the ball's image to a fixed drawable before showing it.
                // The audio case above keeps whatever image the ball already has.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_dj_voice);
                MyCycleView cycleView = FloatWindow.get("FloatBall").getView().findViewById(R.id.myCycleView);
                cycleView.setBitMap(bitmap);
                FloatWindow.get("FloatBall").show();
            }
            // 不需要显示
            else {
                FloatWindow.get("FloatBall").hide();
            }
        }
        // The recycle window is hidden on every resume, whichever branch ran above.
        FloatWindow.get("FloatRecycle").hide();
    }

    @Override
    public void setContentView(int layoutResId) {
        // Order matters here. Extras are handed over before initView, so initView can use values
        // parsed in handleIntentExtras. handleIntentExtras is skipped entirely when the intent
        // carries no extras.
        super.setContentView(layoutResId);
        // 先处理好初始需要拿到的参数
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            handleIntentExtras(bundle);
        }
        // getTargetView is called here and in showToast, so it should return the same view each
        // time. When it returns null, mTakeViewController stays null and setLoadingState only
        // logs.
        if (getTargetView() != null) {
            mTakeViewController = new LoadingStatusHelper(getTargetView());
        }
        initView();
    }


    /**
     * 全局提示, 有目标View时使用Snackbar, 否则使用toast
     * @param message toast消息
     */
    public void showToast(String message) {
        // Null and blank messages are dropped without showing anything.
        if (message == null || StringUtils.isBlank(message)) {
            return;
        }
        if (getTargetView() != null) {
            Snackbar.make(getTargetView(), message, Snackbar.LENGTH_SHORT).show();
        } else {
            DzApplication.getSingleToast().show(message);
        }
    }


    /**
     * 获取主题对应的状态栏颜色
     * @return 状态栏颜色资源
     */
    protected int getStatusBarColor() {
        // By default this is the theme's colorPrimary as a packed color value, not a resource id;
        // subclasses may override it.
        int colorPrimary = getColorPrimary();
        return colorPrimary;
    }


    /**
     * 设置状态栏样式: 透明沉浸式或使用状态栏颜色
     */
    protected void applyStatusBarStyle() {
        Window window = getWindow();
        // The light branch lets content draw under a transparent status bar; the other branch
        // paints the bar with getStatusBarColor. Both clear the translucent flag and add the
        // system bar background flag, which setStatusBarColor needs in order to take effect.
        if (isLightStatusBar()) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getStatusBarColor());
        }
    }

    protected boolean isLightStatusBar() {
        return false;
    }

    /**
     * 获取状态栏高度
     * @param activity 活动窗口
     * @return 状态栏高度
     */
    public static int getStatusBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        // Looks up the platform's own status bar dimension by name. getDimensionPixelOffset
        // truncates it to whole pixels.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int result = resources.getDimensionPixelOffset(resourceId);
        return result;
    }


    /**
     * 网络断开时回调
     */
    protected void onNetworkLost() {

    }

    /**
     * 网络状态变化时回调
     * @param connectivityInfo 当前网络状态
     */
    protected void onNetworkChanged(final ConnectivityInfo connectivityInfo) {

    }


    public void gotoClass(Class<?> cls) {
        // The check compares the full class name, ignoring case. Only this overload posts the two
        // login events; the Bundle overload opens the same class without them.
        if (cls.getName().equalsIgnoreCase("cn.com.teldadex.dz.view.activity.LoginActivity")) {
            EventBus.getDefault().post(new LoginEvent());
            EventBus.getDefault().post(new LoginRedirectEvent());
        }
        Intent intent = new Intent(BaseActivity.this, cls);
        startActivity(intent);
    }

    public void gotoClass(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(BaseActivity.this, cls);
        // A null bundle simply starts the target with no extras.
        if (bundle != null) intent.putExtras(bundle);
        startActivity(intent);
    }

    public void gotoClassForResult(Class<?> cls, int requestCode) {
        Intent intent = new Intent(BaseActivity.this, cls);
        startActivityForResult(intent, requestCode);
    }

    public void gotoClassForResult(Class<?> cls, int requestCode, Bundle bundle) {
        Intent intent = new Intent(BaseActivity.this, cls);
        if (bundle != null) intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }


    /**
     * When isLoading is true, msg and the click listener are shown on the target view; when it is
     * false, the view's original content is restored.
     */
    protected void setLoadingState(boolean isLoading, String msg, View.OnClickListener onClickListener) {
        if (mTakeViewController == null) {
            LogUtils.logInfo("You must return a right target view for loading");
            return;
        }
        if (isLoading) {
            mTakeViewController.showMessage(msg, onClickListener);
        } else {
            mTakeViewController.restore();
        }
    }

    public int getColorPrimary(){
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getTheme();
        // With resolveRefs set to true, references are followed, so for a direct color attribute
        // data holds the ARGB value itself.
        theme.resolveAttribute(R.attr.colorPrimary, typedValue,true);
        int color = typedValue.data;
        return color;
    }


    @Override
    public void finish() {
        super.finish();
        // Removes the activity from the stack as soon as it finishes, rather than waiting for
        // onDestroy. onDestroy later calls remove again for the same instance.
        ActivityStack.getInstance().remove(this);
    }


}
