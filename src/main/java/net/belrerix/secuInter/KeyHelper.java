/*
 * Static helpers for RSA and symmetric encryption, key generation, hashing, PKCS#1 and PKCS#7
 * signing and verification, CRL download, certificate revocation checks and time-stamp
 * verification. getServerCert and the two signing methods read the keystore path, password and
 * alias from Property, open a SimpleKeyStore, take what they need and close it; the signing
 * methods also pass the keystore password as the private-key password. verifyCert combines a trust
 * lookup in the CA keystore, a CRL file named after the issuer's common name, and verifyCertCrl.
 * Library exceptions are translated into the package's own exception types, often with a fixed
 * message replacing the original text.
 */
package net.belrerix.secuInter;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

import net.belrerix.asn1.x509.RSAPublicKeyStructure;
import net.belrerix.asn1.x509.SubjectPublicKeyInfo;
import net.belrerix.crypto.Digest;
import net.belrerix.crypto.digests.SHA1Digest;
import net.belrerix.crypto.digests.SHA256Digest;
import net.belrerix.crypto.digests.SHA512Digest;
import net.belrerix.crypto.engines.RSAEngine;
import net.belrerix.crypto.params.RSAKeyParameters;
import net.belrerix.crypto.signers.RSASigner;
import net.belrerix.exception.AsymmetricDecryptException;
import net.belrerix.exception.AsymmetricEncryptException;
import net.belrerix.exception.CRLException;
import net.belrerix.exception.CertTrustException;
import net.belrerix.exception.KeyException;
import net.belrerix.exception.KeyStoreException;
import net.belrerix.exception.NoSuchAlgorithmException;
import net.belrerix.exception.PKCS1Exception;
import net.belrerix.exception.PKCS1VerifyException;
import net.belrerix.exception.PKCS7VerifyException;
import net.belrerix.exception.PropertiesExcepiton;
import net.belrerix.exception.SymmetricDecryptoException;
import net.belrerix.exception.SymmetricEncryptoException;
import net.belrerix.exception.TSPException;
import net.belrerix.exception.TSPVerifyException;
import net.belrerix.exception.UpdateCRLException;
import net.belrerix.jce.PrivateKeyNotFoundException;
import net.belrerix.jce.SimpleKeyStore;
import net.belrerix.jce.SimplePKCS7SignedData;
import net.belrerix.jce.SimplePKCS7SignerInfo;
import net.belrerix.resources.Property;
import net.belrerix.tools.Base64;
import net.belrerix.tools.UtilFile;

import sun.security.x509.X500Name;

/**
 * Holds no state; every member is static, and each call builds its own Cipher, keystore, digest or
 * signer.
 */
public class KeyHelper
{

	/**
	 * 非对称密钥解密
	 * @param key 密钥
	 * @param data 要解密的数据
	 * @return 解密后的数据
	 */
	public static byte[] asymmetricDecrypt(Key key, byte[] data)
			throws NoSuchAlgorithmException, KeyException,
			AsymmetricDecryptException
	{
		try
		{

			// Builds a new BouncyCastle provider instance on each call and uses a fixed
			// RSA/ECB/PKCS1 transformation, so the key must be an RSA key that provider accepts;
			// padding failures, wrong input sizes and DataLengthException all become
			// AsymmetricDecryptException, while a rejected key becomes KeyException.
			Cipher c1 = Cipher
					.getInstance("RSA/ECB/PKCS1PADDING",
							new org.bouncycastle.jce.provider.BouncyCastleProvider());
			c1.init(Cipher.DECRYPT_MODE, key);
			// The input is handled as a single RSA block, so it cannot be longer than the key's
			// modulus, 256 bytes for a 2048-bit key, and the result is the plaintext with padding
			// removed.
			return c1.doFinal(data);

		} catch (java.security.NoSuchAlgorithmException e)
		{
			throw new NoSuchAlgorithmException(e.getMessage());
		} catch (javax.crypto.BadPaddingException e)
		{
			throw new AsymmetricDecryptException(e.getMessage());
		} catch (javax.crypto.NoSuchPaddingException e)
		{
			throw new NoSuchAlgorithmException(e.getMessage());
		} catch (java.security.InvalidKeyException e)
		{
			throw new KeyException(e.getMessage());
		} catch (IllegalBlockSizeException e)
		{
			throw new AsymmetricDecryptException(e.getMessage());
		} catch (org.bouncycastle.crypto.DataLengthException e)
		{
			throw new AsymmetricDecryptException(e.getMessage());
		}
	}

