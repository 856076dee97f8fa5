package net.belrerix.secuInter;

import java.util.Date;

/**
 * Why and when a certificate listed on a CRL was revoked. The reason code is a bit value:
 * unspecified 1, keyCompromise 2, cACompromise 4, affiliationChanged 8, superseded 16,
 * cessationOfOperation 32, certificateHold 64, privilegeWithdrawn 128.
 */
public class RevocationInfo {
	int reasonCode;
	Date revocationDate;

	public boolean hasReasonCode() {
		return reasonCode != 0;
	}

	public int getReasonCode() {
		return reasonCode;
	}

	public Date getRevocationDate() {
		return revocationDate;
	}
}
