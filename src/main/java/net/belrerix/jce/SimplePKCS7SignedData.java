/*
 * Builds a SignedData from the set content and certificates and a keystore's key, or works on the
 * DER bytes read from a stream. Each signing method first calls signed, which finds the private
 * key through the signer's certificate and produces a one-signer SignedData; the time-stamping
 * variants then post that signer's signature to a TSA over HTTP and pass the answer to attach,
 * which stores it as the signer's unsigned attribute and re-encodes the result. The reading
 * methods reparse the stored bytes through parsed on every call, supplying the set content when
 * there is one.
 */
package net.belrerix.jce;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.util.CollectionStore;
import org.bouncycastle.util.Selector;
import org.bouncycastle.util.Store;
import org.bouncycastle.util.encoders.Base64;

/**
 * A PKCS#7 SignedData: built from certificates and content and signed with a keystore's key,
 * optionally time-stamped by a TSA, or read from its DER encoding and verified.
 */
public class SimplePKCS7SignedData {
	/**
	 * One provider instance, passed directly to every builder here, so signing, digesting and
	 * verifying all use it without looking it up by name.
	 */
	private static final BouncyCastleProvider PROVIDER = new BouncyCastleProvider();
	/**
	 * The OID sent as the first element of the time-stamp request sequence in
	 * signWithMSTSATimeStamp.
	 */
	private static final String MS_TIMESTAMP_REQUEST = "1.3.6.1.4.1.311.3.2.1";

	/**
	 * Certificates embedded when signing, in the order added; verify looks a signer's certificate
	 * up only among embedded certificates, so a signature made without adding the signer's own
	 * certificate here does not verify.
	 */
	private final List certificates = new ArrayList();
	/**
	 * Content to sign; for a read detached SignedData, the content its signature covers.
	 */
	private byte[] content;
	/**
	 * When true, the generated SignedData leaves the content out.
	 */
	private boolean detached;
	/**
	 * DER bytes from the stream constructor; null for an object built with the no-argument
	 * constructor.
	 */
	private byte[] encoded;

	public SimplePKCS7SignedData() {
	}

	/**
	 * Reads the DER encoding; bad input fails when the data is verified or read.
	 */
	public SimplePKCS7SignedData(InputStream in) {
		try {
			encoded = in.readAllBytes();
		} catch (IOException e) {
			encoded = new byte[0];
		}
	}

