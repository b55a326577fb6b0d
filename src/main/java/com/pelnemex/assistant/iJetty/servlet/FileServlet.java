/*
 * Serves GET requests whose URI starts with "/file". It reads a numeric "type" and a "data" value
 * from request headers and passes them to FileHandler or ScreenShotHandler. Other URIs get a bad
 * request, and any exception gets a not-found answer. Each request also resumes the
 * HeartBeatManager.
 */
package com.pelnemex.assistant.iJetty.servlet;

import android.util.Log;

import com.pelnemex.assistant.iJetty.files.FileHandler;
import com.pelnemex.assistant.iJetty.files.HeartBeatManager;
import com.pelnemex.assistant.iJetty.files.ResponseWriter;
import com.pelnemex.assistant.iJetty.files.ScreenShotHandler;
import com.pelnemex.common.StringUtils;
import com.pelnemex.common.log.Logger;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FileServlet extends BaseServlet {
    public FileServlet() {
        super();
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        request.setCharacterEncoding("UTF-8");
        response.setCharacterEncoding("UTF-8");
        response.setContentType("text/html;charset=UTF-8");

        HeartBeatManager.getInstance().resume();

        try {
            if (request.getRequestURI().startsWith("/file")) {
                String type = request.getHeader("type");
                String data = request.getHeader("data");
                Log.d("FileServlet", "type : " + type + ", data : " + data);
                // A non-numeric type or a missing data header writes nothing. Header text arrives
                // decoded as ISO-8859-1, so re-encoding it to those bytes and decoding as UTF-8
                // restores UTF-8 text: "é" sent as bytes C3 A9 reads as "Ã©" and comes back as
                // "é".
                if (StringUtils.isNumeric(type) && data != null) {
                    dispatchFile(request, response, Integer.valueOf(type), new String(data.getBytes("ISO8859-1"), "UTF-8"));
                }
            } else {
                ResponseWriter.sendBadRequest(response);
            }
        } catch (Exception ex) {
            Logger.error(ex, "doGet ex");
            ResponseWriter.sendNotFound(response);
        }
    }

    private void dispatchFile(HttpServletRequest request, HttpServletResponse response,
                              int type, String data) throws Exception {
        switch (type) {
            case 26:
                FileHandler.uploadFile(data, request, response);
                break;

            case 27:
                FileHandler.downloadFile(data, request, response);
                break;

            // These three types share one handler, which receives the type to tell them apart.
            case 35:
            case 102:
            case 103:
                FileHandler.sendThumbnail(type, data, response);
                break;
            case 101:
                FileHandler.sendAppIcon(type, data, response);
                break;
            case 122:
                // The last argument is 1 here, while MsgServlet's type 121 passes 0 to the same
                // handler.
                ScreenShotHandler.handlePickScreen(request, response, 1);
                break;

            // Unknown types write nothing.
            default:
                break;
        }
    }
}
