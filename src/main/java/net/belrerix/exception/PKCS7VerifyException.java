/*
 * Exception for error number 22; its message starts with the resource text under key "Err_22".
 */
package net.belrerix.exception;

public class PKCS7VerifyException extends GeneralException {
  static public String RCS_REVISION = "$Revision: 1.12 $";
 public PKCS7VerifyException(String msg,Throwable nested)
 {
  super(22,msg,nested);
 }
 public PKCS7VerifyException(String msg)
 {
  super(22,msg);
 }
 public PKCS7VerifyException()
 {
  super(22);
 }

}
