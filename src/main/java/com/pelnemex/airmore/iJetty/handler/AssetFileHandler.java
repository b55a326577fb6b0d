/*
 * Serves a file bundled in the app's assets for a web request. It maps the request's path info to
 * an asset name and streams that asset into the response body. The root path "/" maps to web.html,
 * and every other path drops its leading slash, so "/js/app.js" opens the asset "js/app.js".
 */
package com.pelnemex.airmore.iJetty.handler;

import android.content.res.AssetManager;

import com.pelnemex.phonemanager.GlobalApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AssetFileHandler {
    public static void serveAsset(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String filePath = request.getPathInfo();
        // Path info begins with "/", so cutting the first character yields the asset name. For "/"
        // alone this gives an empty name, which is replaced just below.
        String resourceName = filePath.substring(1);
        if ("/".equals(filePath)) {
            resourceName = "web.html";
        }

        response.setStatus(200);
        response.setHeader("Connection", "Keep-Alive");
        response.setHeader("Cache-Control", "max-age=86400000");
        // Only .css, .js and .woff get an explicit content type here, and other assets are sent
        // without one being set.
        if (filePath.endsWith(".css")) {
            response.setContentType("text/css");
        } else if (filePath.endsWith(".js")) {
            response.setContentType("application/x-javascript");
        } else if (filePath.endsWith(".woff")) {
            response.setContentType("application/font-woff");
        }

        AssetManager assetManager = GlobalApplication.getAppContext().getAssets();
        InputStream inputStream = assetManager.open(resourceName);
        // The length comes from the byte count the asset stream reports as available before any
        // read.
        response.setContentLength(inputStream.available());
        OutputStream os = response.getOutputStream();
        byte[] buffer = new byte[10240];
        int bytesRead = inputStream.read(buffer);
        while (bytesRead > 0) {
            os.write(buffer, 0, bytesRead);
            bytesRead = inputStream.read(buffer);
        }
        os.close();
    }
}
