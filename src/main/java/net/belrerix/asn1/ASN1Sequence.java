package net.belrerix.asn1;

import org.bouncycastle.asn1.DLSequence;

public class ASN1Sequence extends DLSequence {
	public ASN1Sequence(org.bouncycastle.asn1.ASN1Sequence seq) {
		super(seq.toArray());
	}
}
