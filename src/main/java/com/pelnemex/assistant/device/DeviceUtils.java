/*
 * Collects device facts and performs device actions for the assistant app: storage totals from
 * StatFs, counts from the call log, contacts and media providers, installed-app figures,
 * identifiers from TelephonyManager and WifiManager, and file deletion with media-database resync.
 * Every method is static, and many reach system services through the app-wide context from
 * AppContext rather than a parameter. Screen resolution and MAC address are memoised in
 * DeviceCache fields, so the first successful lookup is reused afterwards. The stats methods
 * return long arrays whose slots are fixed by position, so callers index them. Deletion recurses
 * depth-first, and the sync variant feeds removed paths to MediaScanner in batches.
 */
package com.pelnemex.assistant.device;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.pelnemex.assistant.AppContext;
import com.pelnemex.assistant.util.DeviceCache;
import com.pelnemex.common.log.Logger;
import com.pelnemex.common.file.MediaScanner;
import com.pelnemex.common.file.FileOperations;
import com.pelnemex.assistant.util.StorageUtil;
import com.phone.data.model.CallLogEntity;
import com.phone.data.db.dao.CallLogDao;
import com.phonedata.media.query.stats.MediaCounter;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper methods to read the Device attributes
 */
public class DeviceUtils {

    /**
     * Sums capacity over each path StorageUtil reports that exists on disk, so missing paths are
     * skipped rather than passed to StatFs. Capacity is block count times block size: for example,
     * 1,000,000 blocks of 4096 bytes add 4,096,000,000 bytes. Below API 18 the int getters are
     * used, but the product is still taken in long because both locals are long. Returns 0 when no
     * paths are listed.
     */
    @SuppressLint("NewApi")
    public static long getTotalSpace() {
        long totalSpace = 0;
        if (StorageUtil.getStoragePaths().size() > 0) {
            for (String path : StorageUtil.getStoragePaths()) {
                File file = new File(path);
                if (file.exists()) {
                    StatFs statFs = new StatFs(path);
                    long blockSize;
                    long blockCount;
                    // The Long getters exist only from API 18, which is why the NewApi suppression
                    // is paired with this run-time check.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        blockCount = statFs.getBlockCountLong();
                        blockSize = statFs.getBlockSizeLong();
                    } else {
                        blockCount = statFs.getBlockCount();
                        blockSize = statFs.getBlockSize();
                    }
                    totalSpace += blockCount * blockSize;
                }
            }
        }
        return totalSpace;
    }

    /**
     * Same walk as getTotalSpace, but multiplies the available blocks (those usable by an app), so
     * the result is at most the total for the same paths.
     */
    @SuppressLint("NewApi")
    public static long getAvailableSpace() {
        long availableSpace = 0;
        if (StorageUtil.getStoragePaths().size() > 0) {
            for (String path : StorageUtil.getStoragePaths()) {
                File file = new File(path);
                if (file.exists()) {
                    StatFs statFs = new StatFs(path);
                    long availableBlocks;
                    long blockSize;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        availableBlocks = statFs.getAvailableBlocksLong();
                        blockSize = statFs.getBlockSizeLong();
                    } else {
                        availableBlocks = statFs.getAvailableBlocks();
                        blockSize = statFs.getBlockSize();
                    }
                    availableSpace += availableBlocks * blockSize;
                }
            }
        }
        return availableSpace;
    }

    /**
     * Measures only the internal data partition, so it does not depend on StorageUtil or external
     * volumes; it returns 0 if no data directory is reported.
     */
    @SuppressLint("NewApi")
    public static long getDataTotalSpace() {
        long totalSpace = 0;
        File path = Environment.getDataDirectory();
        if (path != null) {
            StatFs statFs = new StatFs(path.getPath());
            long blockSize;
            long blockCount;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockCount = statFs.getBlockCountLong();
                blockSize = statFs.getBlockSizeLong();
            } else {
                blockCount = statFs.getBlockCount();
                blockSize = statFs.getBlockSize();
            }
            totalSpace = blockCount * blockSize;
        }
        return totalSpace;
    }

    /**
     * Free bytes on the data partition, computed as available blocks times block size; pairs with
     * getDataTotalSpace for a used/total figure.
     */
    @SuppressLint("NewApi")
    public static long getDataAvailableSpace() {
        long availableSpace = 0;
        File path = Environment.getDataDirectory();
        if (path != null) {
            StatFs statFs = new StatFs(path.getPath());
            long availableBlocks;
            long blockSize;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                availableBlocks = statFs.getAvailableBlocksLong();
                blockSize = statFs.getBlockSizeLong();
            } else {
                availableBlocks = statFs.getAvailableBlocks();
                blockSize = statFs.getBlockSize();
            }
            availableSpace = availableBlocks * blockSize;
        }
        return availableSpace;
    }

    /**
     * 查询通话记录
     */
    public static int getCallLogCount() {
        // Counts rows in the system call log. Any exception, such as a missing read permission, is
        // printed and yields 0, as does a null cursor.
        Cursor c = null;
        int callLogCount = 0;
        try {
            c = AppContext.getContext().getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);

            if (c != null) {
                if (c.getCount() > 0) {
                    callLogCount = c.getCount();
                }
                // Returning inside try still runs finally, so the cursor is closed on this path
                // too.
                return callLogCount;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return 0;
    }

    /**
     * 查询本地联系人总数目
     */
    public static int getContactCount() {
        Cursor cursor = null;
        int contactCount = 0;
        try {
            // Projecting only _ID keeps the query light, since only the row count is read.
            // Failures leave the count at 0, and the result is logged either way.
            cursor = AppContext.getContext().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{
                            ContactsContract.Contacts._ID}, null, null,
                    null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    contactCount = cursor.getCount();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Logger.d("getContactCount() : " + contactCount);

        return contactCount;
    }

    /**
     * 统计通话记录
     */
    public static long[] getCallStats() {
        // Reads the app's own stored call records via CallLogDao, not the system provider. Returns
        // {incoming count, count of every other type, total duration}, where duration sums each
        // entity's duration field. For example, records incoming/30, outgoing/45 and missed/0 give
        // {1, 2, 75}.
        CallLogDao dao = new CallLogDao(AppContext.getContext());
        List<CallLogEntity> list = dao.readAll();
        int nFrom = 0;
        int nTo = 0;
        long duration = 0;
        CallLogEntity callLog;
        for (int i = 0; i < list.size(); i++) {
            callLog = list.get(i);
            // Any type other than incoming, including missed or rejected, lands in the second
            // slot.
            if (callLog.type == CallLog.Calls.INCOMING_TYPE) {
                //incoming
                nFrom++;
            } else {
                //out going
                nTo++;
            }
            duration += callLog.duration;
        }

        return new long[]{nFrom, nTo, duration};
    }

    /**
     * 统计应用: {系统应用数, 用户应用数, 全部APK大小}
     */
    public static long[] getApkStats() {
        // Returns {system apps, user apps, summed byte size of each app's base APK}. An app counts
        // as system whenever FLAG_SYSTEM is set. Only the file at sourceDir is measured, so data
        // directories are not included.
        long system = 0;
        long user = 0;
        long size = 0;
        List<ApplicationInfo> apps = AppContext.getContext().getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo app : apps) {
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                system++;
            } else {
                user++;
            }
            if (app.sourceDir != null) {
                size += new File(app.sourceDir).length();
            }
        }
        return new long[]{system, user, size};
    }

    /**
     * 统计视频文件数量和占用空间
     */
    public static long[] getVideoStats(Context context) {
        // Returns {count, total bytes} for videos in the external collection, with no filter.
        return queryMediaStats(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null);
    }

    /**
     * 统计音频文件数量和占用空间
     */
    public static long[] getAudioStats(Context context) {
        // Returns {count, total bytes} for audio in the external collection, with no filter.
        return queryMediaStats(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
    }

    /**
     * 统计图片文件数量和占用空间
     */
    public static long[] getImageStats(Context context) {
        // Returns {count, total bytes} for images in the external collection, with no filter.
        return queryMediaStats(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
    }

    /**
     * 根据Uri和查询条件统计符合条件的文件数量和占用空间
     */
    private static long[] queryMediaStats(Context context, Uri uri, final String whereClause) {
        // Aggregates inside the provider so one row comes back: column 0 is the row count and
        // column 1 the byte sum, cast to BIGINT so large totals are summed as 64-bit. whereClause
        // narrows the rows; every caller here passes null, so the whole collection is counted.
        // Unlike the counters above, exceptions from query are not caught and reach the caller. A
        // null or empty cursor yields {0, 0}.
        final String[] projection = {"COUNT(*)", "SUM(CAST(_size AS BIGINT))"};
        final Cursor c = context.getContentResolver().query(uri, projection, whereClause, null, null);
        long count = 0;
        long size = 0;
        if (c != null) {
            if (c.moveToFirst()) {
                count = c.getLong(0);
                size = c.getLong(1);
            }
        }

        if (c != null && !c.isClosed()) {
            c.close();
        }
        return new long[]{count, size};
    }

    /**
     * 合并两次统计的文件数量和占用空间
     */
    public static long[] getDocumentStats(Context context) {
        // Uses AppContext rather than the passed context for both counters. The two MediaCounter
        // instances, built with true and false, are each asked for an unfiltered count. Their
        // pairs are added slot by slot, so each must return at least two elements.
        long[] internalStats = new MediaCounter(AppContext.getContext(), true)
                .count(null);
        long[] externalStats = new MediaCounter(AppContext.getContext(), false)
                .count(null);
        return new long[]{internalStats[0] + externalStats[0], internalStats[1] + externalStats[1]};
    }

    /**
     * 设置手机的ringTone
     */
    public static boolean setRingtone(int ringType, int ringId) {
        // ringId is a MediaStore audio row id. The external audio collection is tried first, then
        // the internal one with the same id. If neither has the row, the method returns false
        // before touching any setting; otherwise newUri is left pointing at whichever collection
        // holds it.
        Uri newUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ringId);
        Cursor cursor = AppContext.getContext().getContentResolver().query(newUri, null, null, null, null);
        Cursor cursor2 = null;
        Logger.d("setRing  ringType:" + ringType + ", ringId:" + ringId + ", " + newUri);
        if (cursor == null || cursor.getCount() == 0) {
            //再从内部音频文件中查询
            newUri = ContentUris.withAppendedId(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, ringId);
            cursor2 = AppContext.getContext().getContentResolver().query(newUri, null, null, null, null);
            if (cursor2 == null || cursor2.getCount() == 0) {
                Logger.d("setRing: music msg not exist.");
                if (cursor != null) {
                    cursor.close();
                }
                if (cursor2 != null) {
                    cursor2.close();
                }
                return false;
            }
        }
        // Both cursors serve only as existence probes, so they are closed before any update.
        if (cursor != null) {
            cursor.close();
        }
        if (cursor2 != null) {
            cursor2.close();
        }
        // Flags the row in MediaStore as the right kind of sound, then makes it the system default
        // for that kind. Caller code 2 becomes the ringtone type, 8 becomes the notification type,
        // and RingtoneManager.TYPE_ALARM passes through unchanged. Any other value marks the sound
        // as ringtone, notification and alarm together and sets it as the default for all three.
        ContentValues values = new ContentValues();
        if (ringType == 2) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            // Rewriting ringType matters because the later setActualDefaultRingtoneUri call takes
            // RingtoneManager types, not the caller's codes.
            ringType = RingtoneManager.TYPE_RINGTONE;
        } else if (ringType == 8) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
            ringType = RingtoneManager.TYPE_NOTIFICATION;
        } else if (ringType == RingtoneManager.TYPE_ALARM) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
        } else {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_ALARM, true);

            // This catch-all branch returns here, so it never reaches the single-type update
            // below.
            AppContext.getContext().getContentResolver().update(newUri, values, null, null);
            RingtoneManager.setActualDefaultRingtoneUri(AppContext.getContext(), RingtoneManager.TYPE_ALARM, newUri);
            RingtoneManager.setActualDefaultRingtoneUri(AppContext.getContext(), RingtoneManager.TYPE_NOTIFICATION, newUri);
            RingtoneManager.setActualDefaultRingtoneUri(AppContext.getContext(), RingtoneManager.TYPE_RINGTONE, newUri);

            return true;
        }
        AppContext.getContext().getContentResolver().update(newUri, values, null, null);
        // At this point ringType holds a RingtoneManager constant in each of the three remaining
        // cases.
        RingtoneManager.setActualDefaultRingtoneUri(AppContext.getContext(), ringType, newUri);

        return true;
    }

    /**
     * Delegates the check entirely to RootDetector and only converts its boolean.
     */
    public static int getRootStatus() {
        // 1 means rooted, 0 otherwise.
        if (RootDetector.isDeviceRooted()) {
            return 1;
        }
        return 0;
    }

    public static String getDeviceName() {
        String deviceName;
        try {
            // The reflective lookup of SystemProperties.get runs for every brand, so if it fails,
            // even non-Sony devices take the catch path, which builds the same BRAND MODEL string.
            // For Sony, the product-name property is read instead. Because the method is static,
            // the receiver passed to invoke is ignored.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class);

            if (Build.BRAND.toLowerCase().equals("sony")) {
                deviceName = (String) get.invoke(c, "ro.semc.product.name");
            } else {
                deviceName = android.os.Build.BRAND + " " + android.os.Build.MODEL;
            }

        } catch (Exception e) {
            e.printStackTrace();
            deviceName = android.os.Build.BRAND + " " + android.os.Build.MODEL;
        }
        // Logged at error level under the DeviceName tag on every call.
        Log.e("DeviceName", deviceName);

        return deviceName;
    }

    @SuppressLint("NewApi")
    public static String getScreenResolution() {
        // Cached in DeviceCache after the first call, so later display changes are not reflected.
        if (!TextUtils.isEmpty(DeviceCache.screenResolution)) {
            return DeviceCache.screenResolution;
        }
        WindowManager wm = (WindowManager) AppContext.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();

        // From API 17, getRealMetrics includes system bars and gives the full panel size; older
        // versions fall back to the app-usable area.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
            wm.getDefaultDisplay().getMetrics(dm);
        else
            wm.getDefaultDisplay().getRealMetrics(dm);

        int width;
        int height;
        // Puts the smaller side first so the result does not depend on orientation: a display 1920
        // wide and 1080 high in landscape still yields "1080*1920".
        if (dm.widthPixels < dm.heightPixels) {
            width = dm.widthPixels;
            height = dm.heightPixels;
        } else {
            width = dm.heightPixels;
            height = dm.widthPixels;
        }
        DeviceCache.screenResolution = String.format("%d*%d", width, height);

        return DeviceCache.screenResolution;
    }

    /**
     * 获取mac
     */
    public static String getMacAddress() {
        // Returns the cached value when set; a null or empty cached value triggers a fresh lookup.
        if (!TextUtils.isEmpty(DeviceCache.macAddress)) {
            return DeviceCache.macAddress;
        }
        WifiManager wifi = (WifiManager) AppContext.getContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) {
            // Without a WifiManager, the empty string is returned and nothing is cached.
            return "";
        }
        WifiInfo info = wifi.getConnectionInfo();
        if (info != null) {
            DeviceCache.macAddress = info.getMacAddress();
        }
        if (TextUtils.isEmpty(DeviceCache.macAddress)) {
            // enableWifi returns true only when Wi-Fi was off and the enable request succeeded.
            // Wi-Fi is therefore switched back off only in that case, and a radio that was already
            // on is left alone. The second read happens right after the request, with no wait for
            // the radio to come up.
            if (enableWifi()) { //如果wifi没有打开, 则打开wifi, 并获取mac地址
                info = wifi.getConnectionInfo();
                if (info != null) {
                    DeviceCache.macAddress = info.getMacAddress();
                }
                disableWifi();
            }
        }
        // Can be null or empty if no address was obtained; the next call then retries.
        return DeviceCache.macAddress;
    }

    /**
     * 打开wifi
     */
    public static boolean enableWifi() {
        // Returns false when Wi-Fi is already on, when the service is missing, or when the call
        // throws; true comes only from setWifiEnabled itself.
        WifiManager wifi = (WifiManager) AppContext.getContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi != null) {
            try {
                if (!wifi.isWifiEnabled()) {
                    return wifi.setWifiEnabled(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 关闭wifi
     */
    public static boolean disableWifi() {
        // Mirrors enableWifi but without a catch, so an exception from setWifiEnabled reaches the
        // caller.
        WifiManager wifi = (WifiManager) AppContext.getContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi != null && wifi.isWifiEnabled()) {
            return wifi.setWifiEnabled(false);
        }
        return false;
    }

    public static String getSerialNumber() {
        String SN;
        // Uses Build.SERIAL when non-empty; otherwise falls back to the telephony device id, which
        // may itself be empty.
        if (!TextUtils.isEmpty(SN = Build.SERIAL)) {
            return SN;
        }
        return getDeviceId();
    }

    /**
     * 获取手机卡上的电话号码
     */
    public static String getPhoneNumber() {
        String number;
        TelephonyManager tm = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            number = tm.getLine1Number();
        } else {
            number = null;
        }
        if (TextUtils.isEmpty(number)) {
            return "";
        }
        return number;
    }

    /**
     * 获取移动设备的唯一ID
     */
    public static String getDeviceId() {
        String deviceID;
        // tm is not null-checked: a missing TelephonyManager raises NullPointerException, which
        // the catch turns into "" like any other exception from getDeviceId.
        TelephonyManager tm = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        try {
            deviceID = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
            deviceID = "";
        }

        return deviceID;
    }

    /**
     * 获取IMSI
     */
    public static String getSubscriberId() {
        // Returns whatever getSubscriberId gives, which can be null; "" is returned only when the
        // service is missing.
        TelephonyManager tm = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            return tm.getSubscriberId();
        }
        return "";
    }

    /**
     * 判断SIM卡是否可以用
     *
     * @return true 可以用, false 不可以用
     */
    public static boolean isSimReady() {
        // Only SIM_STATE_READY counts, so absent, locked or unknown states all return false.
        boolean isReady = false;
        TelephonyManager tm = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            if (TelephonyManager.SIM_STATE_READY == tm.getSimState()) {
                isReady = true;
            }
        }
        return isReady;
    }

    /**
     * 根据文件路径删除手机上的文件
     */
    public static boolean deleteFileByPath(Context context, String path) {
        // A null or empty path returns false without touching the file system.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return deleteFileOrDir(context, new File(path));
    }

    /**
     * Deletes depth-first so a directory is emptied before its own delete. A path that no longer
     * exists counts as success. Results of child deletions are ignored: a directory still holding
     * an undeletable child simply fails its own delete and returns false.
     */
    public static boolean deleteFileOrDir(Context context, File file) {
        boolean result = false;
        if (file == null) {
            return false;
        }

        if (!file.exists()) {
            result = true;
            Logger.e("deleteFileOrDir() file not exists : " + file.getAbsolutePath());
            return result;
        }

        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteFileOrDir(context, f);
                }
            }
        }

        if (file.canWrite()) {
            result = file.delete();
        } else {
            Logger.e("deleteFileOrDir() file cann't write : " + file.getAbsolutePath());
        }

        // When the plain delete fails, or the file was not writable, files on an SD card are
        // retried through FileOperations. This happens only if FileOperations is supported and
        // already has permission; otherwise false is returned.
        if (!result) {
            Logger.e("deleteFileOrDir() delete file fail : " + file.getAbsolutePath());
            if (FileOperations.isSupported() && FileOperations.isOnSdCard(file.getAbsolutePath())) {
                if (FileOperations.hasPermission()) {
                    result = FileOperations.deleteFile(context, file);
                    if (!result) {
                        Logger.e("deleteFileOrDir() delete file fail2 : " + file.getAbsolutePath());
                    }
                }
            }
        }

        return result;
    }

    /**
     * del file and will sync file tree to db
     *
     * @param path    delete file path
     * @return true delete file tree success, otherwise means delete fail
     */
    public static boolean deleteFileAndSyncDb(Context context, String path) {
        // Collects the absolute path of each removed or already-absent entry, then hands the
        // remaining paths to MediaScanner so the media database drops them. A null context skips
        // scanning, but deletion still happens.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        List<String> deleteFile = new ArrayList<>();
        boolean result = deleteFileTreeAndSyncDb(context, new File(path), deleteFile);

        if (context != null) {
            MediaScanner.scanFiles(context, deleteFile.toArray(new String[deleteFile.size()]), true);
            deleteFile.clear();
        }
        return result;
    }

    /**
     * Post-order delete like deleteFileOrDir, except that each success appends the path to
     * deleteFiles. The list is flushed to MediaScanner when it holds exactly 100 paths at the
     * start of a call, which keeps each scan request bounded; whatever remains is flushed by
     * deleteFileAndSyncDb.
     */
    private static boolean deleteFileTreeAndSyncDb(Context context, File file, List<String> deleteFiles) {
        // sync in batches of 100 paths
        if (deleteFiles != null && deleteFiles.size() == 100 && context != null) {
            MediaScanner.scanFiles(context, deleteFiles.toArray(new String[deleteFiles.size()]), true);
            deleteFiles.clear();
        }
        if (file == null) {
            return false;
        }

        boolean result = false;
        // A missing file is still recorded, so its path is included in the scan too.
        if (!file.exists()) {
            result = true;
            if (deleteFiles != null) {
                deleteFiles.add(file.getAbsolutePath());
            }
            Logger.e("deleteFileOrDirAndSycnDB() file not exists : " + file.getAbsolutePath());
            return result;
        }

        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteFileTreeAndSyncDb(context, f, deleteFiles);
                }
            }
        }
        if (file.canWrite()) {
            result = file.delete();
        } else {
            Logger.e("deleteFileOrDirAndSycnDB() file cann't write : " + file.getAbsolutePath());
        }

        if (result) {
            if (deleteFiles != null) {
                deleteFiles.add(file.getAbsolutePath());
            }
        } else {
            Logger.e("deleteFileOrDirAndSycnDB() delete file fail : " + file.getAbsolutePath());
            // The SD-card fallback uses deleteFileAndSync, and its success is recorded the same
            // way as a plain delete.
            if (FileOperations.isSupported() && FileOperations.isOnSdCard(file.getAbsolutePath())) {
                if (FileOperations.hasPermission()) {
                    result = FileOperations.deleteFileAndSync(context, file);
                    if (result) {
                        if (deleteFiles != null) {
                            deleteFiles.add(file.getAbsolutePath());
                        }
                    } else {
                        Logger.e("deleteFileOrDirAndSycnDB() delete file fail2 : " + file.getAbsolutePath());
                    }
                }
            }
        }

        return result;
    }

    /**
     * Hands the APK to the system installer through a VIEW intent with the package-archive MIME
     * type. NEW_TASK lets a non-Activity context start it. A missing file only logs and returns.
     */
    public static void installApk(Context context, String path) {
        File file = new File(path);
        if (!file.exists()) {
            Logger.e("InstallApk failure, apk file does not exist");
            return;
        }
        final Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.intent.action.VIEW");
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static void uninstallApp(Context context, String packageName) {
        // Builds a package: URI for ACTION_DELETE, which opens the system uninstall screen; the
        // name is not checked against installed packages first.
        Uri packageURI = Uri.parse("package:" + packageName);
        Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 获取系统中所有账户
     */
    public static List<AccountInfo> getAccounts() {
        // Copies the name and type of each account AccountManager returns into plain AccountInfo
        // objects, keeping their order; an empty array gives an empty list.
        Account[] accounts = AccountManager.get(AppContext.getContext()).getAccounts();
        List<AccountInfo> infoList = new ArrayList<>();
        AccountInfo info;
        for (int i = 0; i < accounts.length; i++) {
            info = new AccountInfo();
            info.name = accounts[i].name;
            info.type = accounts[i].type;
            infoList.add(info);
        }
        return infoList;
    }

    /**
     * Plain holder for an account's name and type, detached from android.accounts.Account.
     */
    public static class AccountInfo {
        public String name;
        public String type;
    }
}
