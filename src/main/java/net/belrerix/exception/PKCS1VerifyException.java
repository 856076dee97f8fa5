/*
 * Exception for error number 21; its message starts with the resource text under key "Err_21".
 */
package net.belrerix.exception;

public class PKCS1VerifyException extends GeneralException {
  static public String RCS_REVISION = "$Revision: 1.12 $";
 public PKCS1VerifyException(String msg,Throwable nested)
 {
  super(21,msg,nested);
 }
 public PKCS1VerifyException(String msg)
 {
  super(21,msg);
 }
 public PKCS1VerifyException()
 {
  super(21);
 }

}
