package test;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import net.belrerix.Fixture;
import net.belrerix.secuInter.TimeStamp;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SecureTestTest {
	@BeforeAll
	static void ready() throws Exception {
		Fixture.ready();
	}

	@Test
	void crlStepDownloadsThroughTheProxyAndChecks() throws Exception {
		new File("BELRERIX Organization ClassA CA.crl").delete();
		SecureTest.CRL();
		assertTrue(new File("BELRERIX Organization ClassA CA.crl").length() > 0);
	}

	@Test
	void pkcs7TspAndRsaSignerSteps() throws Exception {
		SecureTest.PKCS7();
		assertTrue(new File("c:/test/sign.sig").length() > 0);
		SecureTest.TSP();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			SecureTest.RSASigner();
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("verify OK"), printed.toString());
		TimeStamp.main(new String[0]);
	}
}
