/*
 * Stand-in for the update server (support.vendor.example/api/client, see StandIn). A POST (the
 * update check) is answered with the version file it is pointed at ({"version", "descriptions"}),
 * read at each check, plus "url": where this server serves the APK it is pointed at (GET
 * /apk/<name>). Each check's form is kept in checks.
 */
package standin;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UpdateServer extends HttpServlet {
    public final BlockingQueue<Map<String, String>> checks = new LinkedBlockingQueue<>();
    private final File versionFile;
    private final File apk;

    public UpdateServer(File versionFile, File apk) {
        this.versionFile = versionFile;
        this.apk = apk;
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        checks.add(StandIn.form(request));
        try {
            JSONObject version = new JSONObject(new String(Files.readAllBytes(versionFile.toPath()), StandardCharsets.UTF_8));
            String self = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort();
            version.put("url", self + "/apk/" + apk.getName());
            response.setContentType("application/json;charset=utf-8");
            response.getWriter().write(version.toString());
        } catch (org.json.JSONException e) {
            response.sendError(500, "bad version file: " + e.getMessage());
        }
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        if (!("/apk/" + apk.getName()).equals(request.getPathInfo()) || !apk.isFile()) {
            response.sendError(404);
            return;
        }
        response.setContentType("application/vnd.android.package-archive");
        response.setContentLength((int) apk.length());
        Files.copy(apk.toPath(), response.getOutputStream());
    }
}
