/*
 * Gives each subclass test a server from AppTestSupport.startServer(), started before the test and
 * stopped after it.
 */
package com.fennevio.android.karaoke;

import org.junit.After;
import org.junit.Before;

import com.fennevio.stub.ApiServer;

/** Tests of the app's jobs: the API stand-in runs for each test, and the app points at it. */
public abstract class WithApiServer {

	protected ApiServer server;

	@Before
	public void startServer() {
		server = AppTestSupport.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}
}