	/**
	 * 非对称密钥加密
	 * @param algo 算法名称 RSA/ECB/PKCS1Padding
	 * @param key 密钥
	 * @param data 要加密的数据
	 * @return 加密后的数据
	 */
	public static byte[] asymmetricEncrypt(String algo, Key key, byte[] data)
			throws NoSuchAlgorithmException, KeyException,
			AsymmetricEncryptException
	{
		try
		{
			// Unlike asymmetricDecrypt, the transformation comes from the caller and the default
			// installed providers are used; with RSA/ECB/PKCS1Padding and a 2048-bit key at most
			// 245 bytes fit in this one doFinal call, and longer input ends as
			// AsymmetricEncryptException.
			Cipher c1 = Cipher.getInstance(algo);
			c1.init(Cipher.ENCRYPT_MODE, key);
			return c1.doFinal(data);
		} catch (java.security.NoSuchAlgorithmException e)
		{
			throw new NoSuchAlgorithmException(e.getMessage());
		} catch (javax.crypto.NoSuchPaddingException e)
		{
			throw new NoSuchAlgorithmException(e.getMessage());
		} catch (java.security.InvalidKeyException e)
		{
			throw new KeyException(e.getMessage());
		} catch (javax.crypto.BadPaddingException e)
		{
			throw new AsymmetricEncryptException(e.getMessage());
		} catch (IllegalBlockSizeException e)
		{
			throw new AsymmetricEncryptException(e.getMessage());
		}
	}

	/**
	 * 
	 * @param algo 算法名称 RSA
	 * @return 密钥对
	 */
	public static java.security.KeyPair generateKeyPair(String algo)
			throws NoSuchAlgorithmException
	{
		try
		{
			// Always uses the BouncyCastle provider, whatever algorithm is requested; an algorithm
			// it does not offer raises NoSuchAlgorithmException.
			KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(algo,
					new org.bouncycastle.jce.provider.BouncyCastleProvider());

			// Fixed key size with a fresh SecureRandom; an algorithm that rejects 2048 bits throws
			// the unchecked InvalidParameterException, which is not translated here.
			final int KEY_SIZE = 2048;
			keyPairGen.initialize(KEY_SIZE, new SecureRandom());
			return keyPairGen.genKeyPair();
		} catch (java.security.NoSuchAlgorithmException e)
		{
			throw new NoSuchAlgorithmException(e.getMessage());
		}
	}

	/**
	 * 生成密钥串
	 * @param algo 算法名称：DES
	 * @return 密钥
	 */
	public static Key generateSecretKey(String algo)
			throws NoSuchAlgorithmException
	{
		try
		{
			// Uses the default provider and that provider's default key size for the algorithm.
			KeyGenerator keygen = KeyGenerator.getInstance(algo);
			return keygen.generateKey();
		} catch (java.security.NoSuchAlgorithmException e)
		{
			throw new NoSuchAlgorithmException(e.getMessage());
		}
	}

	/**
	 * 
	 * @param algo 算法：DES;
	 * @param keyData 密钥串
	 * @return SecretKey
	 */
	public static Key generateSecretKey(String algo, byte[] keyData)
	{

		// Wraps the bytes as they are with no length or parity check, so a key of the wrong size
		// is only rejected once a Cipher is initialised with it; SecretKeySpec throws
		// IllegalArgumentException for null or empty keyData.
		return new SecretKeySpec(keyData, algo);
	}

	/**
	 * DES variant that goes through SecretKeyFactory: DESKeySpec takes the first 8 bytes of
	 * keyData and throws InvalidKeyException when fewer are given, surfacing as KeyException; a
	 * 10-byte array yields a key from bytes 0 to 7, and the last two bytes are ignored.
	 */
	public static Key generateSecretKeyEx(byte[] keyData)
			throws NoSuchAlgorithmException, KeyException
	{
		try
		{
			DESKeySpec ks = new DESKeySpec(keyData);
			SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");

			return skf.generateSecret(ks);
		} catch (java.security.InvalidKeyException e)
		{
			throw new KeyException(e.getMessage());
		} catch (java.security.NoSuchAlgorithmException e)
		{
			throw new NoSuchAlgorithmException(e.getMessage());

		} catch (InvalidKeySpecException e)
		{
			throw new KeyException(e.getMessage());
		}
	}

	/**
	 * Maps a revocation reason code to display text. Only the exact values 1, 2, 4, 8, 16, 32, 64
	 * and 128 are recognised, so a combined value such as 3 falls through to the unknown-reason
	 * text.
	 */
	private static String revocationReasonText(long reason)
	{
		String ctm = "";
		if (reason == 1L)
			ctm = "未指定";
		else if (reason == 2L)
			ctm = "密钥泄漏";
		else if (reason == 4L)
			ctm = "CA密钥泄漏";
		else if (reason == 8L)
			ctm = "附属关系改变";
		else if (reason == 16L)
			ctm = "被取代";
		else if (reason == 32L)
			ctm = "停止操作";
		else if (reason == 64L)
			ctm = "证书保留";
		else if (reason == 128L)
			ctm = "特权被取消";
		else
			ctm = "未知原因";
		return ctm;
	}

