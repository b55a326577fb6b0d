/*
 * Dispatches every request by its Key parameter. With no Key it serves a web-page asset; known
 * keys go to the authorization, screenshot, upload and download code; any other key gets
 * not-found. GET and POST take the same path, so Key may come from the query string or a form
 * body. Upload saves multipart parts under a folder and answers with the saved paths as a JSON
 * array, and download streams one file with Range support.
 */
package com.pelnemex.airmore.iJetty.servlet;

import android.os.Environment;
import android.text.TextUtils;

import com.pelnemex.airmore.iJetty.handler.AssetFileHandler;
import com.pelnemex.airmore.iJetty.handler.PhoneAuthorizationHandler;
import com.pelnemex.airmore.iJetty.handler.RequestUploadUtils;
import com.pelnemex.airmore.iJetty.handler.ResponseWriter;
import com.pelnemex.airmore.iJetty.handler.ScreenShotHandler;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;

/**
 * Everything but the two sockets: the web page and its assets, and the request Key of the page's
 * calls (AuthFilter has let the request through).
 */
public class MainServlet extends HttpServlet {

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        handle(request, response);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        handle(request, response);
    }

    private void handle(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String key = request.getParameter("Key");
        // A null or empty Key means the request is for a page asset, not an API call.
        if (TextUtils.isEmpty(key)) {
            AssetFileHandler.serveAsset(request, response);
            return;
        }
        switch (key) {
            case "PhoneCheckAuthorization":
                PhoneAuthorizationHandler.checkAuthState(request, response);
                break;
            case "PhoneRequestAuthorization":
                PhoneAuthorizationHandler.requestAuthorization(request, response);
                break;
            case "PhoneDisconnect":
                PhoneAuthorizationHandler.handleWifiChange(request, response);
                break;
            case "WebQueryOnlineDevice":
                PhoneAuthorizationHandler.queryOnlineDevice(request, response);
                break;
            case "PickScreenShot":
                ScreenShotHandler.handleScreenShot(request, response);
                break;
            case "UploadByStream":
                upload(request, response);
                break;
            case "DownloadFile":
                download(request, response);
                break;
            // An unrecognised Key is answered with not-found rather than falling back to an asset.
            default:
                ResponseWriter.sendNotFound(response, null);
                break;
        }
    }

    /**
     * Multipart upload into Path (default: Download); AlbumType 2 or 3 lets a part name an album.
     */
    private void upload(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String dir = request.getParameter("Path");
        if (TextUtils.isEmpty(dir)) {
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        }
        // Creates the folder and any missing parents. The result isn't checked, so a folder that
        // can't be created only shows up when the parts are saved.
        new File(dir).mkdirs();
        int albumType = 0;
        try {
            // A missing AlbumType passes null to parseInt, which throws NumberFormatException, so
            // it falls back to 0 just like any non-number.
            albumType = Integer.parseInt(request.getParameter("AlbumType"));
        } catch (NumberFormatException e) {
            albumType = 0;
        }
        String[] paths;
        try {
            paths = RequestUploadUtils.saveUploadedFiles(request, dir, albumType);
        } catch (Exception e) {
            // Save failures are rethrown as ServletException, so the container answers with an
            // error instead of a path list.
            throw new ServletException(e);
        }
        // A null result is answered with the text "0"; otherwise the answer is the paths as JSON,
        // e.g. ["/storage/emulated/0/Download/a.jpg"].
        ResponseWriter.sendText(response, paths == null ? "0" : new JSONArray(Arrays.asList(paths)).toString());
    }

    /**
     * The file at Path, or the bytes that a Range header asks for.
     */
    private void download(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String path = request.getParameter("Path");
        // An empty Path, a path that doesn't exist and a directory all end in not-found.
        File file = TextUtils.isEmpty(path) ? null : new File(path);
        if (file == null || !file.isFile()) {
            ResponseWriter.sendNotFound(response, null);
            return;
        }
        // ResponseWriter chooses between the whole file and the byte range named in a Range
        // header.
        ResponseWriter.sendFileWithRange(request, response, file);
    }
}
