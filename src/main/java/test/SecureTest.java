/*
 * Runs a fixed set of cryptographic smoke tests as public static methods and selects them by name
 * through reflection. The entry point registers the Bouncy Castle provider, then runs every name
 * in constName in array order. Each test runs inside its own try/catch in perform(String), so one
 * failing test prints its stack trace without stopping the later ones. The tests cover
 * revocation-list update with certificate checking, PKCS#7 sign-and-verify through a file,
 * fetching a server time, and raw RSA/SHA-256 signing.
 */
package test;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import net.belrerix.crypto.AsymmetricCipherKeyPair;
import net.belrerix.crypto.AsymmetricCipherKeyPairGenerator;
import net.belrerix.crypto.digests.SHA256Digest;
import net.belrerix.crypto.engines.RSAEngine;
import net.belrerix.crypto.generators.RSAKeyPairGenerator;
import net.belrerix.crypto.params.RSAKeyGenerationParameters;
import net.belrerix.crypto.signers.RSASigner;
import net.belrerix.jce.SimplePKCS7SignedData;
import net.belrerix.secuInter.KeyHelper;
import net.belrerix.secuInter.TimeStamp;
import net.belrerix.secuInter.X509PubKeyCertificate;
import net.belrerix.tools.UtilFile;
import net.belrerix.util.encoders.Hex;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class SecureTest {
		/**
		 * Each entry must equal, ignoring case, the name of a public method of this class, because
		 * perform(String) looks methods up by name and runs them in this order.
		 */
		public static String[] constName = { "CRL", "PKCS7", "TSP", "RSASigner"};
		public SecureTest() {
		}
		
		public static void CRL() throws Exception{
			SimplePKCS7SignedData sd = new SimplePKCS7SignedData();
			sd.getSignCertificates ();
			
			URL url = new URL("http://classaca1.cnca.net/crl/OrganizationCA.crl");			
			String dstFileName = "BELRERIX Organization ClassA CA.crl";
			
			// Passes the list location and a local file name to the helper before the certificate
			// is checked, so the check that follows runs after this step.
			KeyHelper.updateCrl(url,dstFileName);
			String base64Cert = "MIIDpDCCAoygAwIBAgIEPwcp6TANBgkqhkiG9w0BAQsFADCBgTELMAkGA1UEBhMCQ04xJzAlBgNVBAoMHkJFTFJFUklYIENlcnRpZmljYXRlIEF1dGhvcml0eTEfMB0GA1UECwwWT3JnYW5pemF0aW9uIENsYXNzQSBDQTEoMCYGA1UEAwwfQkVMUkVSSVggT3JnYW5pemF0aW9uIENsYXNzQSBDQTAeFw0yNjEyMTcxOTIxNTBaFw0zNjEyMTQyMDIxNTBaMF8xCzAJBgNVBAYTAkNOMREwDwYDVQQKDAhCRUxSRVJJWDEcMBoGA1UECwwTT3JnYW5pemF0aW9uIENsYXNzQTEfMB0GA1UEAwwWRGVtbyBPcmdhbml6YXRpb24gVXNlcjCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBALrvoU/MgVIMGAKt1eSK2IwNNmR/UPge6z3btjx3+t/uzXZwA+DV8f5OQHEqzxbLcLjsJA/svZ5VCrXIyDMgBUf5QBsz/9DR0Tz0AGK3X3/IRymbsresQY/Ss2pcaGETsdKwQmQgLIEZiQu0uu0jFTBCX2ctTlOwEMlFpGwcTEN6iRX2Z966cHTY/CTdpoEVhE4M1hrndDkm54uLfO3JA5FdiD7o+RpHZPYMm5nskId9m5FNGCljK3UTrQsvTc9XcuWL4EIpn+I0OZ1yqJxkR49wKItEyw0ZBEOWnnhI6YY9M4yqN2zluVNX01/PkiDEIHCZ20s0vTTCLaNwjkaj+icCAwEAAaNFMEMwQQYDVR0fBDowODA2oDSgMoYwaHR0cDovL2NsYXNzYWNhMS5jbmNhLm5ldC9jcmwvT3JnYW5pemF0aW9uQ0EuY3JsMA0GCSqGSIb3DQEBCwUAA4IBAQCcgfCHlyFCI5wsQfXBjwBTWOSb+7+I+rFQYi7ALhGBBCnxOCdWs2RbNCR6n7k+BqWb2RMzbrEvpgedmJTnUJeczR7JMXl8n1PoDnOp9Ogut9PiKYXvfcLfaM95MrwedW+oxeAP6rXz+4XsRUD4Rp2Qjs1Ems3kxpxUHIpyFEeEFTaAc1PlqNCZTNQi3jWph0U+ZAWKCQy4wnmjRaKd8jjz3YepyDrDMICDNrOiyxMQL4seUAPcib6zQ+w2ib1ysPO7fB8kP2uRVDspoiuOtdqk8tVNXQbtEIo9Bn6f8YDkj/bFxNDoJz9E8zOkXv9WRWoOYuMsYA65tmGOHhy/6Y1I";
			
			KeyHelper.verifyCert(base64Cert);
		}		
		
		public static void PKCS7() throws Exception{
			byte[] source = {'t','h','i','s',' ','i','s',' ','t','e','s','t'};
			
			final String signFile = "c:/test/sign.sig";
			boolean uesContent = false;
			// The same uesContent flag is passed to both signing and verification, and the
			// signature goes through the file at signFile, so the verify step depends on that path
			// being writable and readable.
			KeyHelper.signForPkcs7(source, signFile, uesContent);		
			
			{
				byte[] sig = UtilFile.readFile(new File(signFile));
				KeyHelper.verifyForPkcs7(source,sig,uesContent);			
			}
		}	

		public static void RSASigner() throws Exception{		
			CertificateFactory certF = CertificateFactory.getInstance("X.509");
			// A missing certificate file throws here, before any RSA key is made, and
			// perform(String) then reports the whole RSASigner test as failed.
			FileInputStream fis = new FileInputStream("c:/tsp.cer");
			certF.generateCertificate(fis);
			
			FileInputStream fIn = new FileInputStream("c:/tsp.cer");
			X509PubKeyCertificate x = new X509PubKeyCertificate(fIn);
			fIn.close();

			X509Certificate x509 = x.ToX509Certificate();
			x509.getPublicKey();

			x509.getTBSCertificate();
			
			AsymmetricCipherKeyPairGenerator kg = new RSAKeyPairGenerator();
			// Asks for a 2048-bit RSA key pair, so each run signs with a new key rather than one
			// taken from the certificate read above.
			kg.init (new RSAKeyGenerationParameters(2048));			
			AsymmetricCipherKeyPair kp = kg.generateKeyPair ();		
			
			//签名
			RSASigner rsa  = new RSASigner(new RSAEngine(),new SHA256Digest());	
			rsa.init(true,kp.getPrivate());
			
			byte[] mesg = {'1','2','3'};
			rsa.update(mesg,0,mesg.length);
			byte[] signdata = rsa.generateSignature();
			
			System.out.println("sign OK");
			System.out.println(Hex.encodeToString(signdata));
			
			//验证
			RSASigner rsa1  = new RSASigner(new RSAEngine(),new SHA256Digest());
			// A second signer is needed because this one is set up with false and the public key
			// for verifying, and it is fed the same three message bytes.
			rsa1.init(false,kp.getPublic());
			rsa1.update(mesg,0,mesg.length);
			boolean validity = rsa1.verifySignature(signdata);
			// A signature that does not match prints a message instead of throwing, so
			// perform(String) still reports this test as passing.
			if (validity){
				System.out.println("verify OK");
			} else {
				System.out.println("verify Fail");
			}
		}
			
		public static void TSP() throws Exception{			
			Date timeDate = TimeStamp.getServerTime();	    	
			System.out.println(timeDate.toString());						
		}	        
		
		public static void main(String[] args) throws Exception {
			// The provider is added before any test runs, so every later lookup in the run can use
			// it.
			Security.addProvider(new BouncyCastleProvider());
			perform();
		}
		
		public static void perform(String methodName) {
			try {
				// getMethods returns only public methods, including those inherited from Object,
				// so only public names can be matched.
				Method[] methods = SecureTest.class.getMethods();
			    	for (int i = 0; i < methods.length; i++) {
			    		if (methods[i].getName().equalsIgnoreCase(methodName)) {
			    			// The tests are static, so the new instance is only a receiver that
			    			// the call ignores.
			    			methods[i].invoke(SecureTest.class.newInstance(), null);
						}
					}			    		
			    		System.out.println("++++++++++++++++++" + methodName + " is Ok:");
			} catch (Exception e) {
				System.err.println("********************" + methodName + " error:");
				e.printStackTrace();
			}
		}
		
		public static void perform() throws Exception {	
		    for (int i = 0; i < constName.length; i++) {
		        perform(constName[i]);
		    }
		}	
}
