/*
 * Stand-in for the feedback server (see StandIn). A POSTed form with a non-empty "content" is kept
 * in submissions and answered 200; one without is refused with 400.
 */
package standin;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FeedbackServer extends HttpServlet {
    public final BlockingQueue<Map<String, String>> submissions = new LinkedBlockingQueue<>();

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Map<String, String> form = StandIn.form(request);
        String content = form.get("content");
        if (content == null || content.trim().isEmpty()) {
            response.sendError(400, "no content");
            return;
        }
        submissions.add(form);
        response.setContentType("application/json;charset=utf-8");
        response.getWriter().write("{\"state\":\"1\"}");
    }
}
