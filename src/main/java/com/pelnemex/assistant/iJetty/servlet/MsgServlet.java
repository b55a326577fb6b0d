/*
 * Handles command GETs whose numeric "type" and "data" query parameters select a handler in
 * dispatchCommand. Most handlers return a string, which is written as bytes only when non-empty;
 * others write to the response themselves and leave the result empty. Types 42 and 45 run only
 * when checkAllowed passes, and the default SMS session is released after them. Every request
 * resumes the HeartBeatManager, and type 120 also sets its interval.
 */
package com.pelnemex.assistant.iJetty.servlet;

import android.text.TextUtils;
import android.util.Log;

import com.pelnemex.assistant.AppContext;
import com.pelnemex.assistant.event.EventDispatcher;
import com.pelnemex.assistant.iJetty.files.ApiRequestHandler;
import com.pelnemex.assistant.iJetty.files.HeartBeatManager;
import com.pelnemex.assistant.iJetty.files.PhoneRequestHandler;
import com.pelnemex.assistant.iJetty.files.ResponseWriter;
import com.pelnemex.assistant.iJetty.files.ScreenShotHandler;
import com.pelnemex.assistant.callback.ListenerRegistry;
import com.pelnemex.assistant.util.DeviceUtils;
import com.pelnemex.common.StringUtils;
import com.pelnemex.common.log.Logger;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class MsgServlet extends BaseServlet {
    private final String tag = "MsgServlet";

    public MsgServlet() {
        super();
    }

    @Override
    protected void doGet(HttpServletRequest request, final HttpServletResponse response)
            throws ServletException, IOException {
        request.setCharacterEncoding("UTF-8");
        response.setCharacterEncoding("UTF-8");
        response.setContentType("text/html;charset=UTF-8");

        // Resumed before the parameters are checked, so even a request with bad parameters counts.
        HeartBeatManager.getInstance().resume();

        String type = request.getParameter("type");
        String data = request.getParameter("data");
        try {
            // Requests with a missing or non-numeric type, a missing data value, or data equal to
            // "null" in any letter case get no body at all.
            if (StringUtils.isNumeric(type) && data != null && !"null".equalsIgnoreCase(data)) {
                int _type = Integer.valueOf(type);
                // heartbeat requests are not logged
                if (_type != 120) {
                    Log.d(tag, "type : " + type + ", data : " + data);
                }
                dispatchCommand(request, response, _type, data);
            }
        } catch (Exception ex) {
            Logger.error(ex, "doGet ex");
            // Any exception from a handler, including JSONException from data that is not a JSON
            // object, is answered with not found.
            ResponseWriter.sendNotFound(response);
        }
    }


    private void dispatchCommand(HttpServletRequest request, HttpServletResponse response,
                                 int type, String data) throws Exception {
        // Stays empty for handlers that write the response directly, so the write at the end adds
        // nothing after them.
        String result = "";

        switch (type) {
            case 13:
                result = ApiRequestHandler.getAppList(type, response);
                break;
            case 14:
                result = ApiRequestHandler.getAudioPage(response, data);
                break;
            case 15:
                result = ApiRequestHandler.listDirectory(data, response);
                break;
            case 16:
                result = ApiRequestHandler.getRecordingsPage(data, response);
                break;
            case 17:
                result = ApiRequestHandler.getVideoPage(data, response);
                break;
            case 19:
                result = ApiRequestHandler.connect(data);
                break;
            case 20:
                result = PhoneRequestHandler.getSmsPage(data, response);
                break;
            case 21:
                result = ApiRequestHandler.getDocAlbums();
                break;
            case 22:
                result = ApiRequestHandler.getDocList(data, response);
                break;
            case 23:
                result = ApiRequestHandler.getPathType(data);
                break;
            case 24:
                result = ApiRequestHandler.uninstallPackage(data);
                break;
            case 25:
                result = ApiRequestHandler.setRingtone(data);
                break;
            case 28:
                result = ApiRequestHandler.getVideoAlbums();
                break;
            case 30:
                result = ApiRequestHandler.createDirectory(data);
                break;
            case 31:
                result = ApiRequestHandler.getAppSourceDir(data);
                break;
            case 33:
                // Writes its own response, so result stays empty.
                PhoneRequestHandler.processContacts(data, response);
                break;
            case 38:
                result = ApiRequestHandler.getPackageSourceDir(data);
                break;
            case 39:
                result = PhoneRequestHandler.getBookmarks();
                break;
            case 40:
                result = ApiRequestHandler.setWallpaper(data);
                break;
            case 41:
                result = PhoneRequestHandler.getCallLogs(data, response);
                break;

            case 42:
                // When not allowed, result stays empty and the client gets no body.
                if (!checkAllowed()) {
                    break;
                }
                result = PhoneRequestHandler.saveSms(data);
                // Runs only after the handler returns normally.
                releaseCommand();
                break;

            // Same gate as type 42: a refused request returns no body and the session is not
            // released.
            case 45:
                if (!checkAllowed()) {
                    break;
                }
                result = PhoneRequestHandler.deleteSms(data);
                releaseCommand();
                break;

            case 46:
                result = PhoneRequestHandler.getContacts(data, response);
                break;
            case 47:
                result = PhoneRequestHandler.processBookmarks(data);
                break;
            case 49:
                result = PhoneRequestHandler.deleteBookmarks(data);
                break;
            case 50:
                result = PhoneRequestHandler.deleteCallLogs(data);
                break;
            case 51:
                result = PhoneRequestHandler.addCallLogs(data);
                break;
            case 52:
                result = PhoneRequestHandler.addGroup(data);
                break;
            case 54:
                result = PhoneRequestHandler.getGroups();
                break;
            case 61:
                result = PhoneRequestHandler.deleteGroup(data);
                break;
            case 62:
                result = PhoneRequestHandler.moveContactToGroup(data);
                break;
            case 63:
                result = PhoneRequestHandler.processGroups(data);
                break;
            case 67:
                result = ApiRequestHandler.getMusicAlbums();
                break;
            case 68:
                result = ApiRequestHandler.getPhotoAlbums();
                break;
            case 69:
                result = ApiRequestHandler.getStorageRoots();
                break;
            case 70:
                result = ApiRequestHandler.getPhotoPage(data, response);
                break;
            case 100:
                //Disconnect
                Logger.warn("Call disConnect,CommandType_PC_Exit");
                // Result stays empty, so nothing is written back.
                AppContext.getInstance().disconnect();
                break;
            case 105:
                result = PhoneRequestHandler.dialNumber(data);
                break;
            case 106:
                // Writes its own response.
                PhoneRequestHandler.sendSms(data, response);
                break;
            case 108:
                result = ApiRequestHandler.deleteFile(data);
                break;
            case 115:
                result = ApiRequestHandler.searchDocuments(data);
                Logger.warn("searchFile : " + result);
                break;
            case 120:
                // Answers "0" before reading the payload, so the reply does not wait on the
                // interval update.
                ResponseWriter.writeText(response, "0");
                JSONObject json = new JSONObject(data);
                // optInt gives 0 when "TimeOut" is missing or not a number; for data
                // {"TimeOut":30} the interval is set to 30.
                int tiemoutSeconds = json.optInt("TimeOut");
                HeartBeatManager.getInstance().setHeartBeatInterval(tiemoutSeconds);
                HeartBeatManager.getInstance().resume();

                // A reconnect is attempted only while the EventDispatcher reports no connection.
                if (!EventDispatcher.getInstance().isConnected()) {
                    HeartBeatManager.getInstance().reconnectIfTimedOut();
                }
                break;
            case 121:
                // Passes 0, where FileServlet's type 122 passes 1 to the same handler.
                ScreenShotHandler.handlePickScreen(request, response, 0);
                break;
            case 144:
                result = ApiRequestHandler.getFileInfo(data);
                break;
            case 162:
                result = PhoneRequestHandler.getAccountNames();
                break;

            default:
                break;
        }

        if (!TextUtils.isEmpty(result)) {
            // Handlers that already wrote the response are skipped here because their result is
            // empty.
            ResponseWriter.writeBytes(response, result);
        }

    }


    /**
     * Returns true whenever DeviceUtils.isKitKatOrLater() is false; otherwise it is true only when
     * a default SMS session is registered and active.
     */
    private boolean checkAllowed() {
        boolean allowed = false;
        if (DeviceUtils.isKitKatOrLater()) {
            ListenerRegistry.DefaultSmsSession smsSession = ListenerRegistry.getInstance().getDefaultSmsSession();
            if (smsSession != null) {
                allowed = smsSession.isActive();
            }
        } else {
            allowed = true;
        }
        return allowed;
    }

    /**
     * Does nothing when DeviceUtils.isKitKatOrLater() is false or when no session is registered.
     */
    private void releaseCommand() {

        if (DeviceUtils.isKitKatOrLater()) {
            ListenerRegistry.DefaultSmsSession smsSession = ListenerRegistry.getInstance().getDefaultSmsSession();
            if (smsSession != null) {
                smsSession.release();
            }
        }
    }
}
