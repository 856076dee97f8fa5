package net.belrerix.crypto;

/**
 * A message digest of the lightweight API.
 */
public interface Digest extends org.bouncycastle.crypto.Digest {
}
