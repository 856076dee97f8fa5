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
		assertThrows(UpdateCRLException.class, () -> KeyHelper.updateCrl(new URL(
				"http://127.0.0.1:1/crl/OrganizationCA.crl"), "fetched.crl"));
	}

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
		String good = issue(20), keyCompromise = issue(21), noReason = issue(22), hold = issue(23);
		Date ahead = new Date(System.currentTimeMillis() + DAY);
		Files.write(new File(CRL_FILE).toPath(), StandInPki.crl(StandInPki.caCert,
				StandInPki.caKeys.getPrivate(), ahead, new long[] { 21, 1 },
				new long[] { 22, -1 }, new long[] { 23, 6 }));
		KeyHelper.verifyCert(good);
		assertTrue(crlError(keyCompromise).endsWith("证书已作废,作废原因为密钥泄漏"));
		assertTrue(crlError(noReason).contains("证书已作废,作废时间为"));
		assertTrue(crlError(hold).contains("证书已挂起,挂起时间为"));

		Files.write(new File(CRL_FILE).toPath(), StandInPki.crl(StandInPki.caCert, StandInPki
				.keys().getPrivate(), ahead));
		assertTrue(crlError(good).endsWith("验证CRL的签名失败"));

		Files.write(new File(CRL_FILE).toPath(), StandInPki.crl(StandInPki.caCert,
				StandInPki.caKeys.getPrivate(), new Date(System.currentTimeMillis() - 1000)));
		assertTrue(crlError(good).endsWith("CRL不是最新的"));
	}

	@Test
	void issuerNotTrusted() throws Exception {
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
