/*
 * Wraps the library's certificate structure so its subject public key info comes back as this
 * package's type, which can parse the key's own sequence.
 */
package net.belrerix.asn1.x509;

import org.bouncycastle.asn1.ASN1Sequence;

public class X509CertificateStructure extends
		org.bouncycastle.asn1.x509.X509CertificateStructure {
	public X509CertificateStructure(ASN1Sequence seq) {
		super(seq);
	}

	public SubjectPublicKeyInfo getSubjectPublicKeyInfo() {
		return new SubjectPublicKeyInfo(super.getSubjectPublicKeyInfo());
	}
}