	/**
	 * Returns the server certificate for the configured alias. An empty keystore path or alias is
	 * rejected before any file access, but the password is not checked and is passed to open even
	 * when empty. Each library failure is reported with a fixed message.
	 */
	public static Certificate getServerCert() throws PropertiesExcepiton,
			KeyStoreException
	{

		String serverks = Property.getKeyStoreFile(), serverpwd = Property
				.getKeyPassword(), serverCertAlias = Property
				.getServerCertAlias();
		if (serverks.length() <= 0)
		{
			throw new PropertiesExcepiton("serverks 未配置");
		}
		if (serverCertAlias.length() <= 0)
		{
			throw new PropertiesExcepiton("servercertalias 未配置");
		}

		try
		{
			net.belrerix.jce.SimpleKeyStore ks = new net.belrerix.jce.SimpleKeyStore();
			ks.open(serverks, serverpwd);
			// The keystore is closed once the certificate is fetched, and the returned value is
			// handed back with no check.
			Certificate cert = ks.getCertificate(serverCertAlias);
			ks.close();
			return cert;

		} catch (java.security.NoSuchAlgorithmException ex)
		{
			throw new KeyStoreException("keystore异常,无此算法");
		} catch (java.security.KeyStoreException ex)
		{
			// Every java.security.KeyStoreException is reported with the wrong-password message,
			// whatever its underlying cause.
			throw new KeyStoreException("keystore打开失败,密码不正确");
		} catch (IOException ex)
		{
			throw new KeyStoreException("keystore 文件IO错误");
		} catch (CertificateException ex)
		{
			throw new KeyStoreException("keystore 证书解析错误");
		}
	}

	/**
	 * Hashes byteSource in one pass with any MessageDigest algorithm name; verifyForTsp passes
	 * "SHA", which gives a 20-byte result.
	 */
	public static byte[] messageDigest(byte[] byteSource, String algo)
			throws NoSuchAlgorithmException
	{
		try
		{
			MessageDigest currentAlgorithm = MessageDigest.getInstance(algo);
			currentAlgorithm.reset();
			currentAlgorithm.update(byteSource);
			return currentAlgorithm.digest();
		} catch (java.security.NoSuchAlgorithmException e)
		{
			throw new NoSuchAlgorithmException(e.getMessage());
		}
	}

	/**
	 * Produces a raw signature over data with the configured server private key, using a
	 * caller-given Signature algorithm such as SHA256withRSA.
	 */
	public static byte[] signForPkcs1(byte[] data, String algo)
			throws PropertiesExcepiton, NoSuchAlgorithmException,
			PKCS1Exception, KeyStoreException
	{
		String serverks = Property.getKeyStoreFile(), serverpwd = Property
				.getKeyPassword(), serverCertAlias = Property
				.getServerCertAlias();
		if (serverks.length() <= 0)
		{
			throw new PropertiesExcepiton("serverks 未配置");
		}
		if (serverCertAlias.length() <= 0)
		{
			throw new PropertiesExcepiton("servercertalias 未配置");
		}

		try
		{
			// Getting the Signature first makes an unknown algorithm name fail before the keystore
			// file is opened.
			Signature sig = Signature.getInstance(algo);
			net.belrerix.jce.SimpleKeyStore ks = new net.belrerix.jce.SimpleKeyStore();
			ks.open(serverks, serverpwd);
			// The keystore is closed as soon as the key is extracted, and signing then uses only
			// the PrivateKey object. A key unsuited to the algorithm raises InvalidKeyException at
			// initSign, which is reported as a missing private key.
			PrivateKey pk = (PrivateKey) ks.getPrivateKey(serverCertAlias,
					serverpwd);
			ks.close();
			sig.initSign(pk);

			sig.update(data);
			return sig.sign();

		} catch (java.security.NoSuchAlgorithmException ex)
		{
			throw new NoSuchAlgorithmException("非法算法");
		} catch (java.security.InvalidKeyException ex)
		{
			throw new KeyStoreException("keystore 错误,找不到对应私钥");
		} catch (java.security.KeyStoreException ex)
		{
			throw new KeyStoreException("打开错误" + ex.getMessage());
		} catch (SignatureException ex)
		{
			// The SignatureException detail is dropped, and PKCS1Exception carries no message.
			throw new PKCS1Exception();
		} catch (IOException ex)
		{
			throw new KeyStoreException("keystore 文件IO错误");
		} catch (CertificateException ex)
		{
			throw new KeyStoreException("keystore 证书解析错误");
		}
	}

