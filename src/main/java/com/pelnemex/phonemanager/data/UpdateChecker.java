/*
 * Drives the update flow for one activity. It asks an Updater to check a server and shows a dialog
 * when a newer version arrives. After the user confirms, it downloads the APK into the cache
 * directory and reports progress, success or failure through a single notification. Taps and
 * dismissals on that notification come back as broadcasts carrying a random per-instance token,
 * and the receiver acts only on intents bearing this instance's token. The receiver is registered
 * when a download is confirmed and unregisters itself after install or cancel.
 */
package com.pelnemex.phonemanager.data;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.pelnemex.common.util.SharedPrefs;
import com.pelnemex.phone.manager.R;
import com.pelnemex.phonemanager.util.CacheDirs;
import com.pelnemex.phonemanager.params.UpdateParams;
import com.pelnemex.phonemanager.ui.dialog.UpdateDialog;
import com.corelib.update.core.UpdateListener;
import com.corelib.update.core.Updater;
import com.corelib.update.core.VersionInfo;
import com.corelib.update.util.LanguageUtil;

import java.io.File;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;

/**
 * 检查更新
 */
public class UpdateChecker {

    private String apkSaveDir;
    private String apkFileName;
    private Updater updater;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private VersionInfo verItem;
    private Activity activity;
    private Context context;
    private boolean autoCheck;
    // Notification ID
    private int notifyId;
    // Token carried by this instance's notification intents
    private final String intentToken = Long.toHexString(new SecureRandom().nextLong());

    public UpdateChecker(Activity activity) {
        apkSaveDir = CacheDirs.APK_DIR;
        apkFileName = "upgrade.apk";
        autoCheck = false;
        notifyId = 122;

        this.activity = activity;
        // The application context is used for notifications, receivers and the install activity.
        // The activity itself only hosts the dialog, and it is checked with isFinishing before
        // use.
        context = activity.getApplicationContext();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // initNotification must run before any listener callback, because every callback reuses
        // notificationBuilder.
        initNotification();
        updater = new Updater(context);
        initUpdateCallbacks();

    }

    private void initUpdateCallbacks() {
        updater.setListener(new UpdateListener() {
            @Override
            public void onCheckStart() {
            }

            @Override
            public void onCheckResult(int resultCode, Object data) {
                // Only result code 1 is handled; it carries a VersionInfo in data, and any other
                // code is ignored.
                if (resultCode == 1) {
                    // 发现新版本
                    verItem = (VersionInfo) data;
                    String title = context.getString(R.string.update_dialog_title) + " (v" + verItem.version + ")";
                    String detailStr = null;
                    if (verItem.descriptions != null && verItem.descriptions.size() > 0) {
                        // The description is looked up by a language key derived from the full
                        // locale string, falling back to "en"; detailStr stays null if the map is
                        // empty.
                        detailStr = verItem.descriptions.get(LanguageUtil.getLanguageKey(Locale.getDefault().toString()));
                        if (TextUtils.isEmpty(detailStr)) {
                            detailStr = verItem.descriptions.get("en");
                        }
                    }
                    // If the activity is gone, no dialog is shown and the version is not saved
                    // either, since saveLatestVersion sits inside this branch.
                    if (activity != null && !activity.isFinishing()) {
                        final UpdateDialog dialog = new UpdateDialog(activity);
                        dialog.setContent(title, detailStr);
                        dialog.setCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                dialog.dismiss();
                            }
                        });
                        dialog.setConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                dialog.dismiss();
                                // The notification's actions reach this checker until it is
                                // installed from or cleared.
                                registerReceiver();
                                updater.download(verItem, apkSaveDir, apkFileName);
                                // The waiting-state notification from initNotification is posted
                                // right after the download starts; progress callbacks then
                                // overwrite it under the same notifyId.
                                notificationManager.notify(notifyId, notificationBuilder.build());
                            }
                        });
                        dialog.show();

