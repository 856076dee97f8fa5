/*
 * An RSA modulus and exponent, public or private, handed straight to the library's class.
 */
package net.belrerix.crypto.params;

import java.math.BigInteger;

public class RSAKeyParameters extends org.bouncycastle.crypto.params.RSAKeyParameters {
	public RSAKeyParameters(boolean isPrivate, BigInteger modulus, BigInteger exponent) {
		super(isPrivate, modulus, exponent);
	}
}
