/*
 * The library's SHA-512 digest, typed as this package's Digest.
 */
package net.belrerix.crypto.digests;

import net.belrerix.crypto.Digest;

public class SHA512Digest extends org.bouncycastle.crypto.digests.SHA512Digest implements Digest {
}
