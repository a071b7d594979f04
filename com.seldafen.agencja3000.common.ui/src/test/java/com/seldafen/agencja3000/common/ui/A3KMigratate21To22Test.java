/*
 * Runs A3KMigratate21To22.fetchRemoteUrlToFile against an HTTP server that is started on the
 * loopback address before each test and stopped after it. The server answers one installer path
 * with a fixed 5000-byte body and answers any other path under its context with 404 and no body.
 * One test checks the saved bytes and the last progress text. The other checks the exception
 * message, that no progress is reported and that no file is left behind.
 */
package com.seldafen.agencja3000.common.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seldafen.platform3000.model.utils.SendStatusWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The download of the 2.2 installer from <server>download/2.2/: the file is saved with its
 * progress shown; a server without the file (the stand-in answers 404) gives the error the
 * "Błąd pobierania aktualizacji" dialog shows, and no file.
 */
public class A3KMigratate21To22Test {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private HttpServer server;
	private final byte[] installer = new byte[5000];

	@Before
	public void startServer() throws IOException {
		for (int i = 0; i < installer.length; i++) {
			// The cast wraps at 256, so index 300 holds 44 and the body repeats the values 0 to
			// 255.
			installer[i] = (byte) i;
		}
		// Port 0 lets the system pick a free port, which base() reads back. A backlog of 0 uses
		// the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext("/platform5000/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				boolean found = exchange.getRequestURI().getPath().equals("/platform5000/download/2.2/Agencja3000Professional_linux64.tgz");
				// A length of -1 tells HttpServer that no body follows; the 200 answer gives the
				// exact Content-Length instead.
				exchange.sendResponseHeaders(found ? 200 : 404, found ? installer.length : -1);
				OutputStream out = exchange.getResponseBody();
				if (found) {
					out.write(installer);
				}
				// Closing the body stream ends the exchange, on both the 200 and the 404 path.
				out.close();
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		// A delay of 0 stops the server at once, without waiting for open exchanges.
		server.stop(0);
	}

	private String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/platform5000/download/2.2/";
	}

	@Test
	public void installerIsSavedWithItsProgress() throws Exception {
		File local = new File(tmp.getRoot(), "Agencja3000Professional_linux64.tgz");
		final List<String> progress = new ArrayList<String>();
		A3KMigratate21To22.fetchRemoteUrlToFile(new URL(base() + local.getName()), local, new SendStatusWriter() {
			public void write(String status) {
				progress.add(status);
			}
		});
		assertArrayEquals(installer, Files.readAllBytes(local.toPath()));
		// The status list is the failure text; the call throws if no status was written.
		assertTrue(progress.toString(), progress.get(progress.size() - 1).endsWith("(100%)"));
	}

	@Test
	public void missingInstallerGivesTheErrorAndNoFile() throws Exception {
		File local = new File(tmp.getRoot(), "Agencja3000Professional_osx.zip");
		try {
			A3KMigratate21To22.fetchRemoteUrlToFile(new URL(base() + local.getName()), local, new SendStatusWriter() {
				public void write(String status) {
					// A missing file must report no progress at all.
					fail(status);
				}
			});
			// fail throws an AssertionError, which is not an Exception, so the catch below does
			// not swallow it.
			fail("downloaded");
		} catch (Exception e) {
			assertEquals("java.io.FileNotFoundException: " + base() + local.getName(), e.getMessage());
		}
		// A failed download must not leave a partial file.
		assertFalse(local.exists());
	}
}
