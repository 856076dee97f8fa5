package net.belrerix.exception;

import net.belrerix.resources.UtilResources;

public class UtilErr {
  static public String RCS_REVISION = "$Revision: 1.12 $";
 /**
  * Never throws an Exception. Any failure, such as a missing key giving null, yields an empty
  * string.
  */
 static public String getMessage(String errNo)
 {
  try
  {
  return findErrObject(errNo).getMessage();
  } catch(Exception e) {
  return "";
  }
 }
 // Falls back to the general error entry "Err_0" when no usable message exists
 private static ErrObject findErrObject(String errNo)throws Exception
 {
 String errMsg=UtilResources.getResourceString("Err_"+errNo);
 // Texts of four characters or fewer count as unusable, except that of the general entry itself.
 if(errMsg.length()>4 || errNo.equals("0"))
 {
  return new ErrObject(errNo,errMsg);
 }
 return findErrObject("0");
 }
}
