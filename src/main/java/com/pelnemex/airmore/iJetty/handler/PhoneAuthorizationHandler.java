/*
 * Decides whether a browser at a given address may use the phone, and reports that state. A client
 * counts as paired while the event center is connected, its address matches WebService.remoteAddr
 * and the last request is under 12 hours old. requestAuthorization grants access at once to paired
 * clients holding the secret cookie or to trusted device ids. Otherwise it suspends the request
 * with a Jetty continuation while the main thread shows an authorization dialog, whose answer is
 * stored as the "results" attribute for the redispatched request to send.
 */
package com.pelnemex.airmore.iJetty.handler;

import android.text.TextUtils;

import com.pelnemex.phonemanager.GlobalApplication;
import com.pelnemex.airmore.dialog.AuthDialog;
import com.pelnemex.airmore.hostbridge.CallbackHolder;
import com.pelnemex.airmore.iJetty.device.OnlineDeviceInfo;
import com.pelnemex.airmore.iJetty.server.AuthFilter;
import com.pelnemex.airmore.iJetty.server.WebService;
import com.pelnemex.airmore.iJetty.session.SessionState;
import com.pelnemex.airmore.manager.DeviceManager;
import com.pelnemex.airmore.event.EventCenter;
import com.pelnemex.common.log.Logger;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.continuation.Continuation;
import org.eclipse.jetty.continuation.ContinuationSupport;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneAuthorizationHandler {
    /**
     * Answers with a quoted code: "1" while the app is not ready, and "2" when a live session
     * belongs to another address. It answers "0" otherwise, including when nothing is connected,
     * when the last request is over 12 hours old, or when the caller is the paired address itself.
     */
    public static void checkAuthState(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String remoteAddr = request.getRemoteAddr();
        long currentTime = System.currentTimeMillis();
        if(!GlobalApplication.isReady()){
            ResponseWriter.sendText(response, "\"1\"");
        } else if (!EventCenter.getInstance().isConnected()) {
            ResponseWriter.sendText(response, "\"0\"");
        } else if (currentTime - WebService.lastRequestTime > 3600 * 12 * 1000) {
            //超过12小时
            ResponseWriter.sendText(response, "\"0\"");
        } else if (!WebService.remoteAddr.equals(remoteAddr)) {
            ResponseWriter.sendText(response, "\"2\"");
        } else {
            ResponseWriter.sendText(response, "\"0\"");
        }
    }

    public static void requestAuthorization(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
        Logger.info("PhoneRequestAuthorization.");
        final String remoteAddr = request.getRemoteAddr();
        long currentTime = System.currentTimeMillis();
        // 3600 * 12 * 1000 is 43,200,000 ms, or 12 hours. A connected session, the same address
        // and a valid secret cookie within that window mean the client is already paired, so no
        // dialog is shown.
        if (EventCenter.getInstance().isConnected() && WebService.remoteAddr.equals(remoteAddr) && AuthFilter.hasSecret(request) && currentTime - WebService.lastRequestTime < 3600 * 12 * 1000) {
            ResponseWriter.sendText(response, "true");
            return;
        }
        try {
            //尝试登录
            String json = RequestUploadUtils.readBody(request);
            // The body may carry {"id": ...}. A device id already trusted is logged in without
            // asking: its address is recorded, the secret cookie is set and "true" is sent.
            if (!TextUtils.isEmpty(json)) {
                JSONObject jsonObject = new JSONObject(json);
                String deviceId = jsonObject.optString("id");
                if (DeviceManager.getInstance().isTrustedDevice(deviceId)) {
                    //直接登陆
                    SessionState.recordClient(remoteAddr);
                    EventCenter.getInstance().sendEvent("AUTH_ACCEPT", null);
                    sendSecret(response);
                    ResponseWriter.sendText(response, "true");
                    return;
                }
            }
        } catch (Exception ex) {
            // Failures here, such as a body that is not JSON, only fall through to the dialog
            // path.
            Logger.error(ex, "PhoneRequestAuthorization Exception");
        }

        // The flag is cleared again when the listener handles an answer and when a final result is
        // written below.
        EventCenter.getInstance().setAuthorizing(true);
        // On the first pass this attribute is null. After the continuation resumes, Jetty
        // dispatches the request again, and the value set by the listener is read here.
        String results = (String) request.getAttribute("results");
        if (results == null && ContinuationSupport.getContinuation(request).isExpired()) {
            // nobody answered the dialog within the timeout
            results = "false";
        }
        if (results == null) {
            final Continuation continuation = ContinuationSupport.getContinuation(request);
            //设置超时时间(100秒)
            continuation.setTimeout(100 * 1000L);
            // Suspending before posting the dialog means an answer arriving quickly still finds a
            // suspended continuation to resume.
            continuation.suspend();
            final Runnable createAuthorizationWindowRunnable = new Runnable() {
                @Override
                public void run() {
                    Logger.info("PhoneRequestAuthorization createAuthorizationWindow.");
                    CallbackHolder.StatusListener listener = new CallbackHolder.StatusListener() {
                        @Override
                        public void onStatusChanged(int status, String ip) {
                            Logger.info("PhoneRequestAuthorization onResult:" + status);
                            try {
                                switch (status) {
                                    case AuthDialog.STATUS_ACCEPT:
                                        SessionState.recordClient(ip);
                                        EventCenter.getInstance().sendEvent("AUTH_ACCEPT", null);
                                        continuation.setAttribute("results", "true");
                                        // Resuming only a continuation that is still suspended and
                                        // not yet resumed stops a late answer from acting, such as
                                        // one arriving after the 100-second timeout.
                                        if (!continuation.isResumed() && continuation.isSuspended()) {
                                            continuation.resume();
                                        }
                                        break;
                                    case AuthDialog.STATUS_REJECT:
                                    case 5:
                                        continuation.setAttribute("results", "false");
                                        if (!continuation.isResumed() && continuation.isSuspended()) {
                                            continuation.resume();
                                        }
                                        break;
                                }
                            } catch (IllegalStateException e) {
                                Logger.error(e, "PhoneRequestAuthorization Exception");
                                e.printStackTrace();
                            }
                            // Runs after every status, including ones the switch does not match.
                            EventCenter.getInstance().setAuthorizing(false);
                        }
                    };
                    CallbackHolder.getInstance().setStatusListener(listener);

                    CallbackHolder.AuthListener authListener = CallbackHolder.getInstance().getAuthListener();
                    if (authListener == null) {
                        Logger.info("PhoneRequestAuthorization AuthDialog not register.");
                        // no dialog can ask the user, so the request is refused at once
                        listener.onStatusChanged(AuthDialog.STATUS_REJECT, request.getRemoteAddr());
                        return;
                    }
                    authListener.onAuthRequested(request.getRemoteAddr());
                }
            };

            // The dialog is created on the main thread, while this request thread returns at once
            // with the request suspended.
            GlobalApplication.getInstance().mainHandler.post(createAuthorizationWindowRunnable);
        }
        // Reached on the redispatch, or at once when the continuation has expired. For "true" the
        // cookie header is added before the body is written.
        if (results != null) {
            if ("true".equals(results)) {
                sendSecret(response);
            }
            ResponseWriter.sendText(response, results);
            EventCenter.getInstance().setAuthorizing(false);
        }
    }

    /**
     * Hands the pairing's secret to the client as a cookie, which the browser sends back on every request.
     */
    private static void sendSecret(HttpServletResponse response) {
        response.addHeader("Set-Cookie", AuthFilter.COOKIE + "=" + WebService.secret + "; Path=/; HttpOnly");
    }

    public static void handleWifiChange(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Clearing the session state makes every client authorize again after a network change.
        SessionState.clear();
        //需要重新认证
        EventCenter.getInstance().sendEvent("WIFI_CHANGE", null);
        ResponseWriter.sendText(response, "true");
    }

    public static void queryOnlineDevice(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            // A connected session gets a 404, so device info is offered only while no client is
            // connected.
            if (EventCenter.getInstance().isConnected()) {
                ResponseWriter.sendNotFound(response, null);
                return;
            }
            ResponseWriter.sendText(response, OnlineDeviceInfo.build().toString());
        } catch (JSONException jsonEx) {
            jsonEx.printStackTrace();
            Logger.debug("WebQueryOnlineDevice ex : " + jsonEx.getMessage());
        }
    }
}