                        saveLatestVersion(verItem.version);
                    }
                }
            }

            @Override
            public void onLatestVersion() {
                // 已是最新版本
                if (!autoCheck) {
                    // Only a manual check, where autoCheck is false, shows the up-to-date toast.
                    Toast.makeText(context, context.getString(R.string.update_version_newest), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onDownloadStart() {
            }

            @Override
            public void onProgress(int downloadedSize, int totalSize) {
                // 更新下载进度
                int progress = (int) (downloadedSize * 100L / totalSize);
                // The percentage is computed in long so downloadedSize * 100 cannot overflow int,
                // then clamped to 0..100. For example, 3,000,000 of 12,000,000 bytes gives 25.
                if (progress > 100) {
                    progress = 100;
                }
                if (progress < 0) {
                    progress = 0;
                }

                // 更新通知栏
                String title = context.getString(R.string.update_notifi_title_downloading);
                String subTitle = context.getString(R.string.update_notifi_download_rogress) + progress + "%";
                notificationBuilder.setContentTitle(title).setContentText(subTitle);
                // 设置延时执行的行为
                PendingIntent pendingIntent = createActivityIntent(0);
                notificationBuilder.setContentIntent(pendingIntent);
                notificationBuilder.setProgress(100, progress, false);
                notificationManager.notify(notifyId, notificationBuilder.build());
            }

            @Override
            public void onUnzipStart() {
            }

            @Override
            public void onDownloadSuccess() {
                // apk下载成功
                String title = context.getString(R.string.update_notifi_title_download_finish);
                String subTitle = context.getString(R.string.update_notifi_click_install);
                // Tapping the finished notification sends action 3, which installs again;
                // autoCancel removes the notification on tap. installApk also runs right away
                // below.
                PendingIntent pendingIntent = createInstallIntent();
                notificationBuilder.setContentTitle(title).setContentText(subTitle);
                notificationBuilder.setProgress(0, 0, false);
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setContentIntent(pendingIntent);
                notificationManager.notify(notifyId, notificationBuilder.build());

                Toast.makeText(context, title, Toast.LENGTH_SHORT).show();
                // 安装新apk
                installApk();
            }

            @Override
            public void onDownloadFail() {
                // apk下载失败
                updater.cancel();
                String title = context.getString(R.string.update_notifi_title_download_fail);
                PendingIntent pendingIntent = createDownloadIntent();
                notificationBuilder.setContentTitle(title);
                notificationBuilder.setContentIntent(pendingIntent);
                notificationManager.notify(notifyId, notificationBuilder.build());
                Toast.makeText(context, title, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        // The filter matches only this action; the receiver additionally requires this instance's
        // token in the extras.
        String receiver_action = "com.pelnemex.notifications.update.intent.action";
        filter.addAction(receiver_action);
        context.registerReceiver(updateReceiver, filter);
    }

    public void checkUpdate(boolean auto) {
        // autoCheck is kept so that onLatestVersion stays silent for automatic checks.
        this.autoCheck = auto;

        // pm.update.url points the check at another server (a stand-in on this machine).
        String url = System.getProperty("pm.update.url", "https://support.vendor.example/api/client");
        // The extra request parameters come from UpdateParams.build; Updater reports back through
        // the listener set in initUpdateCallbacks.
        Map<String, String> extraParams = UpdateParams.build();

        updater.checkUpdate(url, extraParams);
    }

    public BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // A broadcast created by another UpdateChecker instance carries a different token and
            // is ignored. Action ids come from the createXIntent methods: 3 installs and
            // unregisters, 2 redownloads and stays registered, 1 cancels and unregisters; -1 or
            // any other id does nothing.
            if ("com.pelnemex.notifications.update.intent.action".equals(intent.getAction())
                    && intentToken.equals(intent.getStringExtra("intent_token_tag"))) {
                // Get notification action
                int actionId = intent.getIntExtra("intent_id_tag", -1);
                switch (actionId) {
                    case 3:
                        installApk();
                        context.unregisterReceiver(this);
                        break;
                    case 2:
                        if (verItem != null) {
                            updater.download(verItem, apkSaveDir, apkFileName);
                        }
                        break;
                    case 1:
                        if (updater != null) {
                            updater.cancel();
                        }
                        context.unregisterReceiver(this);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    // 初始化notification
    private void initNotification() {
        notificationBuilder = new NotificationCompat.Builder(context);
        long when = System.currentTimeMillis();
        // The builder starts in a waiting state at 0% with an empty activity intent. The delete
        // intent set below turns a dismissal into action 1, which cancels the download.
        notificationBuilder.setWhen(when).setContentIntent(createActivityIntent(0)).setOngoing(false).setSmallIcon(R.mipmap.logo_pm);
        String title = context.getString(R.string.update_notifi_title_wait_download);
        String subTitle = context.getString(R.string.update_notifi_download_rogress) + "0%";
        String tickerText = context.getString(R.string.update_notifi_title_start_download);
        notificationBuilder.setContentTitle(title).setContentText(subTitle).setTicker(tickerText);
        notificationBuilder.setProgress(100, 0, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            notificationBuilder.setDeleteIntent(createCancelIntent());
        }
    }

    /**
     * The caller's flag is OR-ed with FLAG_IMMUTABLE; the calls in this class pass 0.
     */
    public PendingIntent createActivityIntent(int flag) {
        //创建一个空的隐式Intent，没有任何动作和数据
        Intent intent = new Intent();
        // 创建空的延期执行的Intent
        return PendingIntent.getActivity(context, 0, intent, flag | PendingIntent.FLAG_IMMUTABLE);
    }

    public PendingIntent createDownloadIntent() {
        String broadcastAction = "com.pelnemex.notifications.update.intent.action";
        Intent intent = new Intent(broadcastAction);
        intent.setPackage(context.getPackageName());
        intent.putExtra("intent_id_tag", 2);
        intent.putExtra("intent_token_tag", intentToken);
        // Each broadcast PendingIntent uses its own request code (1, 2 or 3), so the three stay
        // distinct and FLAG_UPDATE_CURRENT only refreshes the extras of the matching one.
        return PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public PendingIntent createCancelIntent() {
        String broadcastAction = "com.pelnemex.notifications.update.intent.action";
        Intent intent = new Intent(broadcastAction);
        intent.setPackage(context.getPackageName());
        intent.putExtra("intent_id_tag", 1);
        intent.putExtra("intent_token_tag", intentToken);
        return PendingIntent.getBroadcast(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public PendingIntent createInstallIntent() {
        String broadcastAction = "com.pelnemex.notifications.update.intent.action";
        Intent intent = new Intent(broadcastAction);
        intent.setPackage(context.getPackageName());
        intent.putExtra("intent_id_tag", 3);
        intent.putExtra("intent_token_tag", intentToken);
        return PendingIntent.getBroadcast(context, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * This runs both right after a download succeeds and from the receiver.
     * FileProvider.getUriForFile needs the authority packageName + ".fileprovider" to be declared
     * with a path covering the APK directory, and FLAG_ACTIVITY_NEW_TASK is required because the
     * activity is started from the application context.
     */
    private void installApk() {
        if (apkSaveDir == null) {
            apkSaveDir = CacheDirs.APK_DIR;
        }
        File file = new File(apkSaveDir, apkFileName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * 比较接口获取的版本和已存储的版本哪个最新，取较新的版本存储起来
     */
    private static final String LATEST_CHECK_VERSION_KEY = "LATEST_CHECK_VERSION_KEY";

    private void saveLatestVersion(String latestVer) {
        if (!TextUtils.isEmpty(latestVer)) {
            SharedPrefs prefs = SharedPrefs.getInstance();
            String oldVer = prefs.get("base_info", LATEST_CHECK_VERSION_KEY, "");
            // latestVer is stored only when compareVersion reports it as newer than the stored
            // value, so this method never lowers the stored version.
            int ret = Updater.compareVersion(latestVer, oldVer);
            if (ret > 0) {
                prefs.put("base_info", LATEST_CHECK_VERSION_KEY, latestVer);
            }
        }
    }

    /**
     * Returns the stored newest version. When none is stored, it writes curVer to the preferences
     * and returns it, so a first call has a side effect.
     */
    public static String getLatestVersion(String curVer) {
        SharedPrefs prefs = SharedPrefs.getInstance();
        String lver = prefs.get("base_info", LATEST_CHECK_VERSION_KEY, "");
        if (TextUtils.isEmpty(lver)) {
            prefs.put("base_info", LATEST_CHECK_VERSION_KEY, curVer);
            lver = curVer;
        }
        return lver;
    }

}
