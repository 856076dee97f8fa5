package net.belrerix.crypto.params;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * RSA keys of the given size in bits, public exponent 65537.
 */
public class RSAKeyGenerationParameters extends
		org.bouncycastle.crypto.params.RSAKeyGenerationParameters {
	public RSAKeyGenerationParameters(int strength) {
		super(BigInteger.valueOf(0x10001), new SecureRandom(), strength, 100);
	}
}
