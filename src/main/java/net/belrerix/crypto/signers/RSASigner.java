/*
 * Call init first, which also discards any data hashed so far, then update with the message in any
 * number of pieces, then either generateSignature or verifySignature. The digest is the only state
 * carried between these calls; both final methods finish it through digestInfo, and finishing
 * resets it, so the same signer can take the next message after a new init or straight away.
 */
package net.belrerix.crypto.signers;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.util.Arrays;

/**
 * PKCS#1 v1.5 signatures: the DigestInfo of the data's digest, padded and put through the given
 * RSA engine.
 */
public class RSASigner {
	private final AsymmetricBlockCipher cipher;
	private final Digest digest;
	private final AlgorithmIdentifier digestAlgorithm;

	public RSASigner(AsymmetricBlockCipher engine, Digest digest) {
		this.cipher = new PKCS1Encoding(engine);
		this.digest = digest;
		// The digest's OID is looked up from its algorithm name once, so every DigestInfo this
		// signer builds names the same algorithm, with NULL parameters.
		this.digestAlgorithm = new AlgorithmIdentifier(
				new DefaultDigestAlgorithmIdentifierFinder().find(
						digest.getAlgorithmName()).getAlgorithm(), DERNull.INSTANCE);
	}

	public void init(boolean forSigning, CipherParameters param) {
		digest.reset();
		cipher.init(forSigning, param);
	}

	public void update(byte[] in, int off, int len) {
		digest.update(in, off, len);
	}

	public byte[] generateSignature() throws CryptoException, IOException {
		byte[] info = digestInfo();
		return cipher.processBlock(info, 0, info.length);
	}

	public boolean verifySignature(byte[] signature) {
		try {
			byte[] info = digestInfo();
			// PKCS#1 decoding of the signature yields the DigestInfo the signer encoded; comparing
			// whole encodings checks the hash and the named algorithm together, and any failure,
			// such as bad padding or a wrong length, gives false.
			return Arrays.constantTimeAreEqual(info,
					cipher.processBlock(signature, 0, signature.length));
		} catch (Exception e) {
			return false;
		}
	}

	private byte[] digestInfo() throws IOException {
		byte[] hash = new byte[digest.getDigestSize()];
		digest.doFinal(hash, 0);
		return new DigestInfo(digestAlgorithm, hash).getEncoded(ASN1Encoding.DER);
	}
}
