/*
 * Keeps a process-wide list of open activities in push order, so the newest entry is the top, and
 * finishes them on demand. One lazily created instance fills the static stack in its constructor,
 * and callers push and remove activities themselves. The finish methods take entries from the end,
 * removing each from the stack before finishing it. exitApp finishes every entry, clears the list
 * and then kills the process.
 */
package cn.com.teldadex.dz.application;

import android.app.Activity;

import java.util.Stack;

/**
 * APP中Activity堆栈管理：
 * 1.多个Activity同步
 * 2.快速获取栈顶（末尾）Activity
 * 3.结束所有Activity
 */
public final class ActivityStack {

    private final static String TAG = ActivityStack.class.getSimpleName();

    /**
     * 单例
     */
    private static volatile ActivityStack instance = null;

    private static Stack<Activity> activities;

    private ActivityStack() {
        activities = new Stack<Activity>();
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }
        return instance;
    }

    /**
     * 入栈
     */
    public synchronized void push(Activity activity) {
        activities.add(activity);
    }

    /**
     * 关闭所有Activity
     */
    public synchronized void finishAll() {

        // The size is re-read on each pass because remove shrinks the stack, so the loop ends once
        // it is empty.
        for (int i = activities.size() - 1; i > -1; i = activities.size() - 1) {
            Activity activity = activities.get(i);
            remove(activity);
            activity.finish();
        }

    }


    /**
     * 关闭Stack中除Stack顶外的Activity
     */
    public synchronized void finishOthers() {

        // Starts just below the top and recomputes size minus two after each removal, so the top
        // entry stays; with three entries it removes index 1, then index 0, then stops at -1.
        for (int i = (activities.size() - 2); i > -1; i = activities.size() - 1 - 1) {
            Activity activity = activities.get(i);
            remove(activity);
            activity.finish();
        }
    }


    // 关闭应用程序
    public void exitApp() {
        for (Activity a : activities) {
            if (a != null) {
                a.finish();
            }
        }

        activities.clear();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public synchronized Stack<Activity> getActivities() {
        // Returns the live stack itself, or null rather than an empty stack.
        return size() > 0 ? activities : null;
    }

    public synchronized Activity getTopActivity() {
        return size() > 0 ? activities.get(size() - 1) : null;
    }


    /**
     * 将Activity移除堆栈管理
     */
    public synchronized void remove(Activity Activity) {
        // push does not reject duplicates, and remove(Object) drops only the first matching entry.
        if (activities.contains(Activity)) {
            activities.remove(Activity);
        }
    }


    /**
     * @return 堆栈中Activity的个数
     */
    public int size() {
        return activities.size();
    }

}
