package com.example.xender.errorinfo;

/** The outcome of one crash-report upload; path is the report's file path. */
public interface UploadCallback {
    void onUploadSuccess(int taskId, String path);

    void onUploadFailure(int taskId, String path);
}