	/**
	 * Builds PKCS#7 signed data over content with the server certificate and its chain, then
	 * writes the encoded bytes to file. When isDetached is true the content is not embedded, so
	 * verifyForPkcs7 must be given the original content with the same flag.
	 */
	public static void signForPkcs7(byte[] content, String file,
			boolean isDetached) throws PropertiesExcepiton,
			NoSuchAlgorithmException, KeyStoreException
	{
		String serverks = Property.getKeyStoreFile(), serverpwd = Property
				.getKeyPassword(), serverCertAlias = Property
				.getServerCertAlias();
		if (serverks.length() <= 0)
		{
			throw new PropertiesExcepiton("serverks 未配置");
		}
		if (serverCertAlias.length() <= 0)
		{
			throw new PropertiesExcepiton("servercertalias 未配置");
		}
		// Digest algorithm object identifier, given to the signer info in dotted form.
		String strSignMode = "2.16.840.1.101.3.4.2.1";

		SimpleKeyStore keystore = new SimpleKeyStore();

		try
		{

			java.security.cert.X509Certificate cert;
			Certificate[] chain;

			keystore.open(serverks, serverpwd);
			cert = (java.security.cert.X509Certificate) keystore
					.getCertificate(serverCertAlias);
			// The whole chain stored under the alias is embedded, so a verifier can find the
			// signer certificate inside the signature itself.
			chain = keystore.getCertificateChain(serverCertAlias);

			// new a signer and setup it
			SimplePKCS7SignerInfo signerInfo = new SimplePKCS7SignerInfo();
			signerInfo.setCertificate(cert);
			signerInfo.setDigestAlgorithm(strSignMode);

			// new a signedData and setup it
			SimplePKCS7SignedData signedData = new SimplePKCS7SignedData();
			signedData.addCertficates(chain);
			signedData.setContent(content);
			// The flag is only ever set, never cleared, so when isDetached is false it stays at
			// whatever SimplePKCS7SignedData starts with.
			if (isDetached)
				signedData.setDetached(true);
			// sign it
			byte[] signedBytes = signedData.sign(signerInfo, keystore,
					serverpwd);
			// The keystore stays open through sign because the signer reads the private key from
			// it with serverpwd. The file is written only after signing succeeds, so a failed
			// signature leaves no output file.
			keystore.close();
			UtilFile.writeFile(file, signedBytes);
		} catch (java.security.NoSuchAlgorithmException ex)
		{
			throw new NoSuchAlgorithmException("非法摘要算法");
		} catch (java.security.KeyStoreException ex)
		{
			throw new KeyStoreException("keystore 打开失败");
		} catch (PrivateKeyNotFoundException ex)
		{
			throw new KeyStoreException("keystore异常,私钥没找到");
		} catch (IOException ex)
		{
			throw new KeyStoreException("keystore 文件IO错误");
		} catch (CertificateException ex)
		{
			throw new KeyStoreException("keystore 证书解析错误");
		}

	}

	/**
	 * Streams inEnv through a decrypting CipherOutputStream into outPlain until the end of input.
	 * Closing the CipherOutputStream runs the cipher's final step and also closes outPlain; inEnv
	 * is left open for the caller.
	 */
	public static void symmetricDecrypto(InputStream inEnv,
			OutputStream outPlain, String algo, Key key)
			throws NoSuchAlgorithmException, SymmetricDecryptoException,
			KeyException
	{
		try
		{

			Cipher cipher = Cipher.getInstance(algo);

			cipher.init(Cipher.DECRYPT_MODE, key);

			javax.crypto.CipherOutputStream cos = new javax.crypto.CipherOutputStream(
					outPlain, cipher);

			// 读取待解密的数据
			byte[] buffer = new byte[1024000];
			int read = 0;
			// Reuses a buffer of 1,024,000 bytes for each read; the loop continues while read is
			// non-negative and ends when read returns -1 at the end of the stream.
			while ((read = inEnv.read(buffer)) >= 0)
			{
				cos.write(buffer, 0, read);
			}
			cos.close();

		} catch (java.security.NoSuchAlgorithmException e)
		{
			throw new NoSuchAlgorithmException(e.getMessage());
		} catch (javax.crypto.NoSuchPaddingException e)
		{
			throw new NoSuchAlgorithmException(e.getMessage());
		} catch (java.security.InvalidKeyException e)
		{
			throw new KeyException(e.getMessage());
		} catch (IOException e)
		{
			// An I/O failure on either stream is reported as KeyException carrying the stream's
			// message.
			throw new KeyException(e.getMessage());
		}

	}

