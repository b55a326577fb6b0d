/*
 * Stand-in servers for the outside servers the app talks to (not part of the app; the README names
 * them): UpdateServer, RecordServer, FeedbackServer, CrashReportServer, RelayServer and the plain
 * AdServer. Each is a servlet that start() serves on 127.0.0.1; a run or test points the app's
 * setting (a system property, see url()) at it. From a shell:
 *   java standin.StandIn update|records|feedback|crash|relay|ads PORT [version.json app.apk | DIR]
 */
package standin;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class StandIn {

    /** Serves the servlet on every path of 127.0.0.1:port (0 = a free port). */
    public static Server start(HttpServlet servlet, int port) throws Exception {
        Server server = new Server(new InetSocketAddress("127.0.0.1", port));
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(servlet), "/*");
        server.setHandler(context);
        server.start();
        return server;
    }

    /** scheme://127.0.0.1:port of a started server. */
    public static String url(Server server, String scheme) {
        return scheme + "://127.0.0.1:" + server.getConnectors()[0].getLocalPort();
    }

    /** A request's form fields, one value each. */
    static Map<String, String> form(HttpServletRequest request) {
        Map<String, String> fields = new HashMap<>();
        for (Map.Entry<String, String[]> e : request.getParameterMap().entrySet()) {
            fields.put(e.getKey(), e.getValue().length > 0 ? e.getValue()[0] : "");
        }
        return fields;
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[1]);
        HttpServlet servlet;
        String property;
        String path = "";
        String scheme = "http";
        switch (args[0]) {
            case "update":
                servlet = new UpdateServer(new File(args[2]), new File(args[3]));
                property = "pm.update.url";
                path = "/api/client";
                break;
            case "records":
                servlet = new RecordServer();
                property = "pm.records.url";
                path = "/api/client";
                break;
            case "feedback":
                servlet = new FeedbackServer();
                property = "pm.feedback.url";
                path = "/feedback";
                break;
            case "crash":
                servlet = new CrashReportServer(new File(args[2]));
                property = "pm.crash.url";
                path = "/upload";
                break;
            case "relay":
                servlet = new RelayServer();
                property = "pm.relay.host";
                scheme = "ws";
                break;
            default:
                servlet = new AdServer();
                property = "(none: nothing calls AdManager.checkAd)";
                path = "/Api/client";
        }
        Server server = start(servlet, port);
        String url = url(server, scheme) + path;
        System.out.println(args[0] + " stand-in at " + url + "  (app setting: -D" + property + "="
                + ("relay".equals(args[0]) ? url.substring("ws://".length()) : url) + ")");
        server.join();
    }
}
