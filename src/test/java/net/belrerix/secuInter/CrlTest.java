/*
 * Exercises KeyHelper's CRL handling with certificates and CRLs that StandInPki makes during the
 * test. updateCrl downloads from the loopback distribution point. verifyCert is checked against
 * the CA's CRL file in the run folder for each revocation reason, for a certificate on hold, for a
 * CRL signed with another key, for an outdated CRL and for an issuer missing from cacerts. Every
 * test relies on Fixture.ready having prepared the folder and started the server.
 */
package net.belrerix.secuInter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Date;

import net.belrerix.Fixture;
import net.belrerix.exception.CRLException;
import net.belrerix.exception.CertTrustException;
import net.belrerix.exception.UpdateCRLException;
import net.belrerix.tools.Base64;
import stubs.StandInPki;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CrlTest {
	/**
	 * The file verifyCert consults for this CA's certificates, named after the CA's CN; the tests
	 * overwrite it to change what is revoked.
	 */
	static final String CRL_FILE = "BELRERIX Organization ClassA CA.crl";
	static final long DAY = 24 * 3600 * 1000;

	@BeforeAll
	static void ready() throws Exception {
		Fixture.ready();
	}

	@Test
	void updateCrlDownloadsWhatIsServed() throws Exception {
		KeyHelper.updateCrl(new URL(Fixture.url("/crl/OrganizationCA.crl")), "fetched.crl");
		assertArrayEquals(Files.readAllBytes(new File(StandInPki.CRL_FILE).toPath()),
				Files.readAllBytes(new File("fetched.crl").toPath()));
		// Nothing is expected to listen on loopback port 1, so the download fails and must surface
		// as UpdateCRLException.
		assertThrows(UpdateCRLException.class, () -> KeyHelper.updateCrl(new URL(
				"http://127.0.0.1:1/crl/OrganizationCA.crl"), "fetched.crl"));
	}

	/**
	 * Issues a certificate with a new key pair and the given serial from the prepared CA, and
	 * returns its DER encoding as base64 text, the form verifyCert takes.
	 */
	static String issue(long serial) throws Exception {
		KeyPair keys = StandInPki.keys();
		return new String(Base64.encode(StandInPki.certificate("CN=user" + serial,
				keys.getPublic(), StandInPki.caCert, StandInPki.caKeys.getPrivate(), serial)
				.getEncoded()));
	}

	static String crlError(String cert) {
		return assertThrows(CRLException.class, () -> KeyHelper.verifyCert(cert)).getMessage();
	}

	@Test
	void certificatesAgainstTheCrl() throws Exception {
		String good = issue(20), noReason = issue(22), hold = issue(23);
		Date ahead = new Date(System.currentTimeMillis() + DAY);
		// serials and reason codes: one for each code that has a text, then no code, and on hold
		long[][] revoked = { { 30, 0 }, { 31, 1 }, { 32, 2 }, { 33, 3 }, { 34, 4 }, { 35, 5 },
				{ 39, 9 }, { 22, -1 }, { 23, 6 } };
		String[] reasons = { "未指定", "密钥泄漏", "CA密钥泄漏", "附属关系改变", "被取代", "停止操作", "特权被取消" };
		// Serial 20 is left out of the list, so its certificate passes; 22 is listed with no
		// reason code, and 23 with code 6, the certificateHold reason.
		Files.write(new File(CRL_FILE).toPath(), StandInPki.crl(StandInPki.caCert,
				StandInPki.caKeys.getPrivate(), ahead, revoked));
		KeyHelper.verifyCert(good);
		// Only the first seven entries have an expected text, index i pairing serial revoked[i][0]
		// with reasons[i]; for example i = 6 checks serial 39 with code 9.
		for (int i = 0; i < reasons.length; i++)
			assertTrue(crlError(issue(revoked[i][0])).endsWith("证书已作废,作废原因为" + reasons[i]),
					reasons[i]);
		assertTrue(crlError(noReason).contains("证书已作废,作废时间为"));
		assertTrue(crlError(hold).contains("证书已挂起,挂起时间为"));

		// This CRL is signed with a freshly generated key instead of the CA's, so its signature
		// check must fail.
		Files.write(new File(CRL_FILE).toPath(), StandInPki.crl(StandInPki.caCert, StandInPki
				.keys().getPrivate(), ahead));
		assertTrue(crlError(good).endsWith("验证CRL的签名失败"));

		// A nextUpdate one second in the past makes the CRL outdated even though its signature is
		// good.
		Files.write(new File(CRL_FILE).toPath(), StandInPki.crl(StandInPki.caCert,
				StandInPki.caKeys.getPrivate(), new Date(System.currentTimeMillis() - 1000)));
		assertTrue(crlError(good).endsWith("CRL不是最新的"));
	}

	@Test
	void issuerNotTrusted() throws Exception {
		// Other CA is self-signed and absent from cacerts, so its certificate fails trust even
		// though a current CRL exists under its name.
		KeyPair ca = StandInPki.keys(), user = StandInPki.keys();
		X509Certificate other = StandInPki.certificate("CN=Other CA", ca.getPublic(), null,
				ca.getPrivate(), 1);
		Files.write(new File("Other CA.crl").toPath(), StandInPki.crl(other, ca.getPrivate(),
				new Date(System.currentTimeMillis() + DAY)));
		String cert = new String(Base64.encode(StandInPki.certificate("CN=user", user
				.getPublic(), other, ca.getPrivate(), 2).getEncoded()));
		assertThrows(CertTrustException.class, () -> KeyHelper.verifyCert(cert));
	}
}
