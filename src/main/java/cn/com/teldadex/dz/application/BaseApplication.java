/*
 * An Application base class that sets the static DEBUG flag during onCreate.
 */
package cn.com.teldadex.dz.application;

import android.app.Application;

import cn.com.teldadex.dz.config.AppEnvironment;

/**
 * DzApplication的基类, 提供调试开关
 */
public abstract class BaseApplication extends Application {

    /**
     * 可调试(debuggable)的包为true, 控制日志和统计的调试模式
     */
    public static boolean DEBUG;

    @Override
    public void onCreate() {
        // DEBUG stays false until this runs, so any code that reads it earlier sees false.
        super.onCreate();
        DEBUG = AppEnvironment.isDebuggable(this);
    }
}
