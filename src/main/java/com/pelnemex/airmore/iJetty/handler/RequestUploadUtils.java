/*
 * Reads request bodies and saves multipart uploads to storage. saveUploadedFiles walks the parts
 * in order, and a form field holds JSON that picks the directory for the next file. That directory
 * is either a "Directory" path or the folder of a video or audio item named by "AlbumID", with an
 * optional "RelativePath" beneath it. A following file part is written there and the choice is
 * reset, so each file needs its own preceding field or else goes to the default directory.
 */
package com.pelnemex.airmore.iJetty.handler;

import android.text.TextUtils;

import com.pelnemex.phonemanager.GlobalApplication;
import com.pelnemex.common.date.DateFormatter;
import com.pelnemex.common.file.FileOperations;
import com.pelnemex.common.file.FileUtils;
import com.pelnemex.common.log.Logger;
import com.media.library.data.provider.AudioQuery;
import com.media.library.data.provider.VideoProvider;
import com.media.library.model.AudioItem;
import com.media.library.model.VideoItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.json.JSONObject;

public class RequestUploadUtils {

    /**
     * 这里只是做个读取
     * @param request request请求体
     * @return 请求主体
     * @throws IOException 读主体错误时会抛出IO异常
     */
    public static String readBody(HttpServletRequest request) throws IOException {
        // Lines are joined without their line breaks, and reading stops at the first empty line or
        // at the end of input.
        StringBuilder sb = new StringBuilder();
        BufferedReader readJson = request.getReader();
        String tmp = readJson.readLine();
        while (!TextUtils.isEmpty(tmp)) {
            sb.append(tmp);
            tmp = readJson.readLine();
        }
        return sb.toString();
    }

