package com.pelnemex.airmore.iJetty.server;

import java.io.IOException;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AuthFilter implements Filter {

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
        if ("PhoneCheckAuthorization".equals(key) ||
                "PhoneRequestAuthorization".equals(key) ||
                "PhoneDisconnect".equals(key)||
                "WebQueryOnlineDevice".equals(key)){
            filterChain.doFilter(req, servletResponse);
            return;
        }
        if ("/channel.do".equals(uri) ||
                "/mirror.do".equals(uri)) {
            filterChain.doFilter(req, servletResponse);
            return;
        }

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
        if (WebService.remoteAddr.equals(remoteAddr) && now - WebService.lastRequestTime <= 60 * 60 * 1000 * 12) {
            WebService.lastRequestTime = now;
            filterChain.doFilter(req, servletResponse);
            return;
        }
        resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);  //401
    }

    @Override
    public void destroy() {
    }
}
