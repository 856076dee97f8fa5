/*
 * Generates RSA key pairs with the library's generator, after the caller initialises it, and
 * repackages each pair's public and private parameters as this package's key pair type.
 */
package net.belrerix.crypto.generators;

import net.belrerix.crypto.AsymmetricCipherKeyPair;
import net.belrerix.crypto.AsymmetricCipherKeyPairGenerator;

public class RSAKeyPairGenerator extends
		org.bouncycastle.crypto.generators.RSAKeyPairGenerator implements
		AsymmetricCipherKeyPairGenerator {
	public AsymmetricCipherKeyPair generateKeyPair() {
		org.bouncycastle.crypto.AsymmetricCipherKeyPair pair = super.generateKeyPair();
		return new AsymmetricCipherKeyPair(pair.getPublic(), pair.getPrivate());
	}
}
