/*
 * Reads and writes single keys of the file cert.properties under a directory prefix. Each call
 * opens the file anew, so nothing is cached between calls.
 */
package net.belrerix.resources;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import net.belrerix.exception.PropertiesExcepiton;

public class PropertyFile {
 String filePath="";
 static String propFileName = "cert.properties";
 public PropertyFile(String filePath) {
  this.filePath=filePath;
 }
 public PropertyFile() {
  this.filePath="";
 }
 /***********************************************************************
  * 描述： 从配置文件中取参数
  * @param propertyName String 配置项名称
  **********************************************************************/
 public String getProperty(String propertyName)  throws PropertiesExcepiton {
  Properties prop = new Properties();
  // Any failure, including a missing file, becomes a PropertiesExcepiton carrying the key name; a
  // key absent from the file returns null instead.
  try (FileInputStream fis = new FileInputStream(filePath+propFileName)) {
   prop.load(fis);
   return prop.getProperty(propertyName);
  } catch (Exception ex) {
    throw new PropertiesExcepiton(propertyName);
  }
 }
 public void setProperty(String propertyName, String propertyValue) {
  Properties prop = new Properties();
  try {
   // Loads the whole file first so that the rewrite keeps the other keys; if this load fails, the
   // write is skipped.
   try (FileInputStream fis = new FileInputStream(filePath+propFileName)) {
    prop.load(fis);
   }
   try (FileOutputStream fos = new FileOutputStream(filePath+propFileName)) {
    prop.setProperty(propertyName, propertyValue);
    prop.save(fos, "--examplesoft make new properties file--");
   }
  } catch (Exception ex) {
   // Failures are only printed, and the method returns normally either way.
   System.out.println("err: " + ex.getMessage());
  }
 }
 /**
  * Uses an empty prefix, so it works on cert.properties in the working directory; the reads come
  * first and throw if that file is absent.
  */
 public static void main(String argv[]) throws Exception {
  PropertyFile tc = new PropertyFile();
  String value1=tc.getProperty("keystorefile");
  String value2=tc.getProperty("keypassword");
  System.out.println("\n cacerts: " + value1);
  System.out.println("\n cacertspwd: " + value2);
  tc.setProperty("keystorefile", "server.jks");
  tc.setProperty("keypassword", "123456");
  tc.setProperty("servercertalias", "server");
  tc.setProperty("cacerts", "cacerts");
  tc.setProperty("cacertspwd", "12345678");
  tc.setProperty("tspcert", "tsp.cer");
  tc.setProperty("crl", "examplesoft.crl");
  tc.setProperty("tsaUrls", "https://tsa.example/tsa.asp");
 }

}
