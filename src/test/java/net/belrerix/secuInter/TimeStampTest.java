/*
 * Checks TimeStamp and KeyHelper against the loopback time-stamp server. The tests cover the
 * server time from the /tsa/ms and /tsa/pkix endpoints and the times main prints. They check that
 * a signature's time stamp must belong to that same signature, and that a configured list of TSA
 * addresses is walked past dead entries. A raw RFC 3161 reply is verified against the TSA
 * certificate and against a wrong one.
 */
package net.belrerix.secuInter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.belrerix.Fixture;
import net.belrerix.exception.PropertiesExcepiton;
import net.belrerix.exception.TSPException;
import net.belrerix.exception.TSPSignVerifyException;
import net.belrerix.exception.TSPVerifyException;
import net.belrerix.resources.Property;
import net.belrerix.tools.Base64;

import net.belrerix.jce.SimplePKCS7SignedData;

import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TimeStampTest {
	@BeforeAll
	static void ready() throws Exception {
		Fixture.ready();
	}

	/**
	 * Allows 60 seconds either way, because the server stamps each reply with its own current
	 * time.
	 */
	static void assertNow(Date time) {
		assertTrue(Math.abs(time.getTime() - System.currentTimeMillis()) < 60000, "" + time);
	}

	@Test
	void timeFromEachProtocol() throws Exception {
		assertNow(TimeStamp.getServerTime(Fixture.url("/tsa/ms")));
		assertNow(TimeStamp.getServerTime(Fixture.url("/tsa/pkix")));
		// An empty address counts as missing configuration, not as a network error.
		assertThrows(PropertiesExcepiton.class, () -> TimeStamp.getServerTime(""));
	}

	@Test
	void mainPrintsEightTimesFromTheTsa() throws Throwable {
		long began = System.currentTimeMillis();
		// Each captured time is parsed with Timestamp.valueOf, so main must print it as yyyy-mm-dd
		// hh:mm:ss with optional fractions.
		Matcher times = Pattern.compile("时间戳为：(.+)").matcher(
				Fixture.printed(() -> TimeStamp.main(new String[0])));
		int count = 0;
		// Each time may be at most a minute older than the start, so stale or zero dates fail.
		for (; times.find(); count++)
			assertTrue(Timestamp.valueOf(times.group(1).trim()).getTime() >= began - 60000,
					times.group(1));
		assertEquals(8, count);
	}

	@Test
	void aTimeStampMustCoverItsSignersSignature() throws Exception {
		URL[] urls = { new URL(Fixture.url("/tsa/ms")), new URL(Fixture.url("/tsa/pkix")) };
		for (URL url : urls) {
			// The path's ending picks the signing call that matches the endpoint's protocol.
			byte[] one = url.getPath().endsWith("ms") ? TimeStamp.signWithMSTSATimeStamp(url,
					"one".getBytes(), 1) : TimeStamp.signWithPKIXTSATimeStamp(url, "one"
					.getBytes(), 1);
			// An unchanged signature with its own time stamp must verify.
			assertTrue(new SimplePKCS7SignedData(new ByteArrayInputStream(one)).verify());
			byte[] two = url.getPath().endsWith("ms") ? TimeStamp.signWithMSTSATimeStamp(url,
					"two".getBytes(), 1) : TimeStamp.signWithPKIXTSATimeStamp(url, "two"
					.getBytes(), 1);
			// the first signature with the second one's time stamp
			CMSSignedData first = new CMSSignedData(one);
			SignerInformation signer = first.getSignerInfos().iterator().next();
			// Only the unsigned attributes are swapped, so the signer's own signature stays valid
			// and only the stamp's link to it can make verify fail.
			SignerInformation swapped = SignerInformation.replaceUnsignedAttributes(signer,
					new CMSSignedData(two).getSignerInfos().iterator().next()
							.getUnsignedAttributes());
			byte[] mixed = CMSSignedData.replaceSigners(first,
					new SignerInformationStore(swapped)).getEncoded();
			assertFalse(new SimplePKCS7SignedData(new ByteArrayInputStream(mixed)).verify());
		}
	}

	@Test
	void configuredListMovesPastDeadAddresses() throws Exception {
		File dir = new File("tsalist");
		dir.mkdirs();
		String dead = "http://127.0.0.1:1/tsa/";
		String keys = "keystorefile=server.jks\nkeypassword=123456\nservercertalias=server\n";
		// Two dead addresses come first, one per protocol, so success shows the list is walked
		// past both to the working pkix address.
		Files.writeString(new File(dir, "cert.properties").toPath(), keys + "tsaUrls=" + dead
				+ "pkix;" + dead + "ms;" + Fixture.url("/tsa/pkix") + "\n");
		Property.setFilePath("tsalist/");
		try {
			assertNow(TimeStamp.getServerTime());
			Files.writeString(new File(dir, "cert.properties").toPath(), keys + "tsaUrls=" + dead
					+ "pkix;" + dead + "ms\n");
			// Property must be told to reread, since it keeps the list it read before the rewrite.
			Property.setFilePath("tsalist/");
			TSPSignVerifyException e = assertThrows(TSPSignVerifyException.class,
					() -> TimeStamp.getServerTime());
			// With no working address, the error names the last address tried, the dead ms one.
			assertTrue(e.getMessage().contains(dead + "ms取不到时间戳"), e.getMessage());
		} finally {
			Property.setFilePath("");
		}
	}

	@Test
	void verifyTokenForPlainText() throws Exception {
		byte[] plain = "plain text".getBytes();
		TimeStampRequestGenerator generator = new TimeStampRequestGenerator();
		// Asking for the certificate makes the TSA include its certificate in the token.
		generator.setCertReq(true);
		byte[] request = generator.generate(OIWObjectIdentifiers.idSHA1,
				KeyHelper.messageDigest(plain, "SHA"), BigInteger.ONE).getEncoded();
		HttpURLConnection con = (HttpURLConnection) new URL(Fixture.url("/tsa/pkix"))
				.openConnection();
		con.setDoOutput(true);
		try (OutputStream out = con.getOutputStream()) {
			out.write(request);
		}
		byte[] token;
		try (InputStream in = con.getInputStream()) {
			// verifyForTsp takes the reply as base64, so the raw bytes are encoded here.
			token = Base64.encode(in.readAllBytes());
		}
		// verifyForTsp returns the stamped time; tsp.cer is the TSA certificate that prepare wrote
		// into the run folder.
		assertNow(KeyHelper.verifyForTsp(plain, token, new File("tsp.cer")));
		assertThrows(TSPVerifyException.class,
				() -> KeyHelper.verifyForTsp("other".getBytes(), token, new File("tsp.cer")));
		Files.write(new File("server.cer").toPath(), KeyHelper.getServerCert().getEncoded());
		// The server certificate did not sign the token, so checking against it must fail as
		// TSPException.
		assertThrows(TSPException.class,
				() -> KeyHelper.verifyForTsp(plain, token, new File("server.cer")));
	}
}
