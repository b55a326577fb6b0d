/*
 * Sets up the process at start and tears it down on exit. onCreate stores the static context and
 * instance, starts the assistant and AirMore contexts, and opens a dated running log. It then
 * wires host callbacks and one shared microSD authorization callback into both storage handlers,
 * and installs the crash handler. Next it reads build metadata and screen size, configures
 * Universal Image Loader, loads media data, and marks the app ready. exitApp stops sessions,
 * servers and activities in order, then ends the process. The two inner classes keep local files
 * out of the image disk cache and give them their own half-size thumbnail files instead.
 */
package com.pelnemex.phonemanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.pelnemex.airmore.AirMoreContext;
import com.pelnemex.airmore.hostbridge.HostCallbackInstaller;
import com.pelnemex.airmore.event.EventCenter;
import com.pelnemex.airmore.iJetty.handler.SinglePoolMessageChannel;
import com.pelnemex.airmore.iJetty.message.MessageBuilder;
import com.pelnemex.airmore.iJetty.server.WebService;
import com.pelnemex.airmore.iJetty.session.SessionState;
import com.pelnemex.assistant.AppContext;
import com.pelnemex.assistant.event.EventDispatcher;
import com.pelnemex.common.bitmap.BitmapUtils;
import com.pelnemex.common.date.DateFormatter;
import com.pelnemex.common.logger.FileLogWriter;
import com.pelnemex.common.log.Logger;
import com.pelnemex.common.file.FileOperations;
import com.pelnemex.common.storage.StoragePaths;
import com.pelnemex.common.thread.BackgroundExecutor;
import com.pelnemex.crash.CrashHandler;
import com.pelnemex.phone.manager.assistant.AssistantCallbacks;
import com.pelnemex.phone.manager.bean.MediaManager;
import com.pelnemex.phone.manager.util.FileInfoHelper;
import com.pelnemex.phonemanager.ui.activity.MicrosdHostActivity;
import com.pelnemex.phonemanager.util.AppConfig;
import com.pelnemex.phonemanager.util.CacheDirs;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.nostra13.universalimageloader.utils.L;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.base.app.manager.ActivityStackManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class GlobalApplication extends Application {
    /**
     * Full screen size in pixels, filled by readScreenMetrics during onCreate; both stay zero
     * before that.
     */
    public static int screenWidth;
    public static int screenHeight;
    private static GlobalApplication instance;
    /**
     * Volatile so a thread other than the main one sees the true value as soon as onCreate sets
     * it.
     */
    private static volatile boolean ready;
    private static Context appContext;
    // handler
    public Handler mainHandler = new Handler(Looper.getMainLooper()) {
        // handleMessage adds nothing to the base class; exitApp uses this handler to post its
        // delayed exit to the main thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Directory for CustomImageDecoder's thumbnail files; set in initImageLoader and null before
     * it.
     */
    private File imageCacheDir;
    /**
     * Replaced on every initAppData call; readers should go through getAppData, which never
     * returns null.
     */
    public MediaManager appData;
    /**
     * One callback shared by the assistant and AirMore storage handlers; both of its methods
     * forward to MicrosdHostActivity.
     */
    private FileOperations.AuthorizationCallback microsdCallback = new FileOperations.AuthorizationCallback() {

        @Override
        public boolean awaitAuthorization() {
            return MicrosdHostActivity.waitForAuthorization();
        }

        @Override
        public void requestAuthorization() {
            MicrosdHostActivity.launchAuthorization();
        }
    };
    private CrashHandler crashHandler;
    /**
     * The same generator names the LRU disk cache entries and the decoder's thumbnail files, so
     * both follow one naming scheme.
     */
    private FileNameGenerator cacheKeyGenerator = DefaultConfigurationFactory.createFileNameGenerator();

    public static Context getAppContext() {
        return appContext;
    }

    public static GlobalApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The context and instance are set first because later steps such as initImageLoader and
        // initAppData read appContext.
        appContext = this.getApplicationContext();
        instance = this;
        AppContext assistant = AppContext.getInstance().init(this);
        assistant.start();
        AirMoreContext airmoreApp = AirMoreContext.getInstance().init(this);
        StoragePaths.init(this);
        // The log file is created and attached before the first Logger.debug calls, so those lines
        // already reach the file.
        String logPath = createRunningLogPath();
        initLogger(logPath);
        Logger.debug("logPath:" + logPath);
        Logger.debug(StoragePaths.getStorageInfo(this));
        AssistantCallbacks.getInstance().registerCallbacks();
        assistant.getStorageHandler().setAuthorizationCallback(microsdCallback);
        HostCallbackInstaller.getInstance().registerCallbacks(this);
        airmoreApp.getStorageHandler().setAuthorizationCallback(microsdCallback);
        crashHandler = CrashHandler.getInstance();
        String path = CacheDirs.rootPath + "/crash_log.txt";
        // two days
        CacheDirs.deleteExpiredFile(path, 172800000L);
        crashHandler.init(getApplicationContext(), path);
        readBuildMetadata();
        readScreenMetrics();
        initImageLoader();
        initAppData();
        // Set last, so isReady reports true only after every step above has returned.
        ready = true;
    }

    /**
     * True once onCreate has finished.
     */
    public static boolean isReady() {
        return ready;
    }

    /**
     * Called once the user accepted the privacy policy. No third-party SDK of this build waits
     * for that consent, so there is nothing more to start here.
     */
    public void initSdks() {
        Logger.debug("initSdks");
    }

    /**
     * Called when the permissions screen closes: the media that could not be read before the
     * storage permission is loaded again.
     */
    public void onPermissionsGranted() {
        initAppData();
    }

    /**
     * Loads the media lists that the older screens read through getAppData().
     */
    public void initAppData() {
        // A new MediaManager replaces the old one before loading, so code still holding the
        // previous object keeps the old lists.
        appData = new MediaManager();
        FileInfoHelper.loadData(appData, appContext);
    }

    public MediaManager getAppData() {
        // When appData is null, a new empty MediaManager is returned on every call and is not
        // stored.
        return (appData == null) ? new MediaManager() : appData;
    }

    private String createRunningLogPath() {
        //  log directory
        String name = DateFormatter.getDateString();
        // One directory per value of DateFormatter.getDateString under CacheDirs.rootPath, so runs
        // with the same date string share one running_log.txt.
        String dir = CacheDirs.rootPath + File.separator + name;
        CacheDirs.createDir(dir);
        // the path for the latest log
        String logPath = dir + File.separator + "running_log.txt";
        File file = new File(logPath);
        // If createNewFile fails, the stack trace is printed and the path is still returned.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return logPath;
    }

    private void initLogger(String logPath) {
        FileLogWriter fileLogger = new FileLogWriter(logPath, true, true);
        Logger.getLogger("PM").addWriter(fileLogger);
    }

    private void initImageLoader() {
        imageCacheDir = StorageUtils.getCacheDirectory(getAppContext());

        // The memory cache gets one eighth of the heap limit, so a 256 MB maxMemory gives 32 MB.
        // In-memory decodes are capped at 480×800, the size that CustomImageDecoder's check hands
        // to the base decoder.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheExtraOptions(480, 800)
                .diskCacheExtraOptions(480, 800, null)
                .threadPoolSize(3)
                .threadPriority(3)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache((int) (Runtime.getRuntime().maxMemory() / 8)))
                .imageDownloader(new BaseImageDownloader(appContext))
                .imageDecoder(new CustomImageDecoder(false));
        try {
            File reserveCacheDir = StorageUtils.getIndividualCacheDirectory(getAppContext());
            // 83886080 bytes is 80 × 1024 × 1024, an 80 MB limit; if this cache cannot be created,
            // the IOException is logged and the builder is built without it.
            config.diskCache(new CustomDiskCache(reserveCacheDir, cacheKeyGenerator, 83886080));
        } catch (IOException e) {
            L.e(e);
        }
        ImageLoader.getInstance().init(config.build());
    }

    private void readBuildMetadata() {
        try {
            PackageManager packageManager = getPackageManager();
            // Copies build_date and category from the manifest meta-data into AppConfig; if the
            // package lookup fails, they keep their previous values.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            AppConfig.buildDate = applicationInfo.metaData.getString("build_date");
            AppConfig.category = applicationInfo.metaData.getString("category");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    private void readScreenMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Below API 17, getMetrics gives the area available to apps; from API 17 on,
        // getRealMetrics gives the full display including system bars.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            manager.getDefaultDisplay().getMetrics(metrics);
        } else {
            manager.getDefaultDisplay().getRealMetrics(metrics);
        }
        GlobalApplication.screenWidth = metrics.widthPixels;
        GlobalApplication.screenHeight = metrics.heightPixels;
    }

    public static String getVersionName() {
        // Stays null when the package lookup fails.
        String versionName = null;
        try {
            PackageInfo info = getAppContext().getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public void exitApp() {
        // The session is cleared and the exiting flag set before the close message is posted, and
        // the channel is released only after posting it.
        SessionState.clear();
        EventCenter.getInstance().setExiting(true);
        SinglePoolMessageChannel.getInstance().postMessage(MessageBuilder.buildCloseMessage());
        SinglePoolMessageChannel.getInstance().release();
        // This is the AirMore WebService from the imports; the assistant's WebService is stopped
        // below under its full name.
        WebService.stop(appContext);

        if (EventDispatcher.getInstance().isConnected()) {
            AppContext.getInstance().disconnect();
        }
        com.pelnemex.assistant.iJetty.server.WebService.stop(appContext);
        // Every activity in the stack that is not already finishing gets finish().
        List<Activity> list = ActivityStackManager.getInstance().getActivityList();
        if (list != null) {
            for (Activity activity : list) {
                if (null != activity && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
        // System.exit runs 500 ms later on the main thread, giving it time to process the finish
        // calls before the process ends.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                System.exit(0);
            }
        }, 500);
    }

    // Decodes local files at half the target size and caches the result on disk
    class CustomImageDecoder extends BaseImageDecoder {
        /**
         * loggingEnabled goes straight to BaseImageDecoder; initImageLoader passes false.
         */
        public CustomImageDecoder(boolean loggingEnabled) {
            super(loggingEnabled);
        }

        @Override
        public Bitmap decode(ImageDecodingInfo imageDecodingInfo) throws IOException {
            imageDecodingInfo.getImageUri();
            final Bitmap bitmap;
            final String imageUri = imageDecodingInfo.getOriginalImageUri();
            // FILE deliberately falls through to default. Any path that does not return a bitmap
            // ends in super.decode.
            switch (ImageDownloader.Scheme.ofUri(imageUri)) {
                case FILE:
                    ImageSize targetSize = imageDecodingInfo.getTargetSize();
                    if (imageDecodingInfo.getImageScaleType() == ImageScaleType.IN_SAMPLE_INT) {
                        // The shortcut needs a nonzero target whose width is not 480 and whose
                        // height is not 800: 240×320 qualifies, while 480×600 or 300×800 goes to
                        // super.decode.
                        if (targetSize.getWidth() != 0 && targetSize.getHeight() != 0 && targetSize.getWidth() != 480 && targetSize.getHeight() != 800) {
                            // The key combines the URI with the target size, so each size of one
                            // file gets its own thumbnail file.
                            String sizeKey = MemoryCacheUtils.generateKey(imageUri, targetSize);
                            String filename = cacheKeyGenerator.generate(sizeKey);
                            final File file = new File(imageCacheDir, filename);
                            if (file.exists()) {
                                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), null);
                            } else {
                                final String filepath = ImageDownloader.Scheme.FILE.crop(imageUri);

                                // Samples at half the target, so a 200×300 target decodes toward
                                // 100×150.
                                bitmap = BitmapUtils.decodeSampledBitmap(filepath, targetSize.getWidth() / 2, targetSize.getHeight() / 2);
                                if (bitmap != null) {
                                    // The thumbnail is written at quality 100 on a background
                                    // thread while the bitmap is returned at once. A second call
                                    // with the same key before the save ends decodes again.
                                    BackgroundExecutor.getInstance().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            BitmapUtils.saveBitmap(bitmap, file.getAbsolutePath(), 100);
                                        }
                                    });
                                }
                            }
                            // A null result here, such as for a file that cannot be decoded, falls
                            // through to super.decode.
                            if (bitmap != null) {
                                return bitmap;
                            }
                        }
                    }
                default:
                    return super.decode(imageDecodingInfo);
            }
        }
    }

    // Disk cache that does not store local files
    class CustomDiskCache extends LruDiskCache {
        public CustomDiskCache(File cacheDir, FileNameGenerator fileNameGenerator, long cacheMaxSize) throws IOException {
            super(cacheDir, fileNameGenerator, cacheMaxSize);
        }

        @Override
        public boolean save(String imageUri, InputStream imageStream, IoUtils.CopyListener listener) throws IOException {
            boolean saved;
            switch (ImageDownloader.Scheme.ofUri(imageUri)) {
                // Local file URIs are reported as not saved and their stream is never read, so
                // only other schemes use disk space.
                case FILE:
                    saved = false;
                    break;
                default:
                    saved = super.save(imageUri, imageStream, listener);
                    break;
            }
            return saved;
        }
    }
}
