/*
 * Application subclass that does process-wide setup once, when the app process starts, and exposes
 * the application context and itself through static getters. onCreate first stores the context and
 * instance so later steps can use them. It then reads build metadata, starts the startup and
 * assistant managers, prepares the crash log, loads media data into a MediaManager and configures
 * the shared image loader. Other code can reach the loaded data through
 * getInstance().getAppData().
 */
package com.pelnemex.phone.manager;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;

import com.pelnemex.assistant.util.StorageUtil;
import com.pelnemex.crash.CrashHandler;
import com.pelnemex.phone.manager.bean.MediaManager;
import com.pelnemex.phone.manager.core.StartupManager;
import com.pelnemex.phone.manager.util.AppImageDownloader;
import com.pelnemex.phone.manager.util.FileInfoHelper;
import com.pelnemex.phone.manager.util.IntentActions;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class GlobalApplication extends Application {

	protected static Context appContext;
	private CrashHandler crashReporter;
	private static GlobalApplication instance;

	@Override
	public void onCreate() {

		super.onCreate();
		// Both statics are set before any other step, because getAppContext, getVersionName and
		// initImageLoader read them and would see null otherwise.
		appContext = this.getApplicationContext();
		instance = this;
		loadBuildData();
		StartupManager.getInstance().start();

		com.pelnemex.assistant.AssistantManager.getInstance().init(this);

		crashReporter = CrashHandler.getInstance();
		// The old log is removed once it passes the age limit, before the crash handler is
		// initialised with the same path.
		String crashPath = StorageUtil.baseDir + "/crash_log.txt";
		// 172800000 ms = 2 days
		StorageUtil.deleteIfOlderThan(crashPath, 172800000L);
		crashReporter.init(getApplicationContext(), crashPath);
		initAppData();
		initImageLoader();
		StorageUtil.init();

	}

	public static Context getAppContext() {
		return appContext;
	}
	
	public static GlobalApplication getInstance() {
		return instance;
	}
	
	/**
	 * Copies the BUILD_DATA string from the manifest meta-data into IntentActions.buildData. If
	 * the package lookup throws, the stack trace is printed and buildData keeps its previous
	 * value.
	 */
	private void loadBuildData() {
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(
					this.getPackageName(), PackageManager.GET_META_DATA);
			String buildNumber = ai.metaData.getString("BUILD_DATA");
			IntentActions.buildData = buildNumber;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decoded images are capped at 480x800, with two loader threads at priority 5 and the newest
	 * requests served first (LIFO). Caches are a 2 MB LRU in memory and 50 MB on disk with
	 * MD5-named files, and AppImageDownloader fetches the images. This must run after appContext
	 * is set.
	 */
	public void initImageLoader() {
		// Sets up the shared image loader configuration
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				appContext).memoryCacheExtraOptions(480, 800)
				.diskCacheExtraOptions(480, 800, null)
				.threadPoolSize(2)
				.threadPriority(5)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.diskCacheSize(50 * 1024 * 1024)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.imageDownloader(new AppImageDownloader(appContext))
				.build();
		ImageLoader.getInstance().init(config);
	}

	public void initAppData() {
		appData = new MediaManager();
		FileInfoHelper.loadData(appData, appContext);
	}

	public MediaManager getAppData() {
		// When appData is still null, a new empty MediaManager is returned but not stored, so each
		// such call gets a different object.
		return (appData == null) ? new MediaManager()
				: appData;
	}

	public MediaManager appData;

	/**
	 * Reads versionName from the package info and returns null if the lookup throws
	 * NameNotFoundException. It relies on appContext, so it works only after onCreate.
	 */
	public static String getVersionName() {
		String versionName = null;
		try {
			versionName = getAppContext()
				.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
}
