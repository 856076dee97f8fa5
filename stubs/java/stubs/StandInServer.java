/*
 * STAND-IN TIME-STAMP AUTHORITY AND CRL DISTRIBUTION POINT, not part of the product. No TSA or
 * CA server can be had here. On loopback only, it answers:
 *   POST /tsa/ms    Authenticode time stamps: a PKCS#7 SignedData over the requested bytes,
 *                   with a signingTime, in base64
 *   POST /tsa/pkix  RFC 3161 time stamps
 *   GET  /crl/OrganizationCA.crl  the CA's CRL from the run folder, as it is at the request,
 *                   also when reached as an HTTP proxy (http.proxyHost/http.proxyPort)
 * signing with the TSA key that StandInPki put in the run folder, at the current time.
 *
 * java -cp "target/test-classes:target/classes:target/lib/*" stubs.StandInServer [folder [port]]
 */
package stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.bouncycastle.util.encoders.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StandInServer {
	public static final int PORT = 8318;
	private static final String MS_REQUEST = "1.3.6.1.4.1.311.3.2.1";
	private static final AtomicLong serial = new AtomicLong(System.currentTimeMillis());

	public static void main(String[] args) throws Exception {
		start(new File(args.length > 0 ? args[0] : "run"),
				args.length > 1 ? Integer.parseInt(args[1]) : PORT);
	}

	/**
	 * Serves from the prepared folder on the loopback port (0: any free one).
	 */
	public static HttpServer start(File dir, int port) throws Exception {
		KeyStore store = KeyStore.getInstance("JKS");
		try (FileInputStream in = new FileInputStream(new File(dir, StandInPki.TSA_STORE))) {
			store.load(in, StandInPki.PASSWORD.toCharArray());
		}
		PrivateKey key = (PrivateKey) store.getKey("tsa", StandInPki.PASSWORD.toCharArray());
		X509Certificate cert = (X509Certificate) store.getCertificate("tsa");
		HttpServer server = HttpServer.create(new InetSocketAddress(
				InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/tsa/ms", ex -> answer(ex, "application/octet-stream", () -> {
			ASN1Sequence request = ASN1Sequence.getInstance(Base64.decode(ex
					.getRequestBody().readAllBytes()));
			if (!MS_REQUEST.equals(ASN1ObjectIdentifier.getInstance(request.getObjectAt(0))
					.getId()))
				return null;
			byte[] data = ASN1OctetString.getInstance(ContentInfo.getInstance(
					request.getObjectAt(1)).getContent()).getOctets();
			CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
			generator.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build(
					"SHA256withRSA", key, cert));
			generator.addCertificates(new JcaCertStore(List.of(cert)));
			return Base64.encode(generator.generate(new CMSProcessableByteArray(data), true)
					.getEncoded(ASN1Encoding.DER));
		}));
		server.createContext("/tsa/pkix", ex -> answer(ex, "application/timestamp-reply", () -> {
			TimeStampTokenGenerator tokens = new TimeStampTokenGenerator(
					new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", key, cert),
					new JcaDigestCalculatorProviderBuilder().build().get(
							new org.bouncycastle.asn1.x509.AlgorithmIdentifier(
							org.bouncycastle.asn1.oiw.OIWObjectIdentifiers.idSHA1)), new ASN1ObjectIdentifier(
							"1.3.6.1.4.1.99999.1"));
			tokens.addCertificates(new JcaCertStore(List.of(cert)));
			return new TimeStampResponseGenerator(tokens, TSPAlgorithms.ALLOWED).generate(
					new TimeStampRequest(ex.getRequestBody().readAllBytes()),
					BigInteger.valueOf(serial.incrementAndGet()), new Date()).getEncoded();
		}));
		server.createContext("/crl/OrganizationCA.crl", ex -> answer(ex,
				"application/pkix-crl", () -> {
					File crl = new File(dir, StandInPki.CRL_FILE);
					return crl.isFile() ? Files.readAllBytes(crl.toPath()) : null;
				}));
		server.start();
		System.out.println("stand-in TSA and CRL distribution point on http://"
				+ server.getAddress().getHostString() + ":" + server.getAddress().getPort());
		return server;
	}

	interface Body {
		byte[] make() throws Exception;
	}

	/** 200 with the body made, 404 for none, 400 when the request can't be read. */
	private static void answer(HttpExchange ex, String type, Body body) throws IOException {
		byte[] bytes;
		int status;
		try {
			bytes = body.make();
			status = bytes == null ? 404 : 200;
		} catch (Exception e) {
			bytes = String.valueOf(e).getBytes();
			status = 400;
		}
		if (bytes == null)
			bytes = new byte[0];
		ex.getResponseHeaders().set("Content-Type", status == 200 ? type : "text/plain");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
