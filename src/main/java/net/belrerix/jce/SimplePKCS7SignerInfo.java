package net.belrerix.jce;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampToken;

/**
 * A signer of a PKCS#7 SignedData: its certificate and digest algorithm (an OID), and for a
 * signer read from a SignedData, its SignerInfo.
 */
public class SimplePKCS7SignerInfo {
	private X509Certificate certificate;
	private String digestAlgorithm;
	SignerInformation signer;

	public void setCertificate(X509Certificate certificate) {
		this.certificate = certificate;
	}

	public X509Certificate getCertificate() {
		return certificate;
	}

	public void setDigestAlgorithm(String oid) {
		this.digestAlgorithm = oid;
	}

	String getDigestAlgorithm() {
		return digestAlgorithm;
	}

	/**
	 * The time of the time stamp attached to this signer: the genTime of an RFC 3161 token, or
	 * the signingTime of a countersignature; null when none is attached.
	 */
	public Date getTSATimeStamp() throws TSPException, IOException {
		Attribute token = unsignedAttribute(signer,
				PKCSObjectIdentifiers.id_aa_signatureTimeStampToken);
		if (token != null)
			return new TimeStampToken(ContentInfo.getInstance(token.getAttrValues()
					.getObjectAt(0))).getTimeStampInfo().getGenTime();
		Attribute counter = unsignedAttribute(signer, CMSAttributes.counterSignature);
		if (counter == null)
			return null;
		SignerInfo info = SignerInfo.getInstance(counter.getAttrValues().getObjectAt(0));
		ASN1Encodable time = new AttributeTable(info.getAuthenticatedAttributes()).get(
				CMSAttributes.signingTime).getAttrValues().getObjectAt(0);
		return Time.getInstance(time).getDate();
	}

	static Attribute unsignedAttribute(SignerInformation signer,
			org.bouncycastle.asn1.ASN1ObjectIdentifier oid) {
		AttributeTable unsigned = signer == null ? null : signer.getUnsignedAttributes();
		return unsigned == null ? null : unsigned.get(oid);
	}
}
