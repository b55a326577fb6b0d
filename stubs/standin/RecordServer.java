/*
 * Stand-in for the run-time records server (support.example/api/client, see StandIn). A POSTed
 * record whose start_time and end_time are times (end not before start) is kept in records and
 * answered {"state":"1"}; any other is refused with {"state":"0"}.
 */
package standin;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RecordServer extends HttpServlet {
    public final BlockingQueue<Map<String, String>> records = new LinkedBlockingQueue<>();

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Map<String, String> record = StandIn.form(request);
        boolean accepted;
        try {
            accepted = Long.parseLong(record.get("end_time")) >= Long.parseLong(record.get("start_time"));
        } catch (NumberFormatException e) {
            accepted = false;
        }
        if (accepted) {
            records.add(record);
        }
        response.setContentType("application/json;charset=utf-8");
        response.getWriter().write("{\"state\":\"" + (accepted ? 1 : 0) + "\"}");
    }
}
