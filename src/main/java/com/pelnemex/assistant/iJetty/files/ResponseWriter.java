/*
 * Writes servlet responses in four forms: text through the writer, a UTF-8 byte body with an exact
 * Content-Length, a file streamed in 1 KB chunks, and fixed 400 or 404 message bodies. Each method
 * sets the status before taking the output and closes it itself, so only one of them can complete
 * a given response. writeText and writeFile pass IOException to the caller; the others log
 * failures and return.
 */
package com.pelnemex.assistant.iJetty.files;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

import com.pelnemex.common.log.Logger;

public class ResponseWriter {
    /*
     * 返回客户端处理结果
     * */
    public static void writeText(HttpServletResponse response, String result) throws IOException {
        response.setStatus(HttpServletResponse.SC_OK);
        response.setContentType("text/html");
        PrintWriter writer = response.getWriter();
        writer.write(result);
        writer.flush();
        writer.close();
    }

    public static void writeBytes(HttpServletResponse response, String result) {
        try {
            // Content-Length is the UTF-8 byte count, not the string length: "é" counts as 2
            // bytes.
            byte[] inbytes = result.getBytes("utf-8");
            response.setStatus(HttpServletResponse.SC_OK);
            response.setContentLength(inbytes.length);
            OutputStream reponseOutputStream = response.getOutputStream();
            reponseOutputStream.write(inbytes);
            reponseOutputStream.flush();
            reponseOutputStream.close();
        } catch (Exception e) {
            Logger.error(e, "WriteResponseData ex");
        }
    }

    public static void writeFile(HttpServletResponse resp, File file) throws IOException {
        resp.setStatus(HttpServletResponse.SC_OK);
        // The stream is opened before the try, so a missing file throws FileNotFoundException
        // after the status is already 200. The finally block closes the input even if writing
        // fails.
        InputStream input = new FileInputStream(file);
        try {
            //设置发送返回内容的长度
            resp.setHeader("Content-Length", String.valueOf(file.length()));
            OutputStream out = resp.getOutputStream();
            byte buffer[] = new byte[1024];
            int hasRead = 0;
            while ((hasRead = input.read(buffer)) != -1) {
                out.write(buffer, 0, hasRead);
            }
            out.flush();
            out.close();
        } finally {
            input.close();
        }
    }

    public static void sendBadRequest(HttpServletResponse resp) {
        try {
            resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            // No Content-Length is set; closing the stream ends the body.
            byte[] inbytes = "BAD REQUEST".getBytes("utf-8");
            OutputStream reponseOutputStream = resp.getOutputStream();
            reponseOutputStream.write(inbytes);
            reponseOutputStream.close();
            Logger.warn("参数错误！");
        } catch (Exception e) {
            Logger.error(e, "ErrorRequest ex:");
        }
    }

    public static void sendNotFound(HttpServletResponse resp) {
        try {
            resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
            byte[] inbytes = "FILE NO FOUND".getBytes("utf-8");
            OutputStream reponseOutputStream = resp.getOutputStream();
            reponseOutputStream.write(inbytes);
            reponseOutputStream.close();
            Logger.warn("未找到文件！");
        } catch (Exception e) {
            Logger.error(e, "NoFoundError ex");
        }
    }
}
