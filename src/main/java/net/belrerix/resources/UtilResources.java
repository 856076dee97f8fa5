/*
 * Holds the shared message bundles in static fields: a default bundle and a bundle for the chosen
 * locale, both loaded from the base name in strResFile when the class initializes.
 * getResourceString looks a key up in the chosen bundle first and falls back to the default
 * bundle. The setters replace the chosen bundle or language, and setResourceFile reloads both
 * bundles from a new base name.
 */
package net.belrerix.resources;

import java.net.URL;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class UtilResources {
  public static Locale choosenLocale;
  public static ResourceBundle choosenResources;
  public static Locale defaultLocale;
  public static ResourceBundle defaultResources;
  public static String   strResFile   = "net.belrerix.resources.Err";
  static {
   // Runs once at class load, so both bundles are set before any lookup.
   initialize();
  }
 public static Locale getChoosenLocale() {
  return choosenLocale;
 }
 public static ResourceBundle getChoosenResources() {
  return choosenResources;
 }
 public static ResourceBundle getDefaultResources() {
  return defaultResources;
 }
 public static URL getResource(String key) {
  // A key found in neither bundle gives null here, and so this method returns null.
  String name = getResourceString(key);
  if (name != null) {
   // Resolves the resource name through this class's loader.
   return UtilResources.class.getClassLoader().getResource(name);
  } else {
   return null;
  }
 }
 public static String getResourceString(String key) {
  String str;
  try {
   // For a Chinese chosen locale, the bundle text is turned into ISO-8859-1 bytes and those bytes
   // are decoded as GBK.
   if (choosenLocale.getLanguage().equals("zh"))
    str = new String(choosenResources.getString(key).getBytes("ISO8859-1"),
     "GBK");
   else
    str = choosenResources.getString(key);
  } catch (MissingResourceException e) {
   // Only a missing key falls back to the default bundle; any other failure, such as a null
   // locale, yields null.
   try {
    str = defaultResources.getString(key);
   } catch (MissingResourceException ee) {
    str = null;
   }
  } catch (Exception e) {
   str = null;
  }
  return str;
 }
 public static void initialize() {
  try {
   defaultLocale = new Locale("en");
   // The null checks keep bundles that are already loaded, which is why setResourceFile clears
   // both before calling here.
   if (defaultResources == null)
    defaultResources = ResourceBundle.getBundle(strResFile);
   choosenLocale = Locale.getDefault();
   if (choosenResources == null)
    choosenResources = ResourceBundle.getBundle(strResFile,choosenLocale);
  } catch (MissingResourceException e) {
   // A missing bundle ends the whole process with status 1.
   System.err.println("properties file not found");
   System.exit(1);
  }
 }
 public static void setChoosenResources(ResourceBundle bundle) {
  choosenResources = bundle;
 }
 public static void setLanguage(String language) {
  choosenLocale = new Locale(language);
  // Loads the bundle by its suffixed name. For example, "zh" loads "net.belrerix.resources.Err_zh",
  // and a missing one throws MissingResourceException.
  choosenResources = ResourceBundle.getBundle(strResFile+"_"+language);
 }
 public static void setResourceFile(String resFileName) {
  strResFile = resFileName;
  defaultResources = choosenResources = null;
  initialize();
 }
}
