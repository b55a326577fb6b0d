package com.corelib.update.core;

/**
 * Updater's callbacks, all on the main thread. onCheckResult's code is 1 with a VersionInfo when
 * a newer version exists, -1 with the exception when the check failed.
 */
public interface UpdateListener {
    void onCheckStart();

    void onCheckResult(int resultCode, Object data);

    void onLatestVersion();

    void onDownloadStart();

    void onProgress(int downloadedSize, int totalSize);

    void onUnzipStart();

    void onDownloadSuccess();

    void onDownloadFail();
}
