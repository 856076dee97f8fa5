/*
 * Exercises KeyHelper on the keystore and cert.properties that Fixture prepared: RSA key
 * generation and encryption, DES on byte arrays and on streams, digests, the server certificate,
 * PKCS#1 and PKCS#7 signatures, and the localized exception texts chosen through UtilResources.
 * Property and UtilResources hold static state shared by every test in the JVM. Tests that change
 * that state restore it in finally.
 */
package net.belrerix.secuInter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.Key;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ListResourceBundle;
import java.util.Locale;

import net.belrerix.Fixture;
import net.belrerix.exception.AsymmetricDecryptException;
import net.belrerix.exception.KeyStoreException;
import net.belrerix.exception.NoSuchAlgorithmException;
import net.belrerix.exception.PKCS1VerifyException;
import net.belrerix.exception.PKCS7VerifyException;
import net.belrerix.exception.PropertiesExcepiton;
import net.belrerix.resources.Property;
import net.belrerix.resources.UtilResources;
import net.belrerix.tools.Base64;
import net.belrerix.util.encoders.Hex;

import org.bouncycastle.cms.CMSSignedData;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class KeyHelperTest {
	static final byte[] DATA = "this is test".getBytes();

	@BeforeAll
	static void ready() throws Exception {
		Fixture.ready();
	}

	@Test
	void asymmetricRoundTripAndWrongKeys() throws Exception {
		KeyPair pair = KeyHelper.generateKeyPair("RSA");
		// Checks the size KeyHelper gives an RSA key: a 2048-bit modulus.
		assertEquals(2048, ((RSAPublicKey) pair.getPublic()).getModulus().bitLength());
		byte[] sealed = KeyHelper.asymmetricEncrypt("RSA/ECB/PKCS1Padding", pair.getPublic(),
				DATA);
		assertArrayEquals(DATA, KeyHelper.asymmetricDecrypt(pair.getPrivate(), sealed));
		Key wrong = KeyHelper.generateKeyPair("RSA").getPrivate();
		// Decrypting with the private key of another pair must fail as AsymmetricDecryptException
		// rather than return other bytes.
		assertThrows(AsymmetricDecryptException.class,
				() -> KeyHelper.asymmetricDecrypt(wrong, sealed));
		// a block above every modulus of the key's size
		byte[] tooLarge = new byte[sealed.length];
		// Same length as a real ciphertext, so only its value makes it invalid.
		java.util.Arrays.fill(tooLarge, (byte) 0xff);
		assertThrows(AsymmetricDecryptException.class,
				() -> KeyHelper.asymmetricDecrypt(pair.getPrivate(), tooLarge));
	}

	@Test
	void symmetricRoundTripsOnBytesAndStreams() throws Exception {
		byte[] keyData = "8bytekey".getBytes();
		// Three keys: one random, one built by name from the 8 bytes, and one from
		// generateSecretKeyEx on the same bytes; a DES key takes 8 bytes.
		Key[] keys = { KeyHelper.generateSecretKey("DES"),
				KeyHelper.generateSecretKey("DES", keyData), KeyHelper.generateSecretKeyEx(keyData) };
		// 100 zero bytes is not a multiple of the 8-byte DES block, so the round trip only works
		// if padding is applied.
		byte[] plain = new byte[100];
		for (Key key : keys) {
			byte[] sealed = KeyHelper.symmetricEncrypto(plain, "DES", key);
			assertArrayEquals(plain, KeyHelper.symmetricDecrypto(sealed, "DES", key));
			ByteArrayOutputStream enc = new ByteArrayOutputStream(), dec = new ByteArrayOutputStream();
			KeyHelper.symmetricEncrypto(new ByteArrayInputStream(plain), enc, "DES", key);
			// Stream encryption must give exactly the byte-array result, so the two paths can be
			// mixed.
			assertArrayEquals(sealed, enc.toByteArray());
			KeyHelper.symmetricDecrypto(new ByteArrayInputStream(enc.toByteArray()), dec, "DES",
					key);
			assertArrayEquals(plain, dec.toByteArray());
		}
		// keys[1] and keys[2] come from the same bytes by different methods and must give
		// identical ciphertext, which also shows the encryption is deterministic for a given key.
		assertArrayEquals(KeyHelper.symmetricEncrypto(plain, "DES", keys[1]),
				KeyHelper.symmetricEncrypto(plain, "DES", keys[2]));
	}

	@Test
	void messageDigest() throws Exception {
		// The expected value is the well-known SHA-1 digest of "abc"; an unknown algorithm name
		// must surface as the project's own NoSuchAlgorithmException.
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d",
				Hex.encodeToString(KeyHelper.messageDigest("abc".getBytes(), "SHA-1")));
		assertThrows(NoSuchAlgorithmException.class,
				() -> KeyHelper.messageDigest(DATA, "NOPE"));
	}

	@Test
	void serverCertificateAndMissingOrUnknownAlias() throws Exception {
		// getServerCert takes the certificate under the alias server in server.jks, as the
		// prepared cert.properties names them.
		X509Certificate cert = (X509Certificate) KeyHelper.getServerCert();
		assertTrue(cert.getSubjectX500Principal().getName().contains("CN=server"));
		File dir = new File("noalias");
		dir.mkdirs();
		File props = new File(dir, "cert.properties");
		// An empty servercertalias must be reported as PropertiesExcepiton.
		Files.writeString(props.toPath(), "keystorefile=server.jks\nservercertalias=\n");
		Property.setFilePath("noalias/");
		try {
			assertThrows(PropertiesExcepiton.class, () -> KeyHelper.getServerCert());
			// an alias the keystore doesn't hold: no signer's key is found
			Files.writeString(props.toPath(), "keystorefile=server.jks\nkeypassword=123456\n"
					+ "servercertalias=nosuch\n");
			// setFilePath is called again after the rewrite because Property keeps what it read
			// until then.
			Property.setFilePath("noalias/");
			assertThrows(KeyStoreException.class, () -> KeyHelper.signForPkcs7(DATA, "x.sig", false));
			// Both time-stamp protocols need the configured signing key, so the unknown alias
			// fails them with the same exception.
			for (String tsa : new String[] { "/tsa/ms", "/tsa/pkix" })
				assertThrows(KeyStoreException.class, () -> TimeStamp.getServerTime(Fixture.url(tsa)));
		} finally {
			Property.setFilePath("");
		}
	}

	@Test
	void pkcs1SignaturesVerifyAndChangedDataFails() throws Exception {
		// The verifier takes the signer's certificate as base64 DER text.
		String cert = new String(Base64.encode(KeyHelper.getServerCert().getEncoded()));
		for (String algo : new String[] { "SHA1withRSA", "SHA256withRSA", "SHA512withRSA" }) {
			byte[] signature = KeyHelper.signForPkcs1(DATA, algo);
			// Each algorithm must verify its own signature, and the same signature over other
			// bytes must fail.
			KeyHelper.verifyForPkcs1(DATA, signature, algo, cert);
			assertThrows(PKCS1VerifyException.class,
					() -> KeyHelper.verifyForPkcs1("other".getBytes(), signature, algo, cert));
		}
	}

	@Test
	void pkcs7AttachedAndDetached() throws Exception {
		// Runs once with the content inside the signature and once detached; signForPkcs7 writes
		// its result to sign.sig, which is read back here.
		for (boolean detached : new boolean[] { false, true }) {
			KeyHelper.signForPkcs7(DATA, "sign.sig", detached);
			byte[] sig = Files.readAllBytes(new File("sign.sig").toPath());
			KeyHelper.verifyForPkcs7(DATA, sig, detached);
			assertEquals("2.16.840.1.101.3.4.2.1", new CMSSignedData(sig).getSignerInfos()
					.getSigners().iterator().next().getDigestAlgOID()); // SHA-256
			PKCS7VerifyException e = assertThrows(PKCS7VerifyException.class,
					() -> KeyHelper.verifyForPkcs7("other".getBytes(), sig, detached));
			// Each mode reports a mismatch with its own message text, checked here by how the
			// message ends.
			assertTrue(e.getMessage().endsWith(detached ? "签名信息验证不正确" : "签名正确,但原文不一致"),
					e.getMessage());
			if (!detached) // content that is given is checked against the attached signature too
				assertThrows(PKCS7VerifyException.class,
						() -> KeyHelper.verifyForPkcs7("other".getBytes(), sig, true));
			// The byte is changed in place, so this check comes last in the iteration; even with
			// the right content, verification must fail.
			sig[sig.length - 1] ^= 1; // the signature value
			assertThrows(PKCS7VerifyException.class,
					() -> KeyHelper.verifyForPkcs7(DATA, sig, detached));
		}
	}

	@Test
	void exceptionTextsInEnglishAndChinese() throws Exception {
		// Before the locale is changed, the message is the English text followed by :: and the
		// given detail.
		assertEquals("Certificate not trusted::x",
				new net.belrerix.exception.CertTrustException("x").getMessage());
		Locale locale = Locale.getDefault();
		try {
			Locale.setDefault(Locale.CHINA);
			// Clearing choosenResources makes initialize pick the bundle again, now from the
			// Chinese default locale.
			UtilResources.choosenResources = null;
			UtilResources.initialize();
			assertEquals("证书不受信任::x",
					new net.belrerix.exception.CertTrustException("x").getMessage());
			// setLanguage switches the texts directly, without touching the default locale.
			UtilResources.setLanguage("zh");
			assertEquals("时间戳验证失败::x",
					new net.belrerix.exception.TSPVerifyException("x").getMessage());
			UtilResources.setLanguage("en");
			assertEquals("Time-stamp verification failed::x",
					new net.belrerix.exception.TSPVerifyException("x").getMessage());
			// another resource file is read at once
			UtilResources.setResourceFile("net.belrerix.resources.Err_zh");
			assertEquals("时间戳验证失败::x",
					new net.belrerix.exception.TSPVerifyException("x").getMessage());
			// texts too short to use fall back to the general one, even when it is short too
			UtilResources.setChoosenResources(new ListResourceBundle() {
				protected Object[][] getContents() {
					return new Object[][] { { "Err_0", "x" }, { "Err_26", "y" } };
				}
			});
			// Expects x from Err_0 joined to the detail z by ::, not the one-character y.
			assertEquals("x::z", new net.belrerix.exception.TSPVerifyException("z").getMessage());
		} finally {
			Locale.setDefault(locale);
			// Restores the base bundle by name so that later tests see the default texts again.
			UtilResources.setResourceFile("net.belrerix.resources.Err");
		}
	}
}
