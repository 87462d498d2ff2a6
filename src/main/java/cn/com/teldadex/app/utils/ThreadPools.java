/*
 * Creates one shared instance at class load, holding a three-thread fixed pool and a single-thread
 * executor that callers use directly through its public fields.
 */
package cn.com.teldadex.app.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds a shared fixed thread pool and a single-thread executor.
 */
public final class ThreadPools {

	private static ThreadPools INSTANCE = new ThreadPools();
	private static final String TAG = "cn.com.teldadex.dz.utils.v0";
	public ExecutorService fixedExecutor = null;
	public ExecutorService singleExecutor = null;

	private ThreadPools() {
		fixedExecutor = Executors.newFixedThreadPool(3);
		singleExecutor = Executors.newSingleThreadExecutor();
	}
	public static ThreadPools getInstance() {
		return INSTANCE;
	}
}
