/*
 * The library's SHA-256 digest, typed as this package's Digest.
 */
package net.belrerix.crypto.digests;

import net.belrerix.crypto.Digest;

public class SHA256Digest extends org.bouncycastle.crypto.digests.SHA256Digest implements Digest {
}
