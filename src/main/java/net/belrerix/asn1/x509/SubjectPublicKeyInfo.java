package net.belrerix.asn1.x509;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Sequence;

public class SubjectPublicKeyInfo extends org.bouncycastle.asn1.x509.SubjectPublicKeyInfo {
	public SubjectPublicKeyInfo(org.bouncycastle.asn1.x509.SubjectPublicKeyInfo info) {
		super(info.getAlgorithm(), info.getPublicKeyData());
	}

	/**
	 * The key itself, as the sequence the key's bit string holds.
	 */
	public ASN1Sequence getPublicKey() throws IOException {
		return ASN1Sequence.getInstance(parsePublicKey());
	}
}
