package net.belrerix.jce;

/**
 * The keystore holds no private key for the signer's certificate.
 */
public class PrivateKeyNotFoundException extends Exception {
	static final long serialVersionUID = 1L;

	public PrivateKeyNotFoundException(String msg) {
		super(msg);
	}
}
