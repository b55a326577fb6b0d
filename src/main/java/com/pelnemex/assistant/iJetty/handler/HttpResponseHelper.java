/*
 * Writes servlet responses: plain text, whole files, byte ranges of a file, PNG images, downloads
 * with an attachment file name, and short 400 and 404 bodies. Each method sets status and headers
 * before opening the output stream, copies data in a loop, and closes its streams in a finally
 * block through closeQuietly. The text and error helpers log failures, while the file helpers
 * throw IOException to the caller.
 */
package com.pelnemex.assistant.iJetty.handler;

import android.text.TextUtils;

import com.pelnemex.common.encode.EncodeUtils;
import com.pelnemex.common.file.MimeTypes;
import com.pelnemex.common.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpResponseHelper {

    public static void writeText(HttpServletResponse response, String text) {
        OutputStream out = null;
        try {
            // Content-Length counts UTF-8 bytes, not characters, so "é" adds 2; no content type is
            // set here.
            byte[] fileContent = text.getBytes("utf-8");
            response.setStatus(HttpServletResponse.SC_OK);
            response.setContentLength(fileContent.length);
            out = response.getOutputStream();
            out.write(fileContent);
        } catch (Exception e) {
            Logger.error(e, "WriteResponseData ex");
        } finally {
            closeQuietly(out);
        }
    }

    public static void writeFile(HttpServletResponse response, File file) throws IOException {
        response.setStatus(HttpServletResponse.SC_OK);
        // The length is read before the file is opened, so a missing file throws
        // FileNotFoundException after status and headers are already set.
        response.setHeader("Content-Length", String.valueOf(file.length()));
        OutputStream out = null;
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            out = response.getOutputStream();
            byte[] b = new byte[1024]; // 读 写 流
            int j = 0;
            while ((j = inputStream.read(b)) != -1) {
                out.write(b, 0, j);
            }
        } finally {
            closeQuietly(out);
            closeQuietly(inputStream);
        }
    }

    public static void sendBadRequest(HttpServletResponse response) {
        OutputStream out = null;
        try {
            // No Content-Length is set for these short error bodies.
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            byte[] data = "BAD REQUEST".getBytes("utf-8");
            out = response.getOutputStream();
            out.write(data);
        } catch (Exception e) {
            Logger.error(e, "ErrorRequest ex:");
        } finally {
            closeQuietly(out);
        }
    }

    public static void sendNotFound(HttpServletResponse response) {
        OutputStream out = null;
        try {
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            byte[] data = "FILE NO FOUND".getBytes("utf-8");
            out = response.getOutputStream();
            out.write(data);
        } catch (Exception e) {
            Logger.error(e, "NoFoundError ex");
        } finally {
            closeQuietly(out);
        }
    }


    public static void writeFileWithRange(HttpServletRequest request, HttpServletResponse response, File file) throws IOException {
        long offset = -1l;
        long end = -1l;
        boolean isRange = false;
        // Only the part after "bytes=" is split: "bytes=100-199" gives offset 100 and end 199, and
        // "bytes=100-" gives only "100" because split drops the trailing empty string, so end
        // stays -1. A suffix form such as "bytes=-500" has the dash at index 0 and is served as
        // the whole file with status 200.
        String rangeStr = request.getHeader("Range");
        if (!TextUtils.isEmpty(rangeStr) && rangeStr.startsWith("bytes=")) {
            rangeStr = rangeStr.replace("bytes=", "");
            int sIndex = rangeStr.indexOf("-");
            if (sIndex > 0) {
                String[] rangeArray = rangeStr.split("-");
                offset = Long.valueOf(rangeArray[0]);
                if (rangeArray.length > 1) {
                    end = Long.valueOf(rangeArray[1]);
                }
                isRange = true;
            }
        }

        setContentTypeByPath(response, file.getAbsolutePath());
        response.setHeader("Connection", "Keep-Alive");
        response.setHeader("Cache-Control", "max-age=86400000");
        OutputStream out = null;
        // Without a usable Range header the whole file is sent with status 200.
        if (!isRange || offset <= -1) {
            response.setStatus(HttpServletResponse.SC_OK);
            response.setHeader("Content-Length", String.valueOf(file.length()));
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                out = response.getOutputStream();
                // Reads stop on a return of 0 or -1 here and in the other 10240-byte loops;
                // writeFile's 1024-byte loop stops only on -1.
                byte[] buf = new byte[10240];
                int j = 0;
                while ((j = inputStream.read(buf)) > 0) {
                    out.write(buf, 0, j);
                }
            } finally {
                closeQuietly(out);
                closeQuietly(inputStream);
            }
        } else {
            response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
            long fileLength = file.length();

            // A missing end (-1) is open-ended, and "0-0" is the first byte alone. For a 1000-byte
            // file, "100-199" gives length 100 and "bytes 100-199/1000". Open-ended "100-" gives
            // length 900 and "bytes 100-999/1000".
            if (end >= 0) {
                response.setHeader("Content-Length", String.valueOf(end - offset + 1));
                response.setHeader("Content-Range", "bytes " + offset + "-" + end + "/" + fileLength);
            } else {
                response.setHeader("Content-Length", String.valueOf(fileLength - offset));
                response.setHeader("Content-Range", "bytes " + offset + "-" + (fileLength - 1) + "/" + fileLength);
            }
            RandomAccessFile randomFile = null;
            try {
                randomFile = new RandomAccessFile(file, "r");
                // seek moves to offset before any read; an offset past the end makes the first
                // read return -1, so no body is written.
                randomFile.seek(offset);
                out = response.getOutputStream();
                byte[] buf = new byte[10240];
                // with an explicit end, send no more bytes than the announced Content-Length
                long remaining = end >= 0 ? end - offset + 1 : Long.MAX_VALUE;
                int j = remaining > 0 ? randomFile.read(buf, 0, (int) Math.min(buf.length, remaining)) : -1;
                while (j > 0) {
                    out.write(buf, 0, j);
                    remaining -= j;
                    j = remaining > 0 ? randomFile.read(buf, 0, (int) Math.min(buf.length, remaining)) : -1;
                }
            } finally {
                closeQuietly(out);
                closeQuietly(randomFile);
            }
        }

    }

    /**
     * Sends the file with a fixed image/png type whatever its contents, plus the same keep-alive
     * and caching headers as range responses.
     */
    public static void writePngFile(HttpServletResponse response, File file) throws IOException {
        response.setStatus(HttpServletResponse.SC_OK);
        response.setContentType("image/png");
        response.setHeader("Connection", "Keep-Alive");
        response.setHeader("Cache-Control", "max-age=86400000");
        response.setHeader("Content-Length", String.valueOf(file.length()));
        OutputStream out = null;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            out = response.getOutputStream();
            byte[] buf = new byte[10240];
            int j = 0;
            while ((j = inputStream.read(buf)) > 0) {
                out.write(buf, 0, j);
            }
        } finally {
            closeQuietly(out);
            closeQuietly(inputStream);
        }
    }


    /**
     * A null or empty fileName falls back to the file's own name; the filename* form carries the
     * name percent-encoded by EncodeUtils.urlEncode and marked as UTF-8, so names outside ASCII
     * can be given.
     */
    public static void sendFileDownload(HttpServletResponse response, File file, String fileName) throws IOException {
        Logger.info("downloadFile : " + file.getAbsolutePath() + " fileSize:" + file.length());
        if (TextUtils.isEmpty(fileName)) {
            fileName = file.getName();
        }

        response.setStatus(HttpServletResponse.SC_OK);
        response.setHeader("Content-Disposition", "attachment;filename*=UTF-8''" + EncodeUtils.urlEncode(fileName));
        response.setHeader("Content-Transfer-Encoding", "binary");
        response.setHeader("Connection", "Keep-Alive");
        setContentTypeByPath(response, file.getAbsolutePath());
        response.setHeader("Content-Length", String.valueOf(file.length()));

        OutputStream out = null;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            out = response.getOutputStream();
            byte[] buf = new byte[10240];
            int j = 0;
            while ((j = inputStream.read(buf)) > 0) {
                out.write(buf, 0, j);
            }
        } finally {
            closeQuietly(out);
            closeQuietly(inputStream);
        }
    }

    /**
     * Close errors are swallowed so that a failure closing one stream does not skip closing the
     * other in the callers' finally blocks.
     */
    private static void closeQuietly(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (Exception e) {

            }
        }
    }

    private static void closeQuietly(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception e) {

            }
        }
    }

    private static void closeQuietly(RandomAccessFile input) {
        if (input != null) {
            try {
                input.close();
            } catch (Exception e) {

            }
        }
    }

    /**
     * 根据文件路径获取其后缀，进而设定对应的Content Type的类型
     */
    public static void setContentTypeByPath(HttpServletResponse response, String path) {
        MimeTypes.MimeInfo fileTypes = MimeTypes.getMimeType(path);
        //如果文件类型unavailable,则默认返回'audio/mpeg'
        response.setContentType(fileTypes != null ? fileTypes.mimeType : "audio/mpeg");
    }
}
