/*
 * Gets a time from timestamp authority (TSA) servers by signing a fixed payload with the
 * configured keystore's certificate and a timestamp request, then checking the returned PKCS#7
 * data and reading the signer's timestamp. getServerTime() walks the configured URL list, and
 * getServerTime(String) picks the MS or PKIX path from the URL text. Each public sign method
 * builds a URL, calls its package-level byte[] counterpart to get signed bytes, and parses them
 * back. The keystore file, password and alias are read from Property on every call, so nothing is
 * kept between calls.
 */
package net.belrerix.secuInter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.sql.Timestamp;
import java.util.Date;

import net.belrerix.exception.KeyStoreException;
import net.belrerix.exception.NoSuchAlgorithmException;
import net.belrerix.exception.PropertiesExcepiton;
import net.belrerix.exception.TSPSignException;
import net.belrerix.exception.TSPSignVerifyException;
import net.belrerix.jce.PrivateKeyNotFoundException;
import net.belrerix.jce.SimpleKeyStore;
import net.belrerix.jce.SimplePKCS7SignedData;
import net.belrerix.jce.SimplePKCS7SignerInfo;
import net.belrerix.jce.TSATimeStampException;
import net.belrerix.resources.Property;

public class TimeStamp {

	public TimeStamp() {

	}

	/**
	 * 由TSA地址返回时间戳//地址中含 "ms"(不在开头) 的按 MS TSA 处理//其余按 PKIX 处理
	 * 
	 * @param strUrl
	 *            the URL of the server request timestamp
	 * @return Date
	 * @throws PropertiesExcepiton
	 *             ,TSPSignVerifyException,NoSuchAlgorithmException
	 *             ,KeyStoreException,TSPSignException
	 */
	public static Date getServerTime(String strUrl) throws PropertiesExcepiton,
			TSPSignVerifyException, NoSuchAlgorithmException,
			KeyStoreException, TSPSignException {
		// A null or empty URL counts as a configuration error, not a server failure. So the
		// caller's loop does not skip past it.
		if (strUrl != null && strUrl.length() > 0) {
			// The index must be greater than zero. A URL with "ms" at position 10 goes the MS way,
			// but a string that starts with "ms" (index 0) goes the PKIX way.
			if (strUrl.indexOf("ms") > 0) {
				return signWithMSTSATimeStamp(strUrl);
			} else {
				return signWithPKIXTSATimeStamp(strUrl);
			}
		} else {
			throw new PropertiesExcepiton("tsaUrls配置错误,时间戳地址为空");
		}
	}

	/**
	 * 从配置文件读取取时间戳的TSA地址，按顺序逐个尝试，取不到则换下一个(间隔必须以";"隔开)
	 * 
	 * @return Date
	 * @throws KeyStoreException
	 * @throws NoSuchAlgorithmException
	 * @throws TSPSignVerifyException
	 * @throws PropertiesExcepiton
	 */
	public static Date getServerTime() throws PropertiesExcepiton,
			TSPSignVerifyException, NoSuchAlgorithmException, KeyStoreException {
		String strArrTsaUrls = net.belrerix.resources.Property.getTSAUrls();
		if (strArrTsaUrls.length() <= 0) {
			throw new PropertiesExcepiton("配置文件错误,tsaUrls未配置");
		}

		// Blank entries in the middle survive the split. For example, "a;;b" yields "a", "" and
		// "b", and the empty entry makes getServerTime(String) throw PropertiesExcepiton. That
		// ends the loop.
		String[] strArrTsaUrl = strArrTsaUrls.split(";");
		StringBuffer token = new StringBuffer("");
		// Only the two TSP exceptions move on to the next URL. Property, algorithm and keystore
		// errors leave the loop at once, since they would fail for every server the same way.
		for (int i = 0; i < strArrTsaUrl.length; i++) {
			try {
				return getServerTime(strArrTsaUrl[i]);
			} catch (TSPSignException tse) {
				token.append(strArrTsaUrl[i] + "取不到时间戳\n");
				System.out.println(strArrTsaUrl[i] + "取不到时间戳\n");
			} catch (TSPSignVerifyException tsev) {
				token.append(strArrTsaUrl[i] + "取不到时间戳\n");
				System.out.println(strArrTsaUrl[i] + "取不到时间戳\n");
			}
		}// end for
		// This is reached only when every URL failed with a TSP exception. The message lists each
		// failed URL on its own line.
		throw new TSPSignVerifyException(token.toString());

	}

	/**
	 * Calls the list-based lookup eight times and prints each result with its elapsed
	 * milliseconds.
	 */
	public static void main(String args[]) throws Exception {
		for (int i = 0; i < 8; i++) {
			long begin = System.currentTimeMillis();
			System.out.println("时间戳为：" + TimeStamp.getServerTime());
			System.out.println("时间戳为 waster time="
					+ (System.currentTimeMillis() - begin));
		}
	}

