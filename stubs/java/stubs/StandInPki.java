/*
 * STAND-IN PKI, not part of the product. No certificate authority can be had here, so this
 * prepares the folder the programs run from with freshly made keys and certificates: a demo CA
 * named as the CRL step expects, the server keystore, cacerts, the TSA's key and certificate, the
 * CA's CRL and cert.properties. It then starts the stand-in TSA and CRL distribution point.
 *
 * java -cp "target/test-classes:target/classes:target/lib/*" stubs.StandInPki [folder [port]]
 */
package stubs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class StandInPki {
	public static final String CA_NAME = "C=CN,O=BELRERIX Certificate Authority,"
			+ "OU=Organization ClassA CA,CN=BELRERIX Organization ClassA CA";
	public static final String CRL_URL = "http://classaca1.cnca.net/crl/OrganizationCA.crl";
	/** The CRL the stand-in distribution point serves, in the run folder. */
	public static final String CRL_FILE = "OrganizationCA.crl";
	public static final String TSA_STORE = "tsa.jks";
	public static final String PASSWORD = "123456";
	public static final String CACERTS_PASSWORD = "12345678";

	/** The CA of the last prepared folder, for callers that issue more. */
	public static KeyPair caKeys;
	public static X509Certificate caCert;

	public static void main(String[] args) throws Exception {
		File dir = new File(args.length > 0 ? args[0] : "run");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : StandInServer.PORT;
		prepare(dir, port);
		System.out.println("stand-in PKI prepared " + dir.getAbsolutePath());
		StandInServer.start(dir, port);
	}

	/**
	 * Makes the CA, the server's and the TSA's keys and certificates, cacerts, the CA's CRL and
	 * cert.properties in dir, with the TSA addresses on the loopback port.
	 */
	public static void prepare(File dir, int port) throws Exception {
		new File(dir, "c:/test/tmp").mkdirs();
		caKeys = keys();
		caCert = certificate(CA_NAME, caKeys.getPublic(), null, caKeys.getPrivate(), 1);
		KeyStore cacerts = store();
		cacerts.setCertificateEntry("ca", caCert);
		save(cacerts, new File(dir, "cacerts"), CACERTS_PASSWORD);

		KeyPair server = keys();
		storeKey(new File(dir, "server.jks"), "server", server.getPrivate(), certificate(
				"C=CN,O=BELRERIX,CN=server", server.getPublic(), caCert, caKeys.getPrivate(), 2));

		KeyPair tsa = keys();
		X509Certificate tsaCert = certificate("C=CN,O=BELRERIX,CN=BELRERIX Stand-in TSA",
				tsa.getPublic(), caCert, caKeys.getPrivate(), 3);
		storeKey(new File(dir, TSA_STORE), "tsa", tsa.getPrivate(), tsaCert);
		Files.write(new File(dir, "tsp.cer").toPath(), tsaCert.getEncoded());
		Files.write(new File(dir, "c:/tsp.cer").toPath(), tsaCert.getEncoded());

		Files.write(new File(dir, CRL_FILE).toPath(), crl(caCert, caKeys.getPrivate(),
				new Date(System.currentTimeMillis() + 7L * 24 * 3600 * 1000)));

		String tsa0 = "http://127.0.0.1:" + port + "/tsa/";
		String props = "keystorefile=server.jks\nkeypassword=" + PASSWORD
				+ "\nservercertalias=server\ncacerts=cacerts\ncacertspwd=" + CACERTS_PASSWORD
				+ "\ntspcert=tsp.cer\ntsaUrls=" + tsa0 + "ms;" + tsa0 + "pkix\n";
		Files.writeString(new File(dir, "cert.properties").toPath(), props);
		Files.writeString(new File(dir, "c:/test/tmp/cert.properties").toPath(), props);
	}

	public static KeyPair keys() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		return generator.generateKeyPair();
	}

	/**
	 * A certificate for subject, valid for ten years, signed by the issuer (itself when null).
	 * The CA is a CA; a subject named as a TSA gets the critical timeStamping usage; the others
	 * point at the CA's CRL.
	 */
	public static X509Certificate certificate(String subject, PublicKey key,
			X509Certificate issuer, PrivateKey issuerKey, long serial) throws Exception {
		Date now = new Date();
		X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(
				issuer == null ? new X500Name(subject) : X500Name.getInstance(issuer
						.getSubjectX500Principal().getEncoded()), BigInteger.valueOf(serial),
				new Date(now.getTime() - 3600 * 1000), new Date(now.getTime() + 3650L * 24
						* 3600 * 1000), new X500Name(subject), key);
		if (issuer == null)
			builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
		else if (subject.contains("TSA"))
			builder.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(
					KeyPurposeId.id_kp_timeStamping));
		else
			builder.addExtension(Extension.cRLDistributionPoints, false, new CRLDistPoint(
					new DistributionPoint[] { new DistributionPoint(new DistributionPointName(
							new GeneralNames(new GeneralName(
									GeneralName.uniformResourceIdentifier, CRL_URL))), null,
							null) }));
		return new JcaX509CertificateConverter().getCertificate(builder.build(signer(issuerKey)));
	}

	/**
	 * A DER CRL of issuer, signed with key, current until nextUpdate, listing each serial in
	 * revoked with its reason code (a negative one: no reason).
	 */
	public static byte[] crl(X509Certificate issuer, PrivateKey key, Date nextUpdate,
			long[]... revoked) throws Exception {
		Date now = new Date();
		X509v2CRLBuilder builder = new X509v2CRLBuilder(X500Name.getInstance(issuer
				.getSubjectX500Principal().getEncoded()), new Date(now.getTime() - 60000));
		builder.setNextUpdate(nextUpdate);
		for (long[] entry : revoked)
			if (entry[1] < 0)
				builder.addCRLEntry(BigInteger.valueOf(entry[0]), now, null);
			else // as an extension, so that code 0 (unspecified) is written too
				builder.addCRLEntry(BigInteger.valueOf(entry[0]), now, new Extensions(Extension
						.create(Extension.reasonCode, false, CRLReason.lookup((int) entry[1]))));
		return builder.build(signer(key)).getEncoded();
	}

	private static ContentSigner signer(PrivateKey key) throws Exception {
		return new JcaContentSignerBuilder("SHA256withRSA").build(key);
	}

	private static KeyStore store() throws Exception {
		KeyStore store = KeyStore.getInstance("JKS");
		store.load(null, null);
		return store;
	}

	private static void storeKey(File file, String alias, PrivateKey key, X509Certificate cert)
			throws Exception {
		KeyStore store = store();
		store.setKeyEntry(alias, key, PASSWORD.toCharArray(), new Certificate[] { cert, caCert });
		save(store, file, PASSWORD);
	}

	private static void save(KeyStore store, File file, String password) throws Exception {
		try (OutputStream out = new FileOutputStream(file)) {
			store.store(out, password.toCharArray());
		}
	}
}
