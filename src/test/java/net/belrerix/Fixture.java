package net.belrerix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import net.belrerix.resources.Property;
import stubs.StandInPki;
import stubs.StandInServer;

import org.junit.jupiter.api.function.Executable;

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

	/**
	 * What run prints to System.out.
	 */
	public static String printed(Executable run) throws Throwable {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
		try {
			run.execute();
		} finally {
			System.setOut(out);
		}
		return printed.toString(StandardCharsets.UTF_8);
	}
}
