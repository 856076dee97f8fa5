/*
 * Loads a JKS keystore file into memory and answers lookups of certificates, chains and private
 * keys by alias. open must come before any lookup; close drops the loaded store, so lookups after
 * it need another open.
 */
package net.belrerix.jce;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * A JKS keystore file, opened with its password.
 */
public class SimpleKeyStore {
	/**
	 * Package-visible so the signing code can find the alias of an entry from its certificate;
	 * null before open and after close.
	 */
	KeyStore keyStore;

	public void open(String file, String password)
			throws NoSuchAlgorithmException, KeyStoreException, IOException,
			CertificateException {
		KeyStore ks = KeyStore.getInstance("JKS");
		FileInputStream in = new FileInputStream(file);
		try {
			ks.load(in, password.toCharArray());
		} finally {
			// The file is closed whether loading succeeds or fails, for example on a wrong
			// password.
			in.close();
		}
		// Assigned only after loading succeeds, so a failed open leaves any store loaded earlier
		// in place.
		keyStore = ks;
	}

	public Certificate getCertificate(String alias) throws KeyStoreException {
		return keyStore.getCertificate(alias);
	}

	public Certificate[] getCertificateChain(String alias) throws KeyStoreException {
		return keyStore.getCertificateChain(alias);
	}

	/**
	 * A key that the password does not recover fails as a KeyStoreException.
	 */
	public Key getPrivateKey(String alias, String password)
			throws NoSuchAlgorithmException, KeyStoreException {
		try {
			return keyStore.getKey(alias, password.toCharArray());
		} catch (UnrecoverableKeyException e) {
			throw new KeyStoreException(e.getMessage(), e);
		}
	}

	/**
	 * The store's X.509 certificates, read at once, so the iterator outlives close().
	 */
	public Iterator cetificates() throws KeyStoreException {
		List certs = new ArrayList();
		// Each alias is read once; entries without an X.509 certificate are skipped.
		for (Enumeration aliases = keyStore.aliases(); aliases.hasMoreElements();) {
			Certificate cert = keyStore.getCertificate((String) aliases.nextElement());
			if (cert instanceof X509Certificate)
				certs.add(cert);
		}
		return certs.iterator();
	}

	public void close() {
		keyStore = null;
	}
}