	/**
	 * 微软的服务器
	 * 
	 * @param tsaurl
	 * @param data
	 * @param signMode
	 * @return
	 * @throws PropertiesExcepiton
	 * @throws NoSuchAlgorithmException
	 * @throws KeyStoreException
	 * @throws TSPSignException
	 */
	static byte[] signWithMSTSATimeStamp(URL tsaurl, byte[] data, int signMode)
			throws PropertiesExcepiton, NoSuchAlgorithmException,
			KeyStoreException, TSPSignException {

		String strSignMode = "1.3.14.3.2.26";
		try {
			// signMode 1 selects the first digest OID and 2 the second. Any other value, including
			// 0 or negative numbers, falls to the third.
			if (signMode == 1) {
				strSignMode = "1.3.14.3.2.26";
			} else if (signMode == 2) {
				strSignMode = "1.2.840.113549.2.5";
			} else {
				strSignMode = "1.2.840.113549.2.2";
			}
			String serverks = net.belrerix.resources.Property.getKeyStoreFile();
			String serverpwd = net.belrerix.resources.Property.getKeyPassword();
			String serverCertAlias = net.belrerix.resources.Property
					.getServerCertAlias();
			if (serverCertAlias.length() <= 0) {
				throw new PropertiesExcepiton();
			}
			// The keystore must be opened before the certificate and chain lookups. The same open
			// keystore and password are handed to the signer so it can reach the private key.
			SimpleKeyStore keystore = new SimpleKeyStore();
			keystore.open(serverks, serverpwd);
			X509Certificate cert = (X509Certificate) keystore
					.getCertificate(serverCertAlias);
			Certificate[] chain = keystore
					.getCertificateChain(serverCertAlias);
			SimplePKCS7SignerInfo signerInfo = new SimplePKCS7SignerInfo();
			signerInfo.setCertificate(cert);
			signerInfo.setDigestAlgorithm(strSignMode);
			SimplePKCS7SignedData signedData = new SimplePKCS7SignedData();
			signedData.addCertficates(chain);
			signedData.setContent(data);

			// The signed data object builds the signature and requests the timestamp from the MS
			// TSA in one call. The returned bytes are the encoded PKCS#7 structure.
			byte[] signedBytes = signedData.signWithMSTSATimeStamp(tsaurl,
					signerInfo, keystore, serverpwd);
			// The keystore is closed only on the success path.
			keystore.close();
			return signedBytes;

		} catch (java.security.NoSuchAlgorithmException ex) {
			throw new NoSuchAlgorithmException("非法摘要算法");
		} catch (java.security.KeyStoreException ex) {
			throw new KeyStoreException("非法摘要算法");
		} catch (IOException ex) {
			throw new KeyStoreException("keystore 文件IO错误");
		} catch (CertificateException ex) {
			throw new KeyStoreException("keystore 证书解析错误");
		} catch (TSATimeStampException ex) {
			throw new TSPSignException("keystore 证书解析错误");
		} catch (PrivateKeyNotFoundException ex) {
			throw new KeyStoreException("keystore 私钥未找到");
		}

	}/* end of MSTSATimeStamp */

	public static Date signWithMSTSATimeStamp(String strUrl)
			throws PropertiesExcepiton, TSPSignVerifyException,
			NoSuchAlgorithmException, KeyStoreException, TSPSignException {

		// The payload is a fixed word encoded with the platform default charset. Only the
		// timestamp in the reply matters.
		byte content[] = "timestamp".getBytes();
		URL url = null;
		try {
			url = new URL(strUrl);
		} catch (Exception e) {
			throw new PropertiesExcepiton("tsaUrls配置错误");
		}
		byte[] data = signWithMSTSATimeStamp(url, content, 1);
		ByteArrayInputStream baIn = new ByteArrayInputStream(data);
		// The signed bytes are parsed back into a PKCS#7 object, so the signature and the TSA data
		// can be checked the same way as any received message.
		SimplePKCS7SignedData pkcs7SignData = new SimplePKCS7SignedData(baIn);
		// Every exception in this block, including the verification failure thrown just below, is
		// rewrapped as TSPSignVerifyException with the original message. That lets getServerTime()
		// try the next URL.
		try {
			boolean isPass = pkcs7SignData.verify();
			if (!isPass) {
				throw new TSPSignVerifyException(strUrl + " 时间戳签名验证不正确");
			}
			SimplePKCS7SignerInfo[] signerInfos = pkcs7SignData
					.getSimplePKCS7SignerInfos();
			Certificate ceStamp = signerInfos[0].getCertificate();
			ceStamp = null;
			java.security.cert.Certificate[] certschn = pkcs7SignData
					.getSignCertificates();
			certschn = null;
			// Only the first signer is read, since each request is built with exactly one signer.
			// java.sql.Timestamp is a Date subclass, so it fits the return type.
			return new java.sql.Timestamp(signerInfos[0].getTSATimeStamp()
					.getTime());

		} catch (Exception e) {
			throw new TSPSignVerifyException(e.getMessage());
		}
	}

