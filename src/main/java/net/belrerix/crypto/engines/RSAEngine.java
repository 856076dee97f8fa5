package net.belrerix.crypto.engines;

/**
 * The raw RSA block cipher.
 */
public class RSAEngine extends org.bouncycastle.crypto.engines.RSAEngine {
}
