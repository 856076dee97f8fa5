/*
 * Runs SecureTest.main end to end on the prepared folder and checks its printout for each step's
 * success marker and for verify OK.
 */
package test;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import net.belrerix.Fixture;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SecureTestTest {
	@BeforeAll
	static void ready() throws Exception {
		Fixture.ready();
	}

	@Test
	void mainRunsEveryStep() throws Throwable {
		new File("BELRERIX Organization ClassA CA.crl").delete(); // the CRL step downloads it
		String printed = Fixture.printed(() -> SecureTest.main(new String[0]));
		// Each step prints its name between a run of plus signs and is Ok:, so a missing or failed
		// step leaves its marker out.
		for (String step : new String[] { "CRL", "PKCS7", "TSP", "RSASigner" })
			assertTrue(printed.contains("++++++++++++++++++" + step + " is Ok:"), printed);
		assertTrue(printed.contains("verify OK"), printed);
	}
}
