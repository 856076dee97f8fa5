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
		static Class secureTestClass;	
		/**
		 * Run order for perform(). Each entry must match a public method name, ignoring case.
		 */
		public static String[] constName = { "CRL", "PKCS7", "TSP", "RSASigner"};
		public SecureTest() {
		}
		
		public static void CRL() throws Exception{
			SimplePKCS7SignedData sd = new SimplePKCS7SignedData();
			sd.getSignCertificates ();
			
			URL url = new URL("http://classaca1.cnca.net/crl/OrganizationCA.crl");			
			String dstFileName = "BELRERIX Organization ClassA CA.crl";
			
			KeyHelper.updateCrl(url,dstFileName);
			String base64Cert = "MIIETDCCAzSgAwIBAgIQPwcp6U5i65xBfN1s/QOKvDANBgkqhkiG9w0BAQUFADB7MQswCQYDVQQGEwJDTjEkMCIGA1UEChMbTkVUQ0EgQ2VydGlmaWNhdGUgQXV0aG9yaXR5MR8wHQYDVQQLExZPcmdhbml6YXRpb24gQ2xhc3NBIENBMSUwIwYDVQQDExxORVRDQSBPcmdhbml6YXRpb24gQ2xhc3NBIENBMB4XDTA3MTEyMjE2MDAwMFoXDTEwMTEyMzE1NTk1OVowgawxCzAJBgNVBAYTAkNOMRIwEAYDVQQIEwlHdWFuZ2RvbmcxKTAnBgNVBAceIF5/Xd5eAl5/Xd5ZJ5BTUxcAMQAzADhT9wA3gfMAOGl8MSMwIQYDVQQKHhpef04cdwF1NVtQVUZSoYuki8FnCZZQUWxT+DEXMBUGA1UEAx4OlkhnKGdl/wgATwBB/wkxIDAeBgkqhkiG9w0BCQEWEWNoZW5tdWxhaUBjbmNhLm9hMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCzemlsVIB8mLmW8crVXGb4iBNjrgV2fX2zKcw3OzGzfdXDysru0ZyDJreWtiSElvtyPMk/q4J2F8NM6VJGtCJrq0Rk2YVfqefHl+zr3rmyeBjVMFD4JrmpGANuIFw4LvUmEELW8DoMg7GyRAtw4QX8dpEB1sB7Q+3gmfHGJ3xKYwIDAQABo4IBHDCCARgwHwYDVR0jBBgwFoAULQlDgvlKV2qEJrB197Or1PncwW8wHQYDVR0OBBYEFGGnkhXi6Bm3BNvYvwqJ+jiifRn0MFcGA1UdIARQME4wTAYKKwYBBAGBkkgBCjA+MDwGCCsGAQUFBwIBFjBodHRwOi8vd3d3LmNuY2EubmV0L2NzL2tub3dsZWRnZS93aGl0ZXBhcGVyL2Nwcy8wHAYDVR0RBBUwE4ERY2hlbm11bGFpQGNuY2Eub2EwDAYDVR0TAQH/BAIwADAOBgNVHQ8BAf8EBAMCBDAwQQYDVR0fBDowODA2oDSgMoYwaHR0cDovL2NsYXNzYWNhMS5jbmNhLm5ldC9jcmwvT3JnYW5pemF0aW9uQ0EuY3JsMA0GCSqGSIb3DQEBBQUAA4IBAQCM8HWrfKb0iH2rT/cB5ffuBP+ZJHOD5KTo5915zGfZz6n9ABo+porg25nCgDqOVdrFnl3W7fM5mZgWIbP5wamO3GNa+mpP3IP/H9IuuIEGGLlSiSpwBqloavKVbchkm9zfb/X5FvGUvy/I0uTPP8pSlfPQ3DUQsIq//GtxzC5DDWKUPVkUQUzE1mV7OjcqPCT7PKnMwB3r/PZdVDEx3l4DCutrXetQ2hXxtlbvIqjxMSfd9/e0XfqK21LQ/u3a1OLLpB1jiHGaSTtCH5C470Kjl/srYW1AQzeTu71uoKV5u+kM03xWxR4tYPqpuHIcQ1kU6pA/kWsvXRvVAokMezqE";
			
			KeyHelper.verifyCert(base64Cert);
		}		
		
		public static void PKCS7() throws Exception{
			byte[] source = {'t','h','i','s',' ','i','s',' ','t','e','s','t'};
			
			final String signFile = "c:/test/sign.sig";
			boolean uesContent = false;
			KeyHelper.signForPkcs7(source, signFile, uesContent);		
			
			{
				// Reads back the signature file that signForPkcs7 wrote just above.
				byte[] sig = UtilFile.readFile(new File(signFile));
				// The same uesContent value is passed to signing and verifying.
				KeyHelper.verifyForPkcs7(source,sig,uesContent);			
			}
		}	

		public static void RSASigner() throws Exception{		
			CertificateFactory certF = CertificateFactory.getInstance("X.509");
			FileInputStream fis = new FileInputStream("c:/tsp.cer");
			certF.generateCertificate(fis);
			
			FileInputStream fIn = new FileInputStream("c:/tsp.cer");
			X509PubKeyCertificate x = new X509PubKeyCertificate(fIn);
			fIn.close();

			X509Certificate x509 = x.ToX509Certificate();
			x509.getPublicKey();

			x509.getTBSCertificate();
			
			AsymmetricCipherKeyPairGenerator kg = new RSAKeyPairGenerator();
			kg.init (new RSAKeyGenerationParameters(1024));			
			AsymmetricCipherKeyPair kp = kg.generateKeyPair ();		
			
			//签名
			RSASigner rsa  = new RSASigner(new RSAEngine(),new SHA256Digest());	
			// true means sign with the private key. The verifier below uses false and the public
			// key of the same pair.
			rsa.init(true,kp.getPrivate());
			
			byte[] mesg = {'1','2','3'};
			rsa.update(mesg,0,mesg.length);
			byte[] signdata = rsa.generateSignature();
			
			System.out.println("sign OK");
			System.out.println(Hex.encodeToString(signdata));
			
			//验证
			RSASigner rsa1  = new RSASigner(new RSAEngine(),new SHA256Digest());
			rsa1.init(false,kp.getPublic());
			// The verifier must be fed exactly the bytes that were signed, or verifySignature
			// returns false.
			rsa1.update(mesg,0,mesg.length);
			boolean validity = rsa1.verifySignature(signdata);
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
		
		/**
		 * Turns the checked ClassNotFoundException into an unchecked error, so callers need no
		 * catch clause for it.
		 */
		static Class classForName(String className) {
		    try {
		        return Class.forName(className);
		    } catch (ClassNotFoundException e) {
		        throw new NoClassDefFoundError(e.getMessage());
		    }
		}
		
		public static void main(String[] args) throws Exception {
			// The provider is registered before any test runs, so JCA lookups made by the tests
			// can find it.
			Security.addProvider(new BouncyCastleProvider());
			perform();
		}
		
		public static void perform(String methodName) {
			try {
				// The Class is looked up once and cached in secureTestClass for later calls.
				Method[] methods = (secureTestClass == null ? (secureTestClass = classForName("test.SecureTest")) : secureTestClass).getMethods();
			    	for (int i = 0; i < methods.length; i++) {
			    		if (methods[i].getName().equalsIgnoreCase(methodName)) {
			    			// Every public method whose name matches ignoring case is run,
			    			// inherited ones included. newInstance needs the public no-argument
			    			// constructor, and a null argument array calls the method with no
			    			// arguments.
			    			methods[i].invoke((secureTestClass == null ? (secureTestClass = classForName("test.SecureTest")) : secureTestClass).newInstance(), null);
						}
					}			    		
			    		// This line prints even when no method matched the name.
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
