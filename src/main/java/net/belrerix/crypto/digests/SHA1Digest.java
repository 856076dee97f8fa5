/*
 * The library's SHA-1 digest, typed as this package's Digest.
 */
package net.belrerix.crypto.digests;

import net.belrerix.crypto.Digest;

public class SHA1Digest extends org.bouncycastle.crypto.digests.SHA1Digest implements Digest {
}
