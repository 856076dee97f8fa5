/*
 * Decodes a base64 time-stamp response and refuses it unless it holds a token whose signature
 * verifies with the given TSA certificate. A constructed object therefore always holds a validated
 * token, which the two queries read without further checks.
 */
package net.belrerix.secuInter;

import java.util.Arrays;
import java.util.Date;

import net.belrerix.tools.Base64;

import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampToken;

/**
 * An RFC 3161 time-stamp response, checked against the TSA's certificate.
 */
public class TimeStampResp {
	private TimeStampToken token;

	/**
	 * @param token the base64 of the DER TimeStampResp
	 */
	public TimeStampResp(byte[] token, X509PubKeyCertificate tsaCert) throws TSAException {
		try {
			TimeStampResponse response = new TimeStampResponse(Base64.decode(token));
			this.token = response.getTimeStampToken();
			if (this.token == null)
				throw new TSAException("not granted: " + response.getStatusString());
			this.token.validate(new JcaSimpleSignerInfoVerifierBuilder().build(tsaCert
					.ToX509Certificate()));
		} catch (TSAException e) {
			// Rethrown unchanged so the refusal message isn't replaced by the generic wrapping
			// below.
			throw e;
		} catch (Exception e) {
			throw new TSAException(e.getMessage());
		}
	}

	public boolean matchMessageImprint(Algorithm algo, byte[] hash) {
		// Both must match: the same hash under another algorithm's OID gives false.
		return token.getTimeStampInfo().getMessageImprintAlgOID().getId().equals(algo.oid)
				&& Arrays.equals(token.getTimeStampInfo().getMessageImprintDigest(), hash);
	}

	public Date getTimeStamp() {
		return token.getTimeStampInfo().getGenTime();
	}
}
