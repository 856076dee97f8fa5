package net.belrerix;

import java.io.File;
import java.net.ServerSocket;

import net.belrerix.resources.Property;
import stubs.StandInPki;
import stubs.StandInServer;

/**
 * Prepares the working folder with the stand-in PKI and starts the stand-in TSA and CRL
 * distribution point, once for all tests, on a free loopback port that HTTP proxying also
 * points at.
 */
public final class Fixture {
	public static int port;

	public static synchronized void ready() throws Exception {
		if (port != 0)
			return;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		File dir = new File("").getAbsoluteFile();
		StandInPki.prepare(dir, port);
		StandInServer.start(dir, port);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		Property.setFilePath("");
	}

	public static String url(String path) {
		return "http://127.0.0.1:" + port + path;
	}
}
