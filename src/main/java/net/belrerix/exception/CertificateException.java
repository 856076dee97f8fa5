/*
 * Exception for error number 6; its message starts with the resource text under key "Err_6".
 */
package net.belrerix.exception;

public class CertificateException extends GeneralException {
  static public String RCS_REVISION = "$Revision: 1.12 $";
 public CertificateException(String msg,Throwable nested)
 {
  super(6,msg,nested);
 }
 public CertificateException(String msg)
 {
  super(6,msg);
 }
 public CertificateException()
 {
  super(6);
 }

}
