/*
 * Makes the library's RSA public key structure, read from an ASN.1 sequence, available in this
 * package.
 */
package net.belrerix.asn1.x509;

import org.bouncycastle.asn1.ASN1Sequence;

public class RSAPublicKeyStructure extends org.bouncycastle.asn1.x509.RSAPublicKeyStructure {
	public RSAPublicKeyStructure(ASN1Sequence seq) {
		super(seq);
	}
}
