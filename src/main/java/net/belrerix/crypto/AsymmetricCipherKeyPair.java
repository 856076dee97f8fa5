package net.belrerix.crypto;

import org.bouncycastle.crypto.params.AsymmetricKeyParameter;

/**
 * A public key and its private key.
 */
public class AsymmetricCipherKeyPair extends org.bouncycastle.crypto.AsymmetricCipherKeyPair {
	public AsymmetricCipherKeyPair(AsymmetricKeyParameter publicParam,
			AsymmetricKeyParameter privateParam) {
		super(publicParam, privateParam);
	}
}
