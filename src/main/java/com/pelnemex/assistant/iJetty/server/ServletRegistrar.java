/*
 * Maps four servlet instances onto URL patterns of a Jetty context handler, so requests under the
 * msg, file and notify prefixes and the exact mirror.do path each reach their own servlet.
 */
package com.pelnemex.assistant.iJetty.server;

import com.pelnemex.assistant.iJetty.servlet.AutoNotifyServlet;
import com.pelnemex.assistant.iJetty.servlet.ClientSocketServlet;
import com.pelnemex.assistant.iJetty.servlet.FileServlet;
import com.pelnemex.assistant.iJetty.servlet.MsgServlet;

import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public class ServletRegistrar {
    /**
     * Called by the server start task after the handler is set on the server and before
     * server.start(), so the mappings already exist when requests arrive.
     */
    public static void registerServlets(ServletContextHandler contextHandler){
        contextHandler.addServlet(new ServletHolder(new MsgServlet()), "/msg/*");
        contextHandler.addServlet(new ServletHolder(new FileServlet()), "/file/*");
        contextHandler.addServlet(new ServletHolder(new AutoNotifyServlet()), "/notify/*");
        contextHandler.addServlet(new ServletHolder(new ClientSocketServlet()), "/mirror.do");


    }
}
