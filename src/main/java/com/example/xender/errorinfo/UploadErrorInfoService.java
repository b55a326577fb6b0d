/*
 * Uploads error reports, either one passed inline in the intent or one per file in the apo_crash
 * folder under AppStorage's base path. Each parsed ErrorInfo is queued on UploadManager with this
 * service as the callback. uploadCounts ties each report path to its attempt count. A successful
 * upload deletes the file, and a failed one is re-read and queued once more.
 */
package com.example.xender.errorinfo;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.pelnemex.common.log.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UploadErrorInfoService extends IntentService implements UploadCallback {
    /**
     * Path to attempt count: 1 after first queueing, 2 after the single retry.
     */
    HashMap uploadCounts;
    List errorList = null;

    public UploadErrorInfoService(String name) {
        super(name);
        uploadCounts = new HashMap();
    }

    public UploadErrorInfoService() {
        // Android creates services through this no-argument constructor.
        super("name");
        uploadCounts = new HashMap();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.log("======upload errorInfo");
        errorList = new ArrayList();
        uploadFromIntent(intent);
    }

    /**
     * The count key is whatever path ErrorInfo.parse left on the result, since no file path is set
     * here.
     */
    public void uploadIntentError(Intent intent) {
        String error = intent.getStringExtra("error");
        if (error != null && !error.equals("")) {
            ErrorInfo ei = ErrorInfo.parse(error);
            if(ei != null){
                uploadCounts.put(ei.getPath(), 1);
                UploadManager.getInstance().upload(this, this, 0, ei);
                UploadManager.getInstance().start(0);
            }
        }
    }

    public void uploadFromIntent(Intent intent) {
        // A missing extra gives 0, so scanning the folder is the default.
        int oneError = intent.getIntExtra("oneError", 0);
        //是否只有一条error数据
        if (oneError == 1) {
            uploadIntentError(intent);
        } else {
            File crashDir;
            String state = Environment.getExternalStorageState();
            // "mounted" is the value of Environment.MEDIA_MOUNTED, so the folder is scanned only
            // when external storage is available.
            if (state.equals("mounted")) {
                crashDir = new File(AppStorage.getBasePath() + "/apo_crash/");
                Logger.log("文件:" + AppStorage.getBasePath() + "/apo_crash/");
                if (crashDir.exists()) {
                    Logger.log("文件存在");
                    String[] filelist = crashDir.list();
                    for (int i = 0; i < filelist.length; i++) {
                        File readFile = new File(AppStorage.getBasePath() + "/apo_crash/" + filelist[i]);
                        Log.e("filelist[i]",filelist[i]);
                        if (!readFile.exists()) continue;
                        ErrorInfo info = readErrorInfo(readFile);
                        // Files that cannot be read or parsed are skipped and stay on disk.
                        if (info == null) continue;
                        // The absolute path lets the callbacks find the file to delete or re-read.
                        info.setPath(readFile.getAbsolutePath());
                        uploadCounts.put(info.getPath(), 1);//以文件路径为键，值为已上传的次数
                        // Every report uses task id 0 and is started right after it is queued.
                        UploadManager.getInstance().upload(this, this, 0, info);
                        UploadManager.getInstance().start(0);
                    }
                }
            }
        }
    }




    public ErrorInfo readErrorInfo(File file){
        String str = "";
        try {
            RandomAccessFile f = new RandomAccessFile(file, "r");
            long length = f.length();
            FileChannel fc = f.getChannel();
            // Maps the whole file read-only, then copies it byte by byte into an array.
            MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, length);
            byte[] bytes = new byte[(int) length];
            for (int i = 0; i < bytes.length; i++){
                bytes[i] = bb.get(i);
            }
            // If an IOException occurs, str stays empty and the method returns null.
            str = new String(bytes, "utf-8");
            f.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        ErrorInfo info = null;
        if (str != null && !"".equals(str)){
            try {
                info = ErrorInfo.parse(str);
                if (info != null) info.setPath(file.getAbsolutePath());
            } catch (Exception e) {

            }
        }
        return info;
    }

    @Override
    public void onUploadSuccess(int taskId, String path) {
        Log.e("------onSuccess---","上传成功，删除文件。" + path);
        // Deleting the file keeps the next folder scan from uploading it again.
        if (path != null){
            File f = new File(path);
            if (f.exists()){
                f.delete();
            }
        }
    }

    @Override
    public void onUploadFailure(int taskId, String path) {
        if (path == null) return;
        // Only paths queued by this instance are retried. For example, on the first failure the
        // count is 1, so the file is re-read and queued with count 2. On a second failure the
        // count is 2, so nothing happens and the file is kept.
        if (uploadCounts.containsKey(path)){
            Integer count = (Integer) uploadCounts.get(path);
            if (count < 2){
                File f = new File(path);
                if (f.exists()){
                    ErrorInfo info = readErrorInfo(f);
                    if (info != null){
                        uploadCounts.put(info.getPath(), 2);//失败再重新上传一次
                        UploadManager.getInstance().upload(this, this, 0, info);
                        UploadManager.getInstance().start(0);
                    }
                }
            }
        }
    }
}
