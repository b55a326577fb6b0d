/*
 * Stand-in for the crash-report server (see StandIn). A POSTed report (its body as text) is saved
 * as report-N.txt in the folder it is pointed at and answered 200; an empty one is refused (400).
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CrashReportServer extends HttpServlet {
    private final File dir;
    private final AtomicInteger count = new AtomicInteger();

    public CrashReportServer(File dir) {
        this.dir = dir;
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = request.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        if (body.size() == 0) {
            response.sendError(400, "empty report");
            return;
        }
        dir.mkdirs();
        Files.write(new File(dir, "report-" + count.incrementAndGet() + ".txt").toPath(), body.toByteArray());
        response.setStatus(200);
    }
}
