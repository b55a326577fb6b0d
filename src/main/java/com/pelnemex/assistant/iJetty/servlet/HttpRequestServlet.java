package com.pelnemex.assistant.iJetty.servlet;

import android.util.Log;

import com.pelnemex.assistant.iJetty.handler.CommandDispatcher;
import com.pelnemex.assistant.iJetty.handler.FileResponder;
import com.pelnemex.assistant.iJetty.handler.HttpResponseHelper;
import com.pelnemex.common.StringUtil;
import com.pelnemex.common.log.AppLog;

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
            if (requestURI.startsWith("/file")) {
                String typeStr = request.getHeader("type");
                String dataStr = request.getHeader("data");
                if (StringUtil.isNumeric(typeStr) && dataStr != null) {
                    int type = Integer.valueOf(typeStr).intValue();
                    String data = new String(dataStr.getBytes("ISO8859-1"), "UTF-8");
                    Log.d("FileServlet", "type : " + typeStr + ", data : " + data);
                    dispatch(request, response, type, data);
                }
            } else {
                HttpResponseHelper.sendBadRequest(response);
            }
        } catch (Exception e) {
            AppLog.error(e, "doGet ex");
            HttpResponseHelper.sendNotFound(response);
        }
    }

    private void dispatch(HttpServletRequest request, HttpServletResponse response, int type, String data)
            throws Exception {
        if ("OPTIONS".equals(request.getMethod())) {
            response.setStatus(HttpServletResponse.SC_OK);
            return;
        }
        switch (type) {
            case 27:
                CommandDispatcher.saveFile(data, request, response);
                return;
            case 26:
                CommandDispatcher.updateFile(data, request, response);
                return;
            case 101:
                CommandDispatcher.handleCommand(type, data, response);
                return;
            case 48:
            case 55:
                return;
            case 122:
                FileResponder.handleRequest(request, response, 1);
                return;
            case 35:
            case 102:
            case 103:
                CommandDispatcher.handleQuery(type, data, response);
                return;
        }
    }
}
