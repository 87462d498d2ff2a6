/*
 * Base for fragments that defer their first data load, report visibility changes and manage a
 * shared loading overlay. Data loads through tryLazyLoad, which calls lazyLoad only on its second
 * call. That means onActivityCreated and the first visible hint must both have happened, in either
 * order. Later visibility hints and resumes become onFragmentResume and onFragmentPause calls.
 * onViewCreated records screen metrics, runs initViews, then wraps getLoadingTargetView in a
 * LoadingStatusHelper that the updateLoading methods drive.
 */
package cn.com.teldadex.dz.view.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.com.teldadex.app.utils.LogUtils;
import cn.com.teldadex.dz.view.activity.BaseActivity;
import cn.com.teldadex.dz.view.widget.loading.LoadingStatusHelper;

import com.google.android.material.snackbar.Snackbar;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment {
    /**
     * Screen width in pixels, filled in onViewCreated; it stays 0 until then, as do screenHeight
     * and density.
     */
    protected int screenWidth = 0;
    /**
     * 高
     */
    protected int screenHeight = 0;
    /**
     * 密度
     */
    protected float density = 0;

    /**
     * Static, so every fragment subclass shares it, and it holds the simple class name of
     * whichever fragment ran onCreate last.
     */
    protected static String className;

    /**
     * 当前用户是否可见
     */
    protected boolean userVisible;

    /**
     * Set in onAttach; showSnackbar casts it to Activity, so the host must be an Activity.
     */
    protected Context context = null;
    /**
     * Kept across onDestroyView, so a recreated view reuses the same inflated tree instead of
     * inflating again.
     */
    protected View rootView;
    /**
     * Lets onResume skip the first resume, which comes with the initial display rather than with a
     * return to the fragment.
     */
    private boolean firstResume = true;
    /**
     * 是否第一次可见
     */
    private boolean firstVisible = true;
    /**
     * 是否第一次不可见
     */
    private boolean firstHidden = true;
    /**
     * 加载数据的两个条件（Activity创建完成、首次可见）是否已满足其一
     */
    private boolean lazyLoaded = false;
    /**
     * Stays null when getLoadingTargetView returns null; the updateLoading methods then only log.
     */
    private LoadingStatusHelper loadingView = null;

    /**
     * 两个条件都满足后才加载数据
     */
    private synchronized void tryLazyLoad() {
        // The first call only sets the flag and the second loads: e.g. onActivityCreated sets
        // lazyLoaded true, then the first true visibility hint calls lazyLoad. The flag is never
        // reset, so any later onActivityCreated calls lazyLoad directly.
        if (lazyLoaded) {
            // 加载数据的方法
            lazyLoad();
        } else {
            lazyLoaded = true;
        }
    }

    /**
     * 获得正确的FragmentManager
     */
    protected FragmentManager getFragmentManagerCompat() {
        // Uses the host activity's support manager, not this fragment's own; getActivity must be
        // non-null, so call this only while attached.
        return getActivity().getSupportFragmentManager();
    }

    /**
     * 加载数据的方法
     */
    protected abstract void lazyLoad();

    /**
     * 初始化一些控件
     */
    protected abstract void initViews();

    /**
     * 获取布局Id
     */
    protected abstract int getLayoutId();

    /**
     * 获取需要更换内容的view
     */
    protected abstract View getLoadingTargetView();

    /**
     * fragment处于不可见状态时调用
     */
    protected abstract void onFragmentPause();

    /**
     * fragment 处于可见状态时调用
     */
    public abstract void onFragmentResume();

    /**
     * 启动activity，打开登录页前先发送登录相关事件
     *
     * @param cls
     */
    public void startActivityCheckLogin(Class<?> cls) {
        // Matches the full class name, ignoring case, so only that login screen triggers the two
        // events, and they are posted before the activity starts.
        if (cls.getName().equalsIgnoreCase("cn.com.teldadex.dz.view.activity.LoginActivity")) {
            EventBus.getDefault().post(new BaseActivity.LoginEvent());
            EventBus.getDefault().post(new BaseActivity.LoginRedirectEvent());
        }
        startActivity(new Intent(getActivity(), cls));
    }

    public void openActivityWithBundle(Class<?> activityClass, Bundle bundle) {
        Intent intent = new Intent(getActivity(), activityClass);
        // A null bundle starts the activity with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void openActivityForResult(Class<?> activityClass, int requestCode) {
        Intent intent = new Intent(getActivity(), activityClass);
        startActivityForResult(intent, requestCode);
    }

    public void openActivityForResultWithBundle(Class<?> activityClass, int requestCode, Bundle bundle) {
        Intent intent = new Intent(getActivity(), activityClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // One of the two conditions tryLazyLoad waits for.
        tryLazyLoad();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overwrites the shared static name each time any fragment is created.
        className = getClass().getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates only once; later onCreateView calls return the cached view.
        if (rootView == null) {
            // A layout id of 0 falls back to the Fragment default view.
            if (getLayoutId() == 0) {
                rootView = super.onCreateView(inflater, container, savedInstanceState);
            } else {
                // Inflated with a null parent, so the layout root's parameters are not resolved
                // against container.
                rootView = inflater.inflate(getLayoutId(), null);
            }
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a fragment the user can see reports a pause, matching the check in onResume.
        if (getUserVisibleHint()) {
            onFragmentPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first resume is skipped; the first visible hint goes through tryLazyLoad instead of
        // onFragmentResume.
        if (firstResume) {
            firstResume = false;
            return;
        }

        if (getUserVisibleHint()) {
            onFragmentResume();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        // Metrics are read before initViews so subclasses can use the screen size while setting up
        // their views.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;// 获取屏幕密度
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        initViews();
        // After initViews, which looks up the target in most fragments. This is called twice, so
        // subclasses must return the same view both times.
        if (getLoadingTargetView() != null) {
            loadingView = new LoadingStatusHelper(getLoadingTargetView());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stored for subclasses; the same value is also returned by getUserVisibleHint.
        userVisible = isVisibleToUser;
        if (userVisible) {
            //对用户可见
            if (firstVisible) {
                //第一次可见
                firstVisible = false;
                //加载数据
                tryLazyLoad();
            } else {
                //非第一次可见
                onFragmentResume();
            }
        } else {
            //对用户不可见
            if (firstHidden) {
                //第一次不可见
                firstHidden = false;
                // The first false hint of the fragment's life goes to the empty onFirstHidden, not
                // onFragmentPause; only later hides report a pause.
                onFirstHidden();
            } else {
                onFragmentPause();
            }

        }
    }

    /**
     * 第一次对用户不可见时调用
     */
    private void onFirstHidden() {
    }

    /**
     * Empty hook for subclasses to override.
     */
    public void onPageHidden() {
    }

    /**
     * Empty hook for subclasses to override.
     */
    public void onReloadRequested() {

    }

    public void showSnackbar(String message) {
        // A null or empty message shows nothing.
        if (message == null || TextUtils.isEmpty(message)) {
            return;
        }
        // Anchored to the host window's decor view rather than rootView.
        Snackbar.make(((Activity) context).getWindow().getDecorView(), message, Snackbar.LENGTH_SHORT).show();

    }

    protected void updateLoadingState(boolean isShow, String message, View.OnClickListener viewListener) {
        // Without a target view from getLoadingTargetView there is no helper, so the call is
        // logged and dropped.
        if (loadingView == null) {
            LogUtils.logInfo("You must return a right target view for loading");
            return;
        }

        // true shows the message with its click listener on the target view; false restores the
        // target view.
        if (isShow) {
            loadingView.showMessage(message, viewListener);
        } else {
            loadingView.restore();
        }
    }

    protected void updateLoadingStateWithCode(boolean isShow, String message, View.OnClickListener viewListener, int code) {
        if (loadingView == null) {
            LogUtils.logInfo("You must return a right target view for loading");
            return;
        }

        if (isShow) {
            // Same as updateLoadingState, but passes code on to the helper's icon variant.
            loadingView.showMessageWithIcon(message, viewListener, code);
        } else {
            loadingView.restore();
        }
    }

    protected void updateLoadingMessage(boolean isShow, String message) {
        if (loadingView == null) {
            LogUtils.logInfo("You must return a right target view for loading");
            return;
        }

        if (isShow) {
            // Shows the loading state with the given message.
            loadingView.showLoading(message);
        } else {
            loadingView.restore();
        }
    }
}
