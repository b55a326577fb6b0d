/*
 * Long-polling endpoint. A first GET suspends its request through a Jetty continuation and hands a
 * callback to MessageDispatcher. When that callback's onResult runs, it stores the result as the
 * "results" request attribute and resumes, so doGet runs again and writes the result. If ten
 * minutes pass with no result, the expired continuation re-enters doGet and gets an empty body.
 * The static notifier is shared by all instances.
 */
package com.pelnemex.assistant.iJetty.servlet;

import com.pelnemex.assistant.iJetty.files.MessageDispatcher;
import com.pelnemex.common.log.Logger;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.continuation.Continuation;
import org.eclipse.jetty.continuation.ContinuationSupport;

public class AutoNotifyServlet extends BaseServlet {
    private static Notifier notifier;

    public AutoNotifyServlet() {
        super();
        // The container's init(ServletConfig) also calls this no-arg init, so the notifier can be
        // built twice; each build is the same.
        init();
    }

    @Override
    public void init() {
        Logger.info("AutoNotifyServlet init()");
        notifier = new Notifier() {
            @Override
            public void register(ResultCallback callback) {
                MessageDispatcher.getInstance().setListener(callback);
            }
        };
    }

    @Override
    public void doGet(HttpServletRequest request, final HttpServletResponse response)
            throws ServletException, IOException {
        request.setCharacterEncoding("UTF-8");
        response.setCharacterEncoding("UTF-8");
        response.setContentType("text/html;charset=UTF-8");

        // If results is available, write immediately
        Object results = request.getAttribute("results");
        Logger.info("AutoNotifyServlet doGet results:" + results);

        Continuation continuation = ContinuationSupport.getContinuation(request);
        // Set on every dispatch, including the resumed one.
        continuation.setTimeout(10 * 60 * 1000); // 10 min

        if (results == null && !continuation.isExpired()) {
            //first time for the connection
            MessageDispatcher.getInstance().acknowledged = true;

            // Suspending before registering means a result delivered at once still finds a
            // suspended continuation to resume.
            continuation.suspend();
            notifier.register(new ResultCallback() {
                @Override
                public void onResult(Object result) {
                    Logger.info("AutoNotifyServlet continuation.resume():" + result);
                    // Continuation attributes are request attributes, which is how the
                    // re-dispatched doGet reads this value at its start.
                    continuation.setAttribute("results", result);
                    continuation.resume();
                }
            });
        } else {
            // a poll that timed out with no message gets an empty answer
            writeResponse(response, results == null ? "" : results.toString());
        }
    }

    /**
     * Interface that will be implemented by call backs
     */
    public interface ResultCallback {
        public void onResult(Object result);
    }

    /**
     * Interface that implements how to handle long polling call
     */
    private interface Notifier {
        public void register(ResultCallback callback);
    }

    private void writeResponse(HttpServletResponse response, String results) throws IOException {
        response.setStatus(HttpServletResponse.SC_OK);
        response.setCharacterEncoding("utf-8");
        response.getWriter().write(new String(results.getBytes(), "UTF-8"));
        response.getWriter().flush();
    }
}