	/**************************************
	 * PKIX 的服务器
	 * 
	 * @throws TSPSignException
	 * @throws KeyStoreException
	 * @throws NoSuchAlgorithmException
	 * @throws PropertiesExcepiton
	 ***********************************************/
	static byte[] signWithPKIXTSATimeStamp(URL tsaurl, byte[] data, int signMode)
			throws PropertiesExcepiton, NoSuchAlgorithmException,
			KeyStoreException, TSPSignException {
		String strSignMode = "1.3.14.3.2.26";
		try {
			if (signMode == 1) {
				strSignMode = "1.3.14.3.2.26";
			} else if (signMode == 2) {
				strSignMode = "1.2.840.113549.2.5";
			} else {
				strSignMode = "1.2.840.113549.2.2";
			}
			String serverks = net.belrerix.resources.Property.getKeyStoreFile();
			String serverpwd = net.belrerix.resources.Property.getKeyPassword();
			String serverCertAlias = net.belrerix.resources.Property
					.getServerCertAlias();
			// Unlike the MS path, this path also rejects an empty keystore file setting before
			// opening anything.
			if (serverks.length() <= 0) {
				throw new PropertiesExcepiton("serverks 未配置");
			}
			if (serverCertAlias.length() <= 0) {
				throw new PropertiesExcepiton("servercertalias 未配置");
			}
			SimpleKeyStore keystore = new SimpleKeyStore();
			keystore.open(serverks, serverpwd);
			X509Certificate cert = (X509Certificate) keystore
					.getCertificate(serverCertAlias);
			Certificate[] chain = keystore
					.getCertificateChain(serverCertAlias);
			SimplePKCS7SignerInfo signerInfo = new SimplePKCS7SignerInfo();
			signerInfo.setCertificate(cert);
			signerInfo.setDigestAlgorithm(strSignMode);
			SimplePKCS7SignedData signedData = new SimplePKCS7SignedData();
			signedData.addCertficates(chain);
			signedData.setContent(data);

			// Same flow as the MS path, but the timestamp is requested with the PKIX protocol. The
			// second argument is passed as null.
			byte[] signedBytes = signedData.signWithPKIXTSATimeStamp(tsaurl,
					null, signerInfo, keystore, serverpwd);
			keystore.close();
			return signedBytes;
		} catch (java.security.NoSuchAlgorithmException ex) {
			throw new NoSuchAlgorithmException("非法摘要算法");
		} catch (java.security.KeyStoreException ex) {
			throw new KeyStoreException("非法摘要算法");
		} catch (IOException ex) {
			throw new KeyStoreException("keystore 文件IO错误");
		} catch (CertificateException ex) {
			throw new KeyStoreException("keystore 证书解析错误");
		} catch (TSATimeStampException ex) {
			throw new TSPSignException("keystore 证书解析错误");
		} catch (PrivateKeyNotFoundException ex) {
			throw new KeyStoreException("keystore 私钥未找到");
		}
	}/* end of PKIXTSATimeStamp */

	public static Date signWithPKIXTSATimeStamp(String strUrl)
			throws PropertiesExcepiton, TSPSignVerifyException,
			NoSuchAlgorithmException, KeyStoreException, TSPSignException {
		URL url = null;
		try {
			url = new URL(strUrl);
		} catch (Exception e) {
			throw new PropertiesExcepiton("tsaUrls配置错误");
		}
		byte content[] = "timestamp".getBytes();
		// Mode 1 fixes the digest to the first OID in the mode switch.
		byte[] data = signWithPKIXTSATimeStamp(url, content, 1);
		ByteArrayInputStream baIn = new ByteArrayInputStream(data);
		SimplePKCS7SignedData pkcs7SignData = new SimplePKCS7SignedData(baIn);
		try {
			boolean isPass = pkcs7SignData.verify();
			if (!isPass) {
				throw new TSPSignVerifyException(strUrl + " 时间戳签名验证不正确");
			}
			SimplePKCS7SignerInfo[] signerInfos = pkcs7SignData
					.getSimplePKCS7SignerInfos();
			// The time comes from the first signer's TSA timestamp, after the whole structure has
			// passed verification.
			return new java.sql.Timestamp(signerInfos[0].getTSATimeStamp()
					.getTime());

		} catch (Exception e) {
			throw new TSPSignVerifyException(e.getMessage());
		}

	}
}
