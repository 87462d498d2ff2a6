/*
 * Replaces the default uncaught-exception handler for every thread in the process. On any uncaught
 * throwable it renders the full stack trace to a string, logs it, passes it to ErrorReporter and
 * kills the process.
 */
package cn.com.teldadex.dz.application;

import cn.com.teldadex.app.utils.ErrorReporter;
import cn.com.teldadex.app.utils.LogUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * 异常捕捉
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;

	public static CrashHandler getInstance() {
		if (instance == null) {
			synchronized (CrashHandler.class) {
				if (instance == null) {
					instance = new CrashHandler();
				}
			}
		}

		return instance;
	}

	public void install() {

		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}



	@Override
	public void uncaughtException(Thread thread, Throwable tr) {


		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		// printStackTrace writes the whole trace, including causes, into the StringWriter behind
		// printWriter.
		tr.printStackTrace(printWriter);
		String stacktrace = result.toString();
		LogUtils.logInfo("crash:" + stacktrace);
		ErrorReporter.report(stacktrace);
		// The process ends right after reporting, so nothing else runs for this crash.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

}
