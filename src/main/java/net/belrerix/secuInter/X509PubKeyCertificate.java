/*
 * Parses one X.509 certificate with the platform's certificate factory and keeps it as a platform
 * certificate. It can be handed out as it is, or re-read as this package's ASN.1 structure to
 * reach the fields of its public key.
 */
package net.belrerix.secuInter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import net.belrerix.asn1.x509.X509CertificateStructure;
import net.belrerix.tools.Base64;

import org.bouncycastle.asn1.ASN1Sequence;

/**
 * An X.509 certificate read from base64 text or from a .cer file, DER or PEM.
 */
public class X509PubKeyCertificate {
	private final X509Certificate certificate;

	public X509PubKeyCertificate(String base64Der) throws CertificateException {
		this(new ByteArrayInputStream(Base64.decode(base64Der)));
	}

	public X509PubKeyCertificate(InputStream in) throws CertificateException {
		certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(in);
	}

	public X509Certificate ToX509Certificate() {
		return certificate;
	}

	public X509CertificateStructure getX509CertificateStructure()
			throws CertificateEncodingException {
		// Re-parses the certificate's DER encoding, so the structure reflects the bytes exactly as
		// encoded.
		return new X509CertificateStructure(ASN1Sequence.getInstance(certificate
				.getEncoded()));
	}
}
