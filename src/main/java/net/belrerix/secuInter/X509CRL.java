package net.belrerix.secuInter;

import java.io.ByteArrayInputStream;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CRLException;
import java.security.cert.CRLReason;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.util.Date;

import net.belrerix.tools.Base64;

/**
 * A certificate revocation list read from the base64 of a CRL file, DER or PEM.
 */
public class X509CRL {
	public static final int REVOKED = 0x80000001;
	public static final int ON_HOLD = 0x40000001;
	/** Bit values of the CRL reason codes, by code; 256 for those without one. */
	private static final int[] REASON_BITS = { 1, 2, 4, 8, 16, 32, 64, 256, 256, 128, 256 };

	private final java.security.cert.X509CRL crl;

	public X509CRL(String base64) throws CertificateException, CRLException {
		crl = (java.security.cert.X509CRL) CertificateFactory.getInstance("X.509")
				.generateCRL(new ByteArrayInputStream(Base64.decode(base64)));
	}

	/**
	 * @return 1 the signature verifies with the issuer's key; -1 the certificate is not the
	 *         CRL's issuer; -2 the signature algorithm is not supported; 0 the signature is wrong
	 */
	public int verifySignature(X509PubKeyCertificate issuer) {
		X509Certificate cert = issuer.ToX509Certificate();
		if (!crl.getIssuerX500Principal().equals(cert.getSubjectX500Principal()))
			return -1;
		try {
			crl.verify(cert.getPublicKey());
			return 1;
		} catch (NoSuchAlgorithmException e) {
			return -2;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * @return 0 not revoked; REVOKED; ON_HOLD; 1 the CRL is not from the certificate's issuer; 3
	 *         the status can't be told (an extension not understood); 4 the CRL is past its
	 *         nextUpdate. info is filled for a listed certificate.
	 */
	public int checkCert(X509PubKeyCertificate cert, RevocationInfo info) {
		X509Certificate c = cert.ToX509Certificate();
		if (!crl.getIssuerX500Principal().equals(c.getIssuerX500Principal()))
			return 1;
		if (crl.hasUnsupportedCriticalExtension())
			return 3;
		if (crl.getNextUpdate() != null && crl.getNextUpdate().before(new Date()))
			return 4;
		X509CRLEntry entry = crl.getRevokedCertificate(c);
		if (entry == null)
			return 0;
		if (entry.hasUnsupportedCriticalExtension())
			return 3;
		info.revocationDate = entry.getRevocationDate();
		CRLReason reason = entry.getRevocationReason();
		if (reason != null)
			info.reasonCode = REASON_BITS[reason.ordinal()];
		return reason == CRLReason.CERTIFICATE_HOLD ? ON_HOLD : REVOKED;
	}
}
