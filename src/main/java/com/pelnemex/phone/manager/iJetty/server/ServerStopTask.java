/*
 * Stops the service's server and clears service.server, which lets a later start task build a new
 * one.
 */
package com.pelnemex.phone.manager.iJetty.server;

import com.pelnemex.common.log.Logger;

/** Stops the service's HTTP server. */
class ServerStopTask implements Runnable {
	private final WebService service;

	ServerStopTask(WebService service) {
		this.service = service;
	}

	@Override
	public void run() {
		try {
			// A failed stop is only logged; the field is cleared anyway.
			service.server.stop();
		} catch (Exception e) {
			Logger.exception(e, "WebService stop failed");
		}
		service.server = null;
	}
}