	/**
	 * 对称秘钥解密
	 * @param byteSource 要解密的数据
	 * @param algo 解密算法
	 * @param key 秘钥
	 * @return 解密后的数据
	 * @throws NoSuchAlgorithmException
	 * @throws SymmetricDecryptoException
	 * @throws KeyException
	 */
	public static byte[] symmetricDecrypto(byte[] byteSource, String algo,
			Key key) throws NoSuchAlgorithmException,
			SymmetricDecryptoException, KeyException
	{

		java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();

		int mode = Cipher.DECRYPT_MODE;

		try
		{

			Cipher cipher = Cipher.getInstance(algo);

			cipher.init(mode, key);

			// Feeds the input one cipher block at a time through update and leaves the remainder
			// for doFinal. With blockSize 8 and 20 input bytes, update runs at positions 0 and 8,
			// so position reaches 16; since 16+8 exceeds 20, doFinal gets the last 4 bytes. With
			// 16 bytes the loop consumes everything and the no-argument doFinal is used instead.
			int blockSize = cipher.getBlockSize();
			int position = 0;
			int length = byteSource.length;

			boolean more = true;

			while (more)
			{
				if ((position + blockSize) <= length)
				{
					byte[] bt = cipher.update(byteSource, position, blockSize);
					baos.write(bt);
					position += blockSize;
				} else
				// 代表已经处理完毕
				{
					more = false;
				}
			}

			// process the rest data
			if (position < length)
			{
				baos.write(cipher
						.doFinal(byteSource, position, length - position));
			} else
			{
				// Called even when nothing is left, so that any block the cipher held back from
				// update is decrypted and its padding removed; a wrong key or corrupt data
				// typically shows here as BadPaddingException.
				baos.write(cipher.doFinal());
			}

			baos.close();

			return baos.toByteArray();

		} catch (java.security.NoSuchAlgorithmException e)
		{
			throw new NoSuchAlgorithmException(e.getMessage());
		} catch (javax.crypto.NoSuchPaddingException e)
		{
			throw new NoSuchAlgorithmException(e.getMessage());
		} catch (java.security.InvalidKeyException e)
		{
			throw new KeyException(e.getMessage());
		} catch (IOException e)
		{
			throw new SymmetricDecryptoException(e.getMessage());
		} catch (BadPaddingException e)
		{
			throw new SymmetricDecryptoException(e.getMessage());
		} catch (IllegalBlockSizeException e)
		{
			throw new SymmetricDecryptoException(e.getMessage());
		}
	}

	public static void symmetricEncrypto(InputStream inPlain,
			OutputStream outEnv, String algo, Key key)
			throws NoSuchAlgorithmException, SymmetricEncryptoException,
			KeyException
	{
		try
		{
			// Reads plaintext through a CipherInputStream, which encrypts as it reads and adds
			// padding when inPlain reaches its end, and copies each chunk to outEnv. The loop
			// stops on any count that is not positive. Closing the CipherInputStream also closes
			// inPlain, but outEnv is neither flushed nor closed here.
			Cipher cipher = Cipher.getInstance(algo);
			cipher.init(Cipher.ENCRYPT_MODE, key);

			javax.crypto.CipherInputStream cis = new javax.crypto.CipherInputStream(
					inPlain, cipher);

			// 读取待加密的数据
			byte[] buffer = new byte[1024000];
			int read = 0;
			while ((read = cis.read(buffer)) > 0)
			{
				outEnv.write(buffer, 0, read);
			}
			cis.close();
		} catch (java.security.NoSuchAlgorithmException e)
		{
			throw new NoSuchAlgorithmException(e.getMessage());
		} catch (javax.crypto.NoSuchPaddingException e)
		{
			throw new NoSuchAlgorithmException(e.getMessage());
		} catch (java.security.InvalidKeyException e)
		{
			throw new KeyException(e.getMessage());
		} catch (Exception e)
		{
			// Any remaining exception, including I/O errors on either stream, becomes
			// SymmetricEncryptoException with the original message.
			throw new SymmetricEncryptoException(e.getMessage());
		}
	}

	/**
	 * 对称秘钥加密
	 * @param byteSource 要加密的数据
	 * @param algo 加密算法
	 * @param key 秘钥
	 * @return 加密后的数据
	 * @throws NoSuchAlgorithmException
	 * @throws KeyException
	 * @throws SymmetricEncryptoException
	 */
	public static byte[] symmetricEncrypto(byte[] byteSource, String algo,
			Key key) throws NoSuchAlgorithmException, KeyException,
			SymmetricEncryptoException
	{
		java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();

		int mode = Cipher.ENCRYPT_MODE;

		try
		{

			Cipher cipher = Cipher.getInstance(algo);

			cipher.init(mode, key);

			// Same block-by-block walk as the byte-array symmetricDecrypto: whole blocks go
			// through update, and the final doFinal adds padding to the partial remainder, or on
			// its own when the length is an exact multiple. With an 8-byte block and PKCS5
			// padding, 16 input bytes give 24 output bytes, the last 8 being padding alone.
			int blockSize = cipher.getBlockSize();
			int position = 0;
			int length = byteSource.length;

			boolean more = true;

			while (more)
			{
				if ((position + blockSize) <= length)
				{
					baos.write(cipher.update(byteSource, position, blockSize));
					position += blockSize;
				} else
				// 代表已经处理完毕
				{
					more = false;
				}
			}

			// process the rest data
			if (position < length)
			{
				baos.write(cipher
						.doFinal(byteSource, position, length - position));
			} else
			{
				baos.write(cipher.doFinal());
			}

			// Closing a ByteArrayOutputStream has no effect, any exception is ignored, and the
			// buffer stays readable afterwards.
			try
			{
				baos.close();
			} catch (Exception ex)
			{
			}
			return baos.toByteArray();
		} catch (java.security.InvalidKeyException e)
		{
			throw new KeyException(e.getMessage());
		} catch (java.security.NoSuchAlgorithmException e)
		{
			throw new NoSuchAlgorithmException(e.getMessage());
		} catch (javax.crypto.BadPaddingException e)
		{
			throw new NoSuchAlgorithmException(e.getMessage());
		} catch (Exception e)
		{
			// Anything not caught above, such as IllegalBlockSizeException when an unpadded
			// transformation gets input that is not a whole number of blocks, becomes
			// SymmetricEncryptoException.
			throw new SymmetricEncryptoException(e.getMessage());
		}
	}

