/*
 * Writes the servlet responses used by the handlers: short status bodies, UTF-8 text, and files
 * streamed in 10,240-byte chunks. Byte ranges are supported for partial file requests. Each method
 * closes the writer or stream it uses, so it has to be the last write on a response.
 */
package com.pelnemex.airmore.iJetty.handler;

import android.text.TextUtils;

import com.pelnemex.common.encode.EncodeUtils;
import com.pelnemex.common.file.MimeTypes;
import com.pelnemex.common.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ResponseWriter {
    /**
     * A null message becomes the status number as the body, "404" here and "401" in
     * sendUnauthorized.
     */
    public static void sendNotFound(HttpServletResponse response, String message) throws IOException {
        response.setStatus(404);
        PrintWriter printWriter = response.getWriter();
        if (message == null) {
            message = "404";
        }
        printWriter.write(message);
        printWriter.close();
    }

    public static void sendUnauthorized(HttpServletResponse response, String message) throws IOException {
        response.setStatus(401);
        PrintWriter printWriter = response.getWriter();
        if (message == null) {
            message = "401";
        }
        printWriter.write(message);
        printWriter.close();
    }

    public static void sendText(HttpServletResponse response, String result) throws IOException {
        // An empty or null result writes nothing at all, leaving the status and body to the
        // container.
        if (!TextUtils.isEmpty(result)) {
            byte[] resultData = result.getBytes("UTF-8");
            response.setStatus(200);
            // The length counts UTF-8 bytes, not characters, so "é" is one character but two
            // bytes.
            response.setContentLength(resultData.length);
            response.setHeader("Cache-Control", "max-age=86400000");
            response.setCharacterEncoding("UTF-8");
            PrintWriter writer = response.getWriter();
            writer.write(result);
            writer.close();
        }
    }

    public static void sendFileWithRange(HttpServletRequest request, HttpServletResponse response, File file) throws IOException {
        long offset = -1, total = -1;
        boolean rangeFormatSatisfy = false;
        String rangeString = request.getHeader("Range");
        // Only "bytes=start-end" or "bytes=start-" is parsed. In a suffix range like "bytes=-500"
        // the dash sits at index 0, so the whole file is sent with status 200.
        if (!TextUtils.isEmpty(rangeString) && rangeString.startsWith("bytes=")) {
            rangeString = rangeString.replace("bytes=", "");
            int rangeSymbolIndex = rangeString.indexOf("-");
            if (rangeSymbolIndex > 0) {
                String[] ranges = rangeString.split("-");
                offset = Long.valueOf(ranges[0]);
                if (ranges.length > 1) {
                    // "bytes=100-199" splits into ["100","199"]. "bytes=100-" splits into just
                    // ["100"] because split drops trailing empty strings, so total stays -1 and
                    // the range runs to the end of the file.
                    total = Long.valueOf(ranges[1]);
                }
                rangeFormatSatisfy = true;
            }
        }
        setMimeType(response, file);
        response.setHeader("Connection", "Keep-Alive");
        response.setHeader("Cache-Control", "max-age=86400000");
        // A parsed start answers 206 Partial Content, and every other case sends the whole file
        // with 200.
        if (rangeFormatSatisfy && offset > -1) {
            response.setStatus(206);
            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
            try {
                //移动文件指示器
                randomAccessFile.seek(offset);
                long fileSize = randomAccessFile.length();
                if (total > 0) {
                    // Both ends are inclusive, so offset 100 and total 199 give 100 bytes and the
                    // header "bytes 100-199/size".
                    long responseLength = total - offset + 1;
                    response.setHeader("Content-Length", String.valueOf(responseLength));
                    response.setHeader("Content-Range", "bytes " + offset + "-" + total + "/" + fileSize);
                } else {
                    response.setHeader("Content-Length", String.valueOf(fileSize - offset));
                    response.setHeader("Content-Range", "bytes " + offset + "-" + (fileSize - 1) + "/" + fileSize);
                }
                OutputStream os = response.getOutputStream();
                byte[] buffer = new byte[10240];
                // remaining caps each read so no more than the range is sent. When it reaches 0, a
                // zero-length read returns 0 and the loop ends.
                long remaining = total > 0 ? total - offset + 1 : fileSize - offset;
                int bytesRead = randomAccessFile.read(buffer, 0, (int) Math.min(buffer.length, remaining));
                while (bytesRead > 0) {
                    os.write(buffer, 0, bytesRead);
                    remaining -= bytesRead;
                    bytesRead = randomAccessFile.read(buffer, 0, (int) Math.min(buffer.length, remaining));
                }
                os.close();
            } finally {
                randomAccessFile.close();
            }
        } else {
            response.setStatus(200);
            //读文件
            FileInputStream inputStream = new FileInputStream(file);
            response.setHeader("Content-Length", String.valueOf(file.length()));
            OutputStream os = response.getOutputStream();
            byte[] buffer = new byte[10240];
            int bytesRead = inputStream.read(buffer);
            while (bytesRead > 0) {
                os.write(buffer, 0, bytesRead);
                bytesRead = inputStream.read(buffer);
            }
            os.close();
            inputStream.close();
        }
    }

    /**
     * The type is always given as image/png, whatever the file's actual format.
     */
    public static void sendImage(HttpServletResponse response, File imageFile) throws IOException {

        response.setStatus(200);
        response.setContentType("image/png");
        response.setHeader("Connection", "Keep-Alive");
        response.setHeader("Cache-Control", "max-age=86400000");

        FileInputStream inputStream = new FileInputStream(imageFile);
        response.setHeader("Content-Length", String.valueOf(imageFile.length()));
        OutputStream os = response.getOutputStream();
        byte[] buffer = new byte[10240];
        int bytesRead = inputStream.read(buffer);
        while (bytesRead > 0) {
            os.write(buffer, 0, bytesRead);
            bytesRead = inputStream.read(buffer);
        }
        os.close();
        inputStream.close();
    }

    public static void sendDownload(HttpServletResponse response, File downfile, String fileName)
            throws IOException {
        Logger.debug("downloadFile : " + downfile.getAbsolutePath() + " fileSize:" + downfile.length());
        if (TextUtils.isEmpty(fileName)) {
            fileName = downfile.getName();
        }

        response.setStatus(200);
        // filename* with the UTF-8'' prefix carries the percent-encoded name, so non-ASCII file
        // names survive in the header.
        response.setHeader("Content-Disposition", "attachment;filename*=UTF-8''" + EncodeUtils.urlEncode(fileName));
        response.setHeader("Content-Transfer-Encoding", "binary");
        response.setHeader("Connection", "Keep-Alive");
        setMimeType(response, downfile);
        InputStream inputStream = new FileInputStream(downfile);
        response.setHeader("Content-Length", String.valueOf(downfile.length()));
        OutputStream os = response.getOutputStream();
        byte[] buffer = new byte[10240];
        int bytesRead = inputStream.read(buffer);
        while (bytesRead > 0) {
            os.write(buffer, 0, bytesRead);
            bytesRead = inputStream.read(buffer);
        }
        os.close();
        inputStream.close();
    }

    /**
     * Falls back to audio/mpeg when MimeTypes knows no type for the path.
     */
    public static void setMimeType(HttpServletResponse response, File file) {
        MimeTypes.MimeInfo mimeType = MimeTypes.getMimeType(file.getAbsolutePath());
        String contentType = "audio/mpeg";
        if (mimeType != null) {
            contentType = mimeType.mimeType;
        }
        response.setContentType(contentType);
    }
}
