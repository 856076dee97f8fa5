/*
 * Caches configuration values in static fields, one per key, read from the properties file under a
 * settable directory. Each getter returns its cached value when it is non-empty; otherwise it
 * reads the key through a new PropertyFile on filePath and caches the result. setFilePath empties
 * every cached value, so the next getter call rereads from the new directory.
 */
package net.belrerix.resources;

import net.belrerix.exception.PropertiesExcepiton;

public class Property {
 static String keystorefile;
 static String keypassword;
 static String servercertalias;
 static String cacerts;
 static String cacertspwd;
 static String tspcert;
 static String tsaUrls;
 /**
  * Prefix joined directly to the file name, so a directory needs a trailing separator, as in
  * "c:/test/tmp/"; the empty default resolves the file against the working directory.
  */
 static String filePath="";
 public static  String getCaCerts()  throws PropertiesExcepiton {
  // A null or empty value counts as unread. A key missing from the file caches null, so later
  // calls read the file again.
  if(null!=cacerts&&cacerts.length()>0)
   return cacerts;
  PropertyFile pFile = new PropertyFile(filePath);
  cacerts= pFile.getProperty("cacerts");
  return cacerts;
 }
 public static  String getCaCertsPwd()  throws PropertiesExcepiton {
  if(null!=cacertspwd&&cacertspwd.length()>0)
    return cacertspwd;
  PropertyFile pFile = new PropertyFile(filePath);
  cacertspwd= pFile.getProperty("cacertspwd");
  return cacertspwd;
 }
 public static String  getKeyPassword()  throws PropertiesExcepiton {
  if(null!=keypassword&&keypassword.length()>0)
    return keypassword;
  PropertyFile pFile = new PropertyFile(filePath);
  keypassword= pFile.getProperty("keypassword");
  return keypassword;
 }
 public static  String getKeyStoreFile()  throws PropertiesExcepiton {
  if(null!=keystorefile&&keystorefile.length()>0)
   return keystorefile;
  PropertyFile pFile = new PropertyFile(filePath);
  keystorefile= pFile.getProperty("keystorefile");
  return keystorefile;
 }

 public static  String getServerCertAlias()  throws PropertiesExcepiton {
  if(null!=servercertalias&&servercertalias.length()>0)
   return servercertalias;
  PropertyFile pFile = new PropertyFile(filePath);
  servercertalias= pFile.getProperty("servercertalias");
  return servercertalias;
 }
 public static String getTSAUrls()  throws PropertiesExcepiton {
  if(null!=tsaUrls&&tsaUrls.length()>0)
   return tsaUrls;
  PropertyFile pFile = new PropertyFile(filePath);
  tsaUrls= pFile.getProperty("tsaUrls");
  return tsaUrls;
 }
 public static String getTspCert()  throws PropertiesExcepiton {
  if(null!=tspcert&&tspcert.length()>0)
   return tspcert;
  PropertyFile pFile = new PropertyFile(filePath);
  tspcert= pFile.getProperty("tspcert");
  return tspcert;
 }
 /**
  * Sets the same directory twice; the second call clears the cache, so the keystore entry is read
  * from disk both times.
  */
 public static void main(String argv[]) throws Exception {
	    setFilePath("c:/test/tmp/");
	    getKeyStoreFile();
	    setFilePath("c:/test/tmp/");
	    getKeyStoreFile();
	 }
/*
如果设置了路径，则采用设置的路径，否则采用默认路径，如果从文件读取后一直保存在内存不变了，
则，如果下次更新了路径也无效。例cacertsa和cacerstb，分别放在c:/test/
和c:/test/tmp/文件夹内，如果设置了路径“c:/test”，然后读取了cacertsa，
再更新路径“c:/test/tmp”再读取，还是获得了“c:/test”的文件，因为读过文件以后，就不再读。
为解决以上的问题，我们约定，设置新路径以后，先清空文件变量，下次调用的时候再读取。
*/
 public static void setFilePath(String path)
 {
	 filePath=path;
	 // Empty strings rather than null, which the getters also treat as unread.
	 keystorefile="";
	 keypassword="";
	 servercertalias="";
	 cacerts="";
	 cacertspwd="";
	 tspcert="";
	 tsaUrls="";
 }
}