	/**
	 * 更新crl
	 * @param url CRL下载地址
	 * @param p_sDstPathFileName 目标文件寸储位置
	 * @throws UpdateCRLException
	 */
	public static void updateCrl(URL url, String p_sDstPathFileName)
			throws UpdateCRLException
	{
		DataInputStream isFileData = null;
		FileOutputStream osFileDst = null;

		try
		{

			// The URL is opened before the destination is created, so a connection failure leaves
			// no file behind. Once FileOutputStream is created the target is truncated, so a
			// failure partway through the download leaves a partial file.
			isFileData = new DataInputStream(url.openStream());

			osFileDst = new FileOutputStream(p_sDstPathFileName);
			// Copies the download in 2 KB chunks until read returns -1.
			byte[] buff = new byte[2 * 1024];
			int nLen;
			while ((nLen = isFileData.read(buff, 0, buff.length)) != -1)
			{
				if (osFileDst != null)
					osFileDst.write(buff, 0, nLen);
			}
		} catch (IOException e)
		{

			throw new UpdateCRLException(e.getMessage());
		} finally
		{
			// Either stream can still be null here when opening failed. Catching Exception absorbs
			// that NullPointerException as well as close errors, so the UpdateCRLException from
			// the try block is the one that propagates.
			try
			{
				isFileData.close();
			} catch (Exception e)
			{
			}
			try
			{
				osFileDst.close();
			} catch (Exception e)
			{
			}
		}
	}

	/**
	 * 验证证书有效性
	 * @param base64Cert base64格式证书
	 * @throws PropertiesExcepiton
	 * @throws net.belrerix.exception.CertificateException
	 * @throws CRLException
	 * @throws NoSuchAlgorithmException
	 * @throws CertTrustException
	 * @throws KeyStoreException
	 */
	public static void verifyCert(String base64Cert)
			throws PropertiesExcepiton,
			net.belrerix.exception.CertificateException, CRLException,
			NoSuchAlgorithmException, CertTrustException, KeyStoreException
	{
		boolean hasInCacerts = false;
		String baseCrl;
		byte[] issuerCer = null;
		// Trust is decided against the CA keystore named in Property; an empty path is rejected,
		// but an empty password is passed on.
		String caks = Property.getCaCerts(), capwd = Property.getCaCertsPwd();
		if (caks.length() <= 0)
		{
			throw new PropertiesExcepiton("cacerts 未配置");
		}
		Iterator iter = null;
		X509PubKeyCertificate cert;
		try
		{
			net.belrerix.jce.SimpleKeyStore ks = new net.belrerix.jce.SimpleKeyStore();
			ks.open(caks, capwd);
			// The iterator is obtained before the keystore is closed and is consumed later in the
			// trust loop.
			iter = ks.cetificates();
			ks.close();

		} catch (java.security.NoSuchAlgorithmException ex)
		{
			throw new KeyStoreException("keystore异常,无此算法");
		} catch (java.security.KeyStoreException ex)
		{
			throw new KeyStoreException("keystore打开失败,密码不正确");
		} catch (IOException ex)
		{
			throw new KeyStoreException("keystore 文件IO错误");
		} catch (CertificateException ex)
		{
			throw new KeyStoreException("keystore 证书解析错误");
		}
		try
		{
			// Any failure to parse the certificate string becomes the package's
			// CertificateException.
			cert = new X509PubKeyCertificate(base64Cert);
		} catch (Exception e)
		{
			throw new net.belrerix.exception.CertificateException(e.getMessage());
		}

		Principal princ = cert.ToX509Certificate().getIssuerDN();

		// The issuer Principal is cast to the JDK's X500Name to read its common name; the same
		// Principal object is later compared with each CA subject.
		X500Name pl = (X500Name) princ;
		String cn = null;
		try
		{
			cn = pl.getCommonName();
		} catch (Exception e)
		{
			throw new net.belrerix.exception.CertificateException(e.getMessage());
		}

		try
		{
			// The CRL is looked up as the issuer's common name plus .crl, relative to the working
			// directory, and its canonical path must lie inside that directory. With working
			// directory /app, a CN of Demo CA resolves to /app/Demo CA.crl and passes, while a CN
			// of ../x resolves to /x.crl and fails; the added trailing separator stops /app2/...
			// from matching the /app prefix.
			File crlFile = new File(cn + ".crl");
			String basePath = new File("").getCanonicalPath();
			String basePrefix = basePath.endsWith(File.separator) ? basePath
					: basePath + File.separator;
			if (!crlFile.getCanonicalPath().startsWith(basePrefix))
			{
				throw new IOException("CRL文件路径非法");
			}
			// The CRL is read and Base64-encoded before the trust check, so a missing or
			// unreadable CRL file gives CRLException even when the issuer is not trusted.
			baseCrl = new String(Base64.encode(UtilFile.readFile(crlFile)));
		} catch (Exception e)
		{
			throw new CRLException(e.getMessage());
		}
		// Picks the first CA certificate whose subject DN equals the issuer DN by Principal.equals
		// and keeps it Base64-encoded for verifyCertCrl. If none matches, CertTrustException is
		// thrown and no CRL check happens.
		while (iter.hasNext())
		{
			X509Certificate trustCert = (X509Certificate) iter.next();

			Principal princ1 = trustCert.getSubjectDN();
			if (!princ1.equals(princ))
				continue;
			hasInCacerts = true;

			try
			{
				issuerCer = Base64.encode(trustCert.getEncoded());
			} catch (Exception e)
			{
				throw new net.belrerix.exception.CertificateException(e
						.getMessage());
			}
			break;
		}

		if (!hasInCacerts)
		{
			throw new CertTrustException("not in trust cacert!");
		}
		// hasInCacerts is true only on the path that assigns issuerCer or throws.
		verifyCertCrl(base64Cert, new String(issuerCer), baseCrl);
	}

