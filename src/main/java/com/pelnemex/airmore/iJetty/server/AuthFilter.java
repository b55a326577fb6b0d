/*
 * Decides for each request reaching the Jetty context whether it continues down the filter chain
 * or is answered with 401. Four Key parameter values pass unconditionally. The two socket URIs
 * need the paired address and the PairSecret cookie. The bare root page, static assets and /app
 * are open. Every other request also needs the last accepted request to be under twelve hours old,
 * and a pass refreshes that time. The pairing state it reads lives in WebService's static fields,
 * which SessionState sets.
 */
package com.pelnemex.airmore.iJetty.server;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AuthFilter implements Filter {
    public static final String COOKIE = "PairSecret";

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
        final HttpServletRequest req = (HttpServletRequest) servletRequest;
        HttpServletResponse resp = (HttpServletResponse) servletResponse;
        String uri = req.getRequestURI();
        String key = req.getParameter("Key");
        String remoteAddr = req.getRemoteAddr();
        String pathInfo = req.getPathInfo();
        String method = req.getMethod();
        Map parameterMap = req.getParameterMap();
        // These Key values skip every address and cookie check, so a client can reach these
        // requests before it holds a secret.
        if ("PhoneCheckAuthorization".equals(key) ||
                "PhoneRequestAuthorization".equals(key) ||
                "PhoneDisconnect".equals(key)||
                "WebQueryOnlineDevice".equals(key)){
            filterChain.doFilter(req, servletResponse);
            return;
        }
        if ("/channel.do".equals(uri) ||
                "/mirror.do".equals(uri)) {
            // The socket endpoints get no twelve-hour check and do not refresh lastRequestTime.
            if (!WebService.remoteAddr.equals(remoteAddr) || !hasSecret(req)) {
                resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);  //401
                return;
            }
            filterChain.doFilter(req, servletResponse);
            return;
        }

        // Only a GET of "/" with no parameters at all is open; any query or form parameter sends
        // it on to the authenticated check.
        if ("/".equals(pathInfo) && "GET".equals(method) && (parameterMap == null || parameterMap.size() == 0)) {
            filterChain.doFilter(req, servletResponse);
            return;
        }

        if (pathInfo.equals("/favicon.png") || pathInfo.startsWith("/webbuild/")) {
            filterChain.doFilter(req, servletResponse);
            return;
        }

        if (pathInfo.equals("/app")) {
            filterChain.doFilter(req, servletResponse);
            return;
        }
        long now = System.currentTimeMillis();
        // 60*60*1000*12 is 43,200,000 ms, which fits in int. Example: the right address and cookie
        // arriving 13 hours after the last accepted request get 401, and lastRequestTime is left
        // unchanged.
        if (WebService.remoteAddr.equals(remoteAddr) && hasSecret(req) && now - WebService.lastRequestTime <= 60 * 60 * 1000 * 12) {
            WebService.lastRequestTime = now;
            filterChain.doFilter(req, servletResponse);
            return;
        }
        resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);  //401
    }

    /**
     * Whether the request carries the secret cookie that the paired client was given when the pairing was granted.
     */
    public static boolean hasSecret(HttpServletRequest req) {
        Cookie[] cookies = req.getCookies();
        // An empty stored secret means no pairing, so no cookie can match.
        if (cookies == null || WebService.secret.isEmpty()) {
            return false;
        }
        for (Cookie cookie : cookies) {
            // MessageDigest.isEqual compares the whole byte arrays rather than stopping at the
            // first differing byte.
            if (COOKIE.equals(cookie.getName()) && cookie.getValue() != null && MessageDigest.isEqual(WebService.secret.getBytes(), cookie.getValue().getBytes())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void destroy() {
    }
}