	public void addCertficates(Certificate[] certs) {
		// A null array, as a keystore returns for an alias without a chain, adds nothing.
		if (certs != null)
			certificates.addAll(Arrays.asList(certs));
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public void setDetached(boolean detached) {
		this.detached = detached;
	}

	/**
	 * The content that was set, or else the attached content.
	 */
	public byte[] getContent() throws CMSException {
		CMSSignedData data = parsed();
		if (data != null && data.getSignedContent() != null)
			return (byte[]) data.getSignedContent().getContent();
		// Null when nothing was read and no content was set.
		return content;
	}

	public byte[] sign(SimplePKCS7SignerInfo signerInfo, SimpleKeyStore keystore,
			String password) throws NoSuchAlgorithmException, KeyStoreException,
			PrivateKeyNotFoundException, CertificateException, IOException {
		// Signs with a single signer and returns the whole SignedData as DER.
		return signed(signerInfo, keystore, password).getEncoded(ASN1Encoding.DER);
	}

	/**
	 * Signs, then has the TSA time-stamp the signature by the Authenticode protocol and attaches
	 * its SignerInfo as a countersignature.
	 */
	public byte[] signWithMSTSATimeStamp(URL url, SimplePKCS7SignerInfo signerInfo,
			SimpleKeyStore keystore, String password) throws NoSuchAlgorithmException,
			KeyStoreException, PrivateKeyNotFoundException, CertificateException,
			IOException, TSATimeStampException {
		CMSSignedData data = signed(signerInfo, keystore, password);
		// signed adds exactly one signer, so the first is the only one.
		SignerInformation signer = data.getSignerInfos().getSigners().iterator().next();
		// The request is a sequence of the OID and a data ContentInfo that wraps the raw
		// signature; it is DER-encoded and then sent as base64 text.
		byte[] request = new DERSequence(new ASN1Encodable[] {
				new ASN1ObjectIdentifier(MS_TIMESTAMP_REQUEST),
				new ContentInfo(CMSObjectIdentifiers.data,
						new DEROctetString(signer.getSignature())) })
				.getEncoded(ASN1Encoding.DER);
		byte[] answer = post(url, "application/octet-stream", Base64.encode(request));
		CMSSignedData stamp;
		try {
			// The answer is expected as base64 of a SignedData; any decoding or parsing failure
			// becomes a TSATimeStampException.
			stamp = new CMSSignedData(Base64.decode(answer));
		} catch (Exception e) {
			throw new TSATimeStampException("unreadable answer: " + e.getMessage());
		}
		// Accepted only if the answer carries content equal to the signature sent and exactly one
		// signer; that signer's SignerInfo is what gets attached.
		if (stamp.getSignedContent() == null
				|| !Arrays.equals(signer.getSignature(), (byte[]) stamp
						.getSignedContent().getContent())
				|| stamp.getSignerInfos().size() != 1)
			throw new TSATimeStampException("the answer does not stamp the signature");
		SignerInformation stamper = stamp.getSignerInfos().getSigners().iterator().next();
		// The TSA's certificates are merged into the result because verifyTimeStamp checks a
		// countersignature against the outer SignedData's certificates.
		return attach(data, signer, new Attribute(CMSAttributes.counterSignature,
				new DERSet(stamper.toASN1Structure())), stamp.getCertificates());
	}

	/**
	 * Signs, then has the TSA time-stamp the signature by RFC 3161 and attaches its token.
	 */
	public byte[] signWithPKIXTSATimeStamp(URL url, String policyOid,
			SimplePKCS7SignerInfo signerInfo, SimpleKeyStore keystore, String password)
			throws NoSuchAlgorithmException, KeyStoreException,
			PrivateKeyNotFoundException, CertificateException, IOException,
			TSATimeStampException {
		CMSSignedData data = signed(signerInfo, keystore, password);
		SignerInformation signer = data.getSignerInfos().getSigners().iterator().next();
		// The signature is hashed with the signer's own digest algorithm, and the same OID names
		// the imprint algorithm in the request.
		ASN1ObjectIdentifier digestOid = new ASN1ObjectIdentifier(signer.getDigestAlgOID());
		TimeStampRequestGenerator generator = new TimeStampRequestGenerator();
		// Asks the TSA to put its certificate in the token; verifyTimeStamp looks for the TSA
		// certificate only inside the token.
		generator.setCertReq(true);
		if (policyOid != null)
			generator.setReqPolicy(new ASN1ObjectIdentifier(policyOid));
		TimeStampRequest request = generator.generate(digestOid,
				digest(digestOid, signer.getSignature()),
				new BigInteger(64, new SecureRandom()));
		TimeStampToken token;
		try {
			TimeStampResponse response = new TimeStampResponse(post(url,
					"application/timestamp-query", request.getEncoded()));
			response.validate(request);
			token = response.getTimeStampToken();
			// A refusal passes validate and simply carries no token, so the missing token is
			// checked here and reported with the TSA's status text.
			if (token == null)
				throw new TSATimeStampException("refused: " + response.getStatusString());
		} catch (TSPException e) {
			throw new TSATimeStampException(e.getMessage());
		}
		// The whole token, itself a SignedData, becomes the signature-time-stamp attribute; its
		// certificates stay inside it, so none are merged.
		return attach(data, signer, new Attribute(
				PKCSObjectIdentifiers.id_aa_signatureTimeStampToken, new DERSet(token
						.toCMSSignedData().toASN1Structure())), null);
	}

	/**
	 * Checks every signer's signature with its certificate from this SignedData, and the time
	 * stamp attached to a signer: the TSA's signature, and that it stamps the signer's signature.
	 */
	public boolean verify() throws CMSException, OperatorCreationException,
			CertificateException, TSPException, IOException {
		CMSSignedData data = parsed();
		Collection signers = data.getSignerInfos().getSigners();
		Store certs = data.getCertificates();
		// Stops at the first signer whose signature or time stamp fails.
		for (Iterator it = signers.iterator(); it.hasNext();) {
			SignerInformation signer = (SignerInformation) it.next();
			if (!verify(signer, certs) || !verifyTimeStamp(signer, certs))
				return false;
		}
		// A SignedData without signers does not verify.
		return !signers.isEmpty();
	}

	public SimplePKCS7SignerInfo[] getSimplePKCS7SignerInfos() throws CMSException,
			CertificateException {
		CMSSignedData data = parsed();
		List infos = new ArrayList();
		for (Iterator it = data.getSignerInfos().getSigners().iterator(); it.hasNext();) {
			// Each result carries its parsed SignerInformation, which getTSATimeStamp reads; the
			// certificate stays null when no embedded certificate matches the signer's ID.
			SimplePKCS7SignerInfo info = new SimplePKCS7SignerInfo();
			info.signer = (SignerInformation) it.next();
			X509CertificateHolder cert = certificate(data.getCertificates(), info.signer.getSID());
			if (cert != null)
				info.setCertificate(new JcaX509CertificateConverter().getCertificate(cert));
			infos.add(info);
		}
		return (SimplePKCS7SignerInfo[]) infos.toArray(new SimplePKCS7SignerInfo[0]);
	}

	/**
	 * The certificates the SignedData carries; none for one that was neither read nor signed.
	 */
	public Certificate[] getSignCertificates() throws CMSException, CertificateException {
		CMSSignedData data = parsed();
		if (data == null)
			return new Certificate[0];
		// A null selector matches every certificate in the store.
		Collection holders = data.getCertificates().getMatches(null);
		Certificate[] certs = new Certificate[holders.size()];
		int i = 0;
		for (Iterator it = holders.iterator(); it.hasNext();)
			certs[i++] = new JcaX509CertificateConverter()
					.getCertificate((X509CertificateHolder) it.next());
		return certs;
	}

	private CMSSignedData parsed() throws CMSException {
		// Null when the object was not built from a stream.
		if (encoded == null)
			return null;
		// When content is set, it is supplied as the signed content, which a detached SignedData
		// needs before its signatures can be checked.
		return content == null ? new CMSSignedData(encoded) : new CMSSignedData(
				new CMSProcessableByteArray(content), encoded);
	}

	private CMSSignedData signed(SimplePKCS7SignerInfo signerInfo, SimpleKeyStore keystore,
			String password) throws NoSuchAlgorithmException, KeyStoreException,
			PrivateKeyNotFoundException, CertificateException, IOException {
		// The key is found by certificate: first the alias of the keystore entry holding that
		// certificate, then the key under that alias with the given password.
		X509Certificate cert = signerInfo.getCertificate();
		if (cert == null)
			throw new PrivateKeyNotFoundException("no signer certificate");
		String alias = keystore.keyStore.getCertificateAlias(cert);
		Key key = alias == null ? null : keystore.getPrivateKey(alias, password);
		// A certificate missing from the keystore, or an alias holding only a certificate, ends
		// here; a wrong password surfaces from getPrivateKey as a KeyStoreException instead.
		if (!(key instanceof PrivateKey))
			throw new PrivateKeyNotFoundException(String.valueOf(cert.getSubjectX500Principal()));
		// The digest OID is mapped to its name, any dash is removed, and "with" plus the key's
		// algorithm is appended, giving names such as SHA256withRSA; the builder rejects a name it
		// does not know with IllegalArgumentException.
		String digestName = new DefaultAlgorithmNameFinder().getAlgorithmName(
				new ASN1ObjectIdentifier(signerInfo.getDigestAlgorithm()));
		try {
			CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
			generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
					new JcaDigestCalculatorProviderBuilder().setProvider(PROVIDER).build())
					.build(new JcaContentSignerBuilder(digestName.replace("-", "") + "with"
							+ key.getAlgorithm()).setProvider(PROVIDER).build(
							(PrivateKey) key), cert));
			// Only certificates added to this object are embedded, and the content is encapsulated
			// unless setDetached(true) was called.
			generator.addCertificates(new JcaCertStore(certificates));
			return generator.generate(new CMSProcessableByteArray(content), !detached);
		} catch (OperatorCreationException e) {
			throw new NoSuchAlgorithmException(e.getMessage());
		} catch (IllegalArgumentException e) {
			throw new NoSuchAlgorithmException(e.getMessage());
		} catch (CMSException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	private static boolean verify(SignerInformation signer, Store certs)
			throws OperatorCreationException, CMSException, CertificateException {
		// The first embedded certificate matching the signer's ID is used; if none matches, the
		// signer fails.
		X509CertificateHolder cert = certificate(certs, signer.getSID());
		try {
			return cert != null
					&& signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(
							PROVIDER).build(cert));
		} catch (CMSSignerDigestMismatchException e) {
			return false;
		}
	}

