/*
 * Checks that Property's getters read cert.properties from the folder given to setFilePath. They
 * keep serving the values they read after PropertyFile rewrites the file, and only pick up the
 * change once setFilePath is called again. A folder without the file makes them throw
 * PropertiesExcepiton.
 */
package net.belrerix.resources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;

import net.belrerix.exception.PropertiesExcepiton;

import org.junit.jupiter.api.Test;

class PropertyTest {
	@Test
	void gettersCacheUntilANewPathAndTheFileIsRewritten() throws Exception {
		File dir = new File("props");
		dir.mkdirs();
		Files.writeString(new File(dir, "cert.properties").toPath(), "keystorefile=a.jks\n"
				+ "keypassword=pw\nservercertalias=srv\ncacerts=ca\ncacertspwd=capw\n"
				+ "tspcert=t.cer\ntsaUrls=u1;u2\n");
		try {
			Property.setFilePath("props/");
			assertEquals("a.jks", Property.getKeyStoreFile());
			assertEquals("pw", Property.getKeyPassword());
			assertEquals("srv", Property.getServerCertAlias());
			assertEquals("ca", Property.getCaCerts());
			assertEquals("capw", Property.getCaCertsPwd());
			assertEquals("t.cer", Property.getTspCert());
			assertEquals("u1;u2", Property.getTSAUrls());

			PropertyFile file = new PropertyFile("props/");
			file.setProperty("keystorefile", "b.jks");
			assertEquals("b.jks", file.getProperty("keystorefile"));
			// The getter still gives the old value although the file now holds b.jks, so Property
			// keeps what it read until setFilePath is called.
			assertEquals("a.jks", Property.getKeyStoreFile());
			Property.setFilePath("props/");
			assertEquals("b.jks", Property.getKeyStoreFile());

			Property.setFilePath("missing/");
			assertThrows(PropertiesExcepiton.class, () -> Property.getKeyStoreFile());
		} finally {
			// Points Property back at the run folder, because the static path is shared by every
			// later test in the JVM.
			Property.setFilePath("");
		}
	}
}