    public static String[] saveUploadedFiles(HttpServletRequest request, String defaultSaveDir, int albumType)
            throws FileUploadException, IOException {
        List<String> result = new ArrayList<>();
        if (ServletFileUpload.isMultipartContent(request)) {
            // 创建一个新的文件上传处理程序
            ServletFileUpload upload = new ServletFileUpload();
            // 设置最大的上传文件大小
            upload.setSizeMax(-1);
            // Parts are streamed in request order without being stored first, which is why a
            // directory field must come before the file it applies to.
            FileItemIterator iter = upload.getItemIterator(request);
            String saveDir = null;
            String relativePathString = null;
            while (iter.hasNext()) {
                FileItemStream item = iter.next();
                if (!item.isFormField()) {
                    // When no field has chosen a directory, the default is used and any
                    // RelativePath is ignored.
                    if (TextUtils.isEmpty(saveDir)) {
                        saveDir = defaultSaveDir;
                    } else {
                        // A chosen directory on the card may need access that has not been granted
                        // yet. In that case access is requested and the method returns null
                        // instead of an array, leaving later parts unread.
                        if (!FileUtils.isDirectlyWritable(saveDir)) {
                            if (FileOperations.isStorageAccessSupported()) {
                                if (FileOperations.isOnSdCard(saveDir)) {
                                    if (!FileOperations.hasSdCardAccess()) {
                                        FileOperations.requestSdCardAccess(saveDir);
                                        return null;
                                    }
                                }
                            }
                        }

                        // RelativePath is normalized, joined under the chosen directory and
                        // created if missing. If it still does not exist afterwards, the file goes
                        // into the chosen directory itself.
                        if (!TextUtils.isEmpty(relativePathString)) {
                            String fullSaveDir = FileUtils.joinPath(saveDir, FileUtils.normalizePath(relativePathString));
                            File saveDirfile = new File(fullSaveDir);
                            if (!saveDirfile.exists()) {
                                if (FileOperations.isStorageAccessSupported()) {
                                    if (FileOperations.isOnSdCard(saveDir)) {
                                        FileOperations.mkdirs(GlobalApplication.getAppContext(), saveDirfile);
                                    } else {
                                        saveDirfile.mkdirs();
                                    }
                                } else {
                                    saveDirfile.mkdirs();
                                }
                            }
                            if (saveDirfile.exists()) {
                                saveDir = fullSaveDir;
                            }
                        }
                    }
                    String filename = item.getName();
                    // A part without a name gets "AirMore_upload_file_" plus a yyyyMMdd_HHmmss
                    // stamp. A name that carries a path keeps only its last segment.
                    if (TextUtils.isEmpty(filename)) {
                        String formatDate = DateFormatter.format(System.currentTimeMillis(), "yyyyMMdd_HHmmss");
                        filename = "AirMore_upload_file_" + formatDate;
                    } else {
                        if (filename.contains(File.separator)) {
                            filename = FileUtils.getFileName(filename);
                        }
                    }
                    File saveFile = new File(saveDir);
                    saveFile = new File(saveFile, filename);
                    // An existing file is not written over here, because
                    // FileUtils.getUniqueFilePath supplies a different path.
                    if (saveFile.exists()) {
                        saveFile = new File(FileUtils.getUniqueFilePath(saveFile));
                    }
                    try {
                        InputStream inputStream = item.openStream();
                        OutputStream os;
                        // Paths writable with plain file I/O use FileOutputStream, and all others
                        // go through FileOperations.
                        if (FileUtils.isDirectlyWritable(saveFile.getAbsolutePath())) {
                            os = new FileOutputStream(saveFile);
                        } else {
                            os = FileOperations.openOutputStream(GlobalApplication.getAppContext(), saveFile);
                        }
                        byte[] buffer = new byte[10240];
                        int bytesRead = inputStream.read(buffer);
                        while (bytesRead > 0) {
                            os.write(buffer, 0, bytesRead);
                            bytesRead = inputStream.read(buffer);
                        }
                        os.flush();
                        os.close();
                    } catch (Exception e) {
                        // A failed copy deletes the partial file and stops reading further parts.
                        // The returned array then holds only the files saved before the failure.
                        Logger.error(e, "uploadByStream Exception");
                        if (saveFile.exists()) {
                            saveFile.delete();
                        }
                        break;
                    }
                    result.add(saveFile.getAbsolutePath());
                    Logger.debug("uploadByStream saveFile : " + saveFile.getAbsolutePath());
                    // Resetting both values sends the next file to the default directory unless a
                    // new field comes before it.
                    saveDir = null;
                    relativePathString = null;
                } else {
                    InputStream inputStream = item.openStream();
                    InputStreamReader in = new InputStreamReader(inputStream, "utf-8");
                    BufferedReader reader = new BufferedReader(in);
                    StringBuilder builder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }

                    //可能自定义了目录
                    String json = builder.toString();
                    if (!TextUtils.isEmpty(json)) {
                        // RelativePath is reset for every non-empty field. A field with neither
                        // Directory nor AlbumID keeps any saveDir left by an earlier field.
                        relativePathString = null;
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            if (jsonObject.has("Directory")) {
                                saveDir = jsonObject.getString("Directory");
                            } else if (jsonObject.has("AlbumID")) {
                                //获取sdcard上专辑路径
                                String albumID = jsonObject.getString("AlbumID");
                                saveDir = resolveAlbumDirectory(albumType, albumID);
                            }
                            relativePathString = jsonObject.optString("RelativePath");
                        } catch (Exception jsonEx) {
                            // Unparsable JSON clears saveDir, so the next file goes to the default
                            // directory, and an AlbumID without a match does the same through a
                            // null lookup.
                            saveDir = null;
                        }
                    }
                    Logger.debug("uploadByStream :" + item.getFieldName() + ", " + builder.toString());
                }
            }
        }
        // Gives an empty array when the request is not multipart or carries no file parts.
        return result.toArray(new String[result.size()]);
    }

    /**
     * albumType 2 looks up a video and 3 an audio item by id, and returns the folder holding its
     * file. Any other type, an unknown id or a missing file gives null.
     */
    private static String resolveAlbumDirectory(int albumType, String albumID) {
        String result = null;
        switch (albumType) {
            case 2:
                VideoProvider videoProvider = new VideoProvider(GlobalApplication.getAppContext(), false);
                VideoItem videoInfo = videoProvider.query(albumID);
                if (videoInfo != null) {
                    final File videoFile = new File(videoInfo.path);
                    if (videoFile.exists()) {
                        result = videoFile.getParent();
                    }
                }
                break;
            case 3:
                AudioQuery audioProvider = new AudioQuery(GlobalApplication.getAppContext(), false);
                AudioItem audioInfo = audioProvider.query(albumID);
                if (audioInfo != null) {
                    final File audioFile = new File(audioInfo.path);
                    if (audioFile.exists()) {
                        result = audioFile.getParent();
                    }
                }
                break;
        }
        return result;
    }
}
