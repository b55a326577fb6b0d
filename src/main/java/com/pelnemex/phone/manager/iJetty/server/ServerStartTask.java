/*
 * Builds and runs the embedded Jetty server, with the registered servlets, on the service's port.
 * It publishes the server in service.server, so a later start finds it set and does nothing.
 */
package com.pelnemex.phone.manager.iJetty.server;

import com.pelnemex.assistant.iJetty.server.ServletRegistrar;
import com.pelnemex.common.log.Logger;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

/** Starts the HTTP server of the PC connection (its servlets) on the service's port. */
class ServerStartTask implements Runnable {
	private final WebService service;

	ServerStartTask(WebService service) {
		this.service = service;
	}

	@Override
	public void run() {
		// The class lock plus the null check keep two tasks from starting two servers at once.
		synchronized (WebService.class) {
			if (service.server != null) {
				return;
			}
			try {
				Server server = new Server(service.port);
				ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
				context.setContextPath("/");
				// -1 lifts Jetty's limit on the size of form bodies.
				context.setMaxFormContentSize(-1);
				server.setHandler(context);
				ServletRegistrar.registerServlets(context);
				service.server = server;
				server.start();
				Logger.log("WebService", "server started on " + service.port);
				// join blocks until the server stops, and the class lock is held all that time.
				server.join();
			} catch (Exception e) {
				// On a failed start the field is cleared and the service stops itself.
				service.server = null;
				Logger.exception(e, "WebService start failed");
				service.stopSelf();
			}
		}
	}
}