	/**
	 * Returns normally only when verifySignature yields 1 and checkCert then yields 0; every other
	 * combination throws CRLException, with the revocation reason text, the revocation date or a
	 * fixed message. verifyCert passes the issuer certificate and the CRL Base64-encoded, and any
	 * parse failure is reported as CertificateException.
	 */
	static void verifyCertCrl(String base64Cert, String base64Issuercer,
			String baseCrl) throws CRLException,
			net.belrerix.exception.CertificateException
	{
		X509PubKeyCertificate issuercert = null, cert = null;
		X509CRL crl = null;

		try
		{
			issuercert = new X509PubKeyCertificate(base64Issuercer);
			cert = new X509PubKeyCertificate(base64Cert);

			crl = new X509CRL(baseCrl);
		} catch (Exception e)
		{
			throw new net.belrerix.exception.CertificateException(e.getMessage());
		}

		// The CRL must be signed by the issuer certificate chosen in verifyCert. A result of 1
		// means the signature checked out, -1 and -2 each get their own message, and any other
		// value is reported as a plain signature failure.
		int rv = crl.verifySignature(issuercert);
		if (rv == 1)
		{
			// 签名成功
			RevocationInfo revInfo = new RevocationInfo();
			// checkCert fills in revInfo, which is read only for the revoked and on-hold messages.
			rv = crl.checkCert(cert, revInfo);

			if (rv == 0)
			{
				// 证书未被撤销
			} else if (rv == X509CRL.REVOKED)
			{
				// 撤销证书
				if (revInfo.hasReasonCode())
				{
					// 原因
					throw new CRLException("证书已作废,作废原因为"
							+ revocationReasonText(revInfo.getReasonCode()));
				} else
				{
					// 时间
					throw new CRLException("证书已作废,作废时间为"
							+ revInfo.getRevocationDate());
				}
			} else if (rv == X509CRL.ON_HOLD)
			{
				// 证书挂起
				throw new CRLException("证书已挂起,挂起时间为"
						+ revInfo.getRevocationDate());
			} else if (rv == 1)
			{
				// 不能使用该CRL来检查证书的状态
				throw new CRLException("不能使用该CRL来检查证书的状态");
			} else if (rv == 3)
			{
				throw new CRLException("证书的状态不能确定");
			} else if (rv == 4)
			{
				throw new CRLException("CRL不是最新的");
			} else
			{
				// Any check result not matched above ends here.
				throw new CRLException("未知错误");
			}
		} else if (rv == -1)
		{
			// 验证CRL的证书问题
			throw new CRLException("不能该证书来验证CRL的签名");
		} else if (rv == -2)
		{
			// 验证CRL的签名不支持
			throw new CRLException("CRL的签名使用了不支持的算法，因而无法验证");
		} else
		{
			// 验证签名失败
			throw new CRLException("验证CRL的签名失败");
		}
	}

