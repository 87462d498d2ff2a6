package cn.com.teldadex.app.utils;

import com.orhanobut.logger.f_2;

public final class LogUtils {

    private static boolean debugFlag;

    public static void logDebug(String message, Object... args) {
        if (debugFlag) {
            f_2.b(message, args);
        }
    }

    public static void logInfo(String message, Object... args) {
        if (debugFlag) {
            f_2.c(message, args);
        }
    }

    public static void logError(String message, Object... args) {
        if (debugFlag) {
            f_2.e(message, args);
        }
    }

    public static void logInfoWithTag(String tag, String msg) {
        if (debugFlag) {
            f_2.l(tag).i(msg);
        }
    }

    public static void logDebugMessage(String msg, Object... args) {
        if (debugFlag) {
            logDebug(msg,args);
        }
    }
    
    public static void logWarning(String msg, Object... args) {
        if (debugFlag) {
            f_2.o(msg, args);
        }
    }
}