	private static boolean verifyTimeStamp(SignerInformation signer, Store certs)
			throws CMSException, OperatorCreationException, CertificateException,
			TSPException, IOException {
		// An RFC 3161 token takes precedence; a countersignature is checked only when no token is
		// attached.
		Attribute token = SimplePKCS7SignerInfo.unsignedAttribute(signer,
				PKCSObjectIdentifiers.id_aa_signatureTimeStampToken);
		if (token != null) {
			TimeStampToken stamp = new TimeStampToken(ContentInfo.getInstance(token
					.getAttrValues().getObjectAt(0)));
			// The TSA certificate must come from inside the token; validate throws a TSPException,
			// not false, when the TSA's signature fails.
			X509CertificateHolder tsa = certificate(stamp.getCertificates(), stamp.getSID());
			if (tsa == null)
				return false;
			stamp.validate(new JcaSimpleSignerInfoVerifierBuilder().setProvider(PROVIDER)
					.build(tsa));
			// Rehashing this signer's signature with the token's imprint algorithm ties the token
			// to this signature.
			return Arrays.equals(stamp.getTimeStampInfo().getMessageImprintDigest(),
					digest(stamp.getTimeStampInfo().getMessageImprintAlgOID(),
							signer.getSignature()));
		}
		Attribute counter = SimplePKCS7SignerInfo.unsignedAttribute(signer,
				CMSAttributes.counterSignature);
		// A signer with no time stamp at all passes.
		if (counter == null)
			return true;
		// The countersignature is the SignerInfo of the TSA's SignedData over this signature:
		// rebuild that SignedData and verify it.
		SignerInfo stamper = SignerInfo.getInstance(counter.getAttrValues().getObjectAt(0));
		// The data content is the signer's signature bytes, as sent in signWithMSTSATimeStamp; no
		// certificates are placed inside, so verification searches the outer certificates.
		SignedData stamped = new SignedData(new DERSet(stamper.getDigestAlgorithm()),
				new ContentInfo(CMSObjectIdentifiers.data, new DEROctetString(signer
						.getSignature())), null, null, new DERSet(stamper));
		CMSSignedData stamp = new CMSSignedData(new ContentInfo(
				CMSObjectIdentifiers.signedData, stamped));
		// Only the countersignature's signature is checked, against a certificate that attach
		// merged into the outer SignedData.
		return verify((SignerInformation) stamp.getSignerInfos().getSigners().iterator()
				.next(), certs);
	}