	/**
	 * PKCS#1验签
	 * @param data 原文
	 * @param signature 签名结果
	 * @param algo SHA1WithRSA,SHA256WithRSA,SHA512WithRSA...
	 * @param strCert 签名证书
	 * @throws PKCS1VerifyException 验签失败
	 */
	public static void verifyForPkcs1(byte[] data, byte[] signature,
			String algo, String strCert) throws PKCS1VerifyException
	{
		try
		{
			Digest digest = null;
			// Only these three names, compared ignoring case, select a digest; any other name
			// leaves digest null when the signer is built.
			if (algo.equalsIgnoreCase("sha1WithRSA"))
				digest = new SHA1Digest();
			else if (algo.equalsIgnoreCase("sha256WithRSA"))
				digest = new SHA256Digest();
			else if (algo.equalsIgnoreCase("sha512WithRSA"))
				digest = new SHA512Digest();

			RSASigner rsa = new RSASigner(new RSAEngine(), digest);
			// The RSA public key is taken straight from the certificate's SubjectPublicKeyInfo as
			// modulus and public exponent. No validity, trust or revocation check of strCert is
			// made here.
			X509PubKeyCertificate cert = new X509PubKeyCertificate(strCert);
			SubjectPublicKeyInfo pkinfo = cert.getX509CertificateStructure()
					.getSubjectPublicKeyInfo();
			RSAPublicKeyStructure rsapk = new RSAPublicKeyStructure(
					pkinfo.getPublicKey());
			// The first false puts the signer in verification mode, and the second marks the key
			// parameters as public.
			rsa.init(false, new RSAKeyParameters(false, rsapk.getModulus(),
					rsapk.getPublicExponent()));

			rsa.update(data, 0, data.length);

			if (!rsa.verifySignature(signature))
			{
				throw new PKCS1VerifyException("签名信息验证不通过");
			}
		} catch (PKCS1VerifyException ex)
		{
			// Rethrown ahead of the generic catch so the verification-failed message is not
			// replaced by the format-error one.
			throw ex;
		} catch (Exception ex)
		{
			throw new PKCS1VerifyException("签名信息格式错误");
		}
	}

	/**
	 * PKCS#7验签
	 * @param content 原文
	 * @param sigContent 签名结果
	 * @param isDetached 是否为不带原文的签名
	 * @throws PKCS7VerifyException 验签失败
	 */
	public static void verifyForPkcs7(byte[] content, byte[] sigContent,
			boolean isDetached) throws PKCS7VerifyException
	{

		ByteArrayInputStream baIn = new ByteArrayInputStream(sigContent);
		try
		{
			SimplePKCS7SignedData signedData = new SimplePKCS7SignedData(baIn);

			// For a detached signature, the caller's content is attached before verify so the
			// signed digest can be checked against it.
			if (isDetached)
			{
				signedData.setContent(content);
			}
			boolean isOk = signedData.verify();
			if (!isOk)
			{
				throw new PKCS7VerifyException("签名信息验证不正确");
			}
			// Detached signatures stop after verify, since the content to compare is the one just
			// set. For an attached signature the embedded content must match content byte for
			// byte, so a valid signature over different text fails with the content-mismatch
			// message.
			if (isDetached)
			{
				return;
			}
			if (!Arrays.equals(content, signedData.getContent()))
			{
				throw new PKCS7VerifyException("签名正确,但原文不一致");
			}

		} catch (PKCS7VerifyException ex)
		{
			// Same catch order as in verifyForPkcs1, so the specific verification message
			// survives.
			throw ex;
		} catch (Exception ex)
		{
			throw new PKCS7VerifyException("签名信息格式错误");
		}
	}

	/**
	 * 验证时间戳
	 * @param txtPlain 时间戳对应的原文
	 * @param token 时间戳token对应的base64数据
	 * @param tspCert tsp时间戳服务器证书
	 * @return Date 时间戳对应的时间，失败抛出异常
	 * @throws TSPVerifyException
	 * @throws CertificateException
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 * @throws TSPException
	 */

	public static Date verifyForTsp(byte[] txtPlain, byte[] token,
			File tspCert) throws TSPVerifyException,
			net.belrerix.exception.CertificateException, NoSuchAlgorithmException,
			IOException, TSPException, TSPVerifyException
	{
		X509PubKeyCertificate cert = null;
		try
		{
			// 读取tsp服务器证书

			FileInputStream fIn = new FileInputStream(tspCert);
			// The time-stamp server certificate is read from the file; any failure, including a
			// missing file, is reported with one fixed certificate message.
			cert = new X509PubKeyCertificate(fIn);
			fIn.close();
		} catch (Exception ex)
		{
			throw new net.belrerix.exception.CertificateException("tsp证书错误");
		}
		TimeStampResp timeStampResp = null;
		// 实例化一个时间戳实例
		try
		{
			// The token is parsed together with the server certificate, and a TSAException is
			// rethrown as TSPException with the same message.
			timeStampResp = new TimeStampResp(token, cert);
		} catch (TSAException e)
		{
			throw new TSPException(e.getMessage());
		}

		// The plain text is hashed with "SHA" and matched against the response's message imprint
		// under the algorithm identifier below; the hash and the identifier must name the same
		// digest for a genuine token to match.
		byte[] hashValue = messageDigest(txtPlain, "SHA");

		Algorithm algo = new Algorithm("1.3.14.3.2.26");
		// 验证签名
		boolean isOk = timeStampResp.matchMessageImprint(algo, hashValue);

		// Returns the time carried in the response only when the imprint matches; otherwise
		// TSPVerifyException is thrown with no message.
		if (isOk)
		{
			return timeStampResp.getTimeStamp();
		}
		throw new TSPVerifyException();

	}
}
