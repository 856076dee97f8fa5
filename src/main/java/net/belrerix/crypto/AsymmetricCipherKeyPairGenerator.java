/*
 * Narrows the library's key pair generator to return this package's key pair type.
 */
package net.belrerix.crypto;

public interface AsymmetricCipherKeyPairGenerator extends
		org.bouncycastle.crypto.AsymmetricCipherKeyPairGenerator {
	AsymmetricCipherKeyPair generateKeyPair();
}