	private static X509CertificateHolder certificate(Store certs, Selector sid) {
		// Only the first match is used; an empty match set gives null.
		Collection matches = certs.getMatches(sid);
		return matches.isEmpty() ? null : (X509CertificateHolder) matches.iterator().next();
	}

	/**
	 * Hashes data with the algorithm named by oid through the shared provider; an OID it can't
	 * handle becomes an IOException.
	 */
	private static byte[] digest(ASN1ObjectIdentifier oid, byte[] data) throws IOException {
		try {
			DigestCalculator calculator = new JcaDigestCalculatorProviderBuilder()
					.setProvider(PROVIDER).build().get(new AlgorithmIdentifier(oid));
			OutputStream out = calculator.getOutputStream();
			out.write(data);
			out.close();
			return calculator.getDigest();
		} catch (OperatorCreationException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	private static byte[] attach(CMSSignedData data, SignerInformation signer,
			Attribute stamp, Store stampCerts) throws IOException {
		// The signer's unsigned attributes are replaced by the one time-stamp attribute, then the
		// signer is swapped into the SignedData.
		SignerInformation stamped = SignerInformation.replaceUnsignedAttributes(signer,
				new AttributeTable(stamp));
		data = CMSSignedData.replaceSigners(data, new SignerInformationStore(stamped));
		if (stampCerts != null) {
			// Existing certificates come first, with the TSA's appended after them.
			List certs = new ArrayList(data.getCertificates().getMatches(null));
			certs.addAll(stampCerts.getMatches(null));
			try {
				data = CMSSignedData.replaceCertificatesAndCRLs(data, new CollectionStore(
						certs), null, null);
			} catch (CMSException e) {
				throw new IOException(e.getMessage(), e);
			}
		}
		return data.getEncoded(ASN1Encoding.DER);
	}

	private static byte[] post(URL url, String contentType, byte[] body)
			throws TSATimeStampException {
		try {
			// Posts body with the given content type and returns the whole response body; a
			// non-200 status or any I/O error becomes a TSATimeStampException naming the URL.
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", contentType);
			OutputStream out = con.getOutputStream();
			out.write(body);
			out.close();
			// Checking the status first gives a message with the HTTP code rather than the I/O
			// error getInputStream raises for error statuses.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new TSATimeStampException(url + " answered HTTP "
						+ con.getResponseCode());
			InputStream in = con.getInputStream();
			byte[] answer = in.readAllBytes();
			in.close();
			return answer;
		} catch (IOException e) {
			throw new TSATimeStampException(url + ": " + e);
		}
	}
}
