/*
 * Wraps the Logger library so that every call does nothing unless the static debugFlag is true,
 * and the flag starts false. Messages are format strings with optional arguments.
 */
package cn.com.teldadex.app.utils;

import com.orhanobut.logger.Logger;

public final class LogUtils {

    private static boolean debugFlag;

    public static void logDebug(String message, Object... args) {
        if (debugFlag) {
            Logger.d(message, args);
        }
    }

    public static void logInfo(String message, Object... args) {
        if (debugFlag) {
            Logger.e(message, args);
        }
    }

    public static void logError(String message, Object... args) {
        if (debugFlag) {
            Logger.i(message, args);
        }
    }

    public static void logInfoWithTag(String tag, String msg) {
        if (debugFlag) {
            Logger.t(tag).i(msg);
        }
    }

    public static void logDebugMessage(String msg, Object... args) {
        // Checks debugFlag before delegating to logDebug, which checks it again.
        if (debugFlag) {
            logDebug(msg,args);
        }
    }
    
    public static void logWarning(String msg, Object... args) {
        if (debugFlag) {
            Logger.w(msg, args);
        }
    }
}
