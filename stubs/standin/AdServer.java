/*
 * Plain stand-in for the ad service (support.vendor.example/Api/client?action=...push-message, see
 * StandIn): ads are not rebuilt, so every request is answered with no ad to show.
 */
package standin;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AdServer extends HttpServlet {
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.setContentType("application/json;charset=utf-8");
        response.getWriter().write("{\"data\":{\"push_message\":{}}}");
    }
}
