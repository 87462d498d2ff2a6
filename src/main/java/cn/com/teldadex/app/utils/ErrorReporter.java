/*
 * Forwards a crash stack trace string to Umeng analytics as an error report.
 */
package cn.com.teldadex.app.utils;

import cn.com.teldadex.dz.config.AppEnvironment;

import com.umeng.analytics.MobclickAgent;

/**
 * 崩溃上报: 友盟自带的崩溃捕获已关闭(DzApplication), 由CrashHandler把堆栈交到这里
 */
public final class ErrorReporter {

    private ErrorReporter() {
    }

    public static void report(String stacktrace) {
        // Reports made before the application context is set are dropped.
        if (AppEnvironment.appContext != null) {
            MobclickAgent.reportError(AppEnvironment.appContext, stacktrace);
        }
    }
}
