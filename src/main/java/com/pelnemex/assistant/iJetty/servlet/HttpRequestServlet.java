/*
 * Handles GET requests whose path starts with "/file". A numeric command code is read from the
 * "type" header and its argument from the "data" header, and the request is routed to file
 * download or upload, app icon, thumbnail or screenshot handlers. Other paths get a bad-request
 * reply. Any exception becomes a not-found reply.
 */
package com.pelnemex.assistant.iJetty.servlet;

import android.util.Log;

import com.pelnemex.assistant.iJetty.files.FileHandler;
import com.pelnemex.assistant.iJetty.files.ScreenShotHandler;
import com.pelnemex.assistant.iJetty.handler.HttpResponseHelper;
import com.pelnemex.common.StringUtils;
import com.pelnemex.common.log.Logger;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpRequestServlet extends BaseServlet {

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        request.setCharacterEncoding("UTF-8");
        response.setCharacterEncoding("UTF-8");
        response.setContentType("text/html;charset=UTF-8");

        try {
            String requestURI = request.getRequestURI();
            // A prefix test, so paths such as "/files/x" are accepted as well.
            if (requestURI.startsWith("/file")) {
                String typeStr = request.getHeader("type");
                String dataStr = request.getHeader("data");
                // If either header is missing or the type is not numeric, the method returns
                // without writing a body.
                if (StringUtils.isNumeric(typeStr) && dataStr != null) {
                    int type = Integer.valueOf(typeStr).intValue();
                    // Header values reach the servlet decoded as ISO-8859-1. Re-reading those
                    // bytes as UTF-8 restores UTF-8 text: the bytes C3 A9 arrive as "Ã©" and come
                    // back as "é".
                    String data = new String(dataStr.getBytes("ISO8859-1"), "UTF-8");
                    Log.d("FileServlet", "type : " + typeStr + ", data : " + data);
                    dispatch(request, response, type, data);
                }
            } else {
                HttpResponseHelper.sendBadRequest(response);
            }
        } catch (Exception e) {
            Logger.error(e, "doGet ex");
            HttpResponseHelper.sendNotFound(response);
        }
    }

    private void dispatch(HttpServletRequest request, HttpServletResponse response, int type, String data)
            throws Exception {
        // OPTIONS requests get a 200 status with no body before any handler runs.
        if ("OPTIONS".equals(request.getMethod())) {
            response.setStatus(HttpServletResponse.SC_OK);
            return;
        }
        // Codes 48 and 55 are accepted but do nothing, and an unknown code also returns without
        // writing a response. The icon and thumbnail handlers receive the type code as well, and
        // the screenshot handler is always called with 1.
        switch (type) {
            case 27:
                FileHandler.downloadFile(data, request, response);
                return;
            case 26:
                FileHandler.uploadFile(data, request, response);
                return;
            case 101:
                FileHandler.sendAppIcon(type, data, response);
                return;
            case 48:
            case 55:
                return;
            case 122:
                ScreenShotHandler.handlePickScreen(request, response, 1);
                return;
            case 35:
            case 102:
            case 103:
                FileHandler.sendThumbnail(type, data, response);
                return;
        }
    }
}
