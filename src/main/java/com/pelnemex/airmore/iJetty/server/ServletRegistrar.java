/*
 * Wires the Jetty context: AuthFilter runs in front of every path for direct requests and
 * forwards, two socket servlets serve /channel.do and /mirror.do, and MainServlet takes every
 * other path.
 */
package com.pelnemex.airmore.iJetty.server;

import com.pelnemex.airmore.iJetty.servlet.MainServlet;
import com.pelnemex.assistant.iJetty.servlet.ChannelSocketServlet;
import com.pelnemex.assistant.iJetty.servlet.MirrorSocketServlet;

import java.util.EnumSet;

import javax.servlet.DispatcherType;

import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Class for registering servlets to jetty app
 */
public class ServletRegistrar {

	/**
	 * Method for registering servlets
	 * 
	 * @param context
	 * ServletContextHandler to register servlet
	 */
	public static void registerServlets(ServletContextHandler context) {
		// The filter is not applied to INCLUDE, ERROR or ASYNC dispatches.
		EnumSet<DispatcherType> all = EnumSet.of(DispatcherType.REQUEST,
				DispatcherType.FORWARD);
		context.addFilter(new FilterHolder(new AuthFilter()), "/*", all);
		context.addServlet(new ServletHolder(new ChannelSocketServlet()),
				"/channel.do");
		context.addServlet(new ServletHolder(new MirrorSocketServlet()),
				"/mirror.do");
		context.addServlet(new ServletHolder(new MainServlet()),
				"/*");
	}

}
