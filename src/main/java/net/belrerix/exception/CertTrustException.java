/*
 * Exception for error number 9; its message starts with the resource text under key "Err_9".
 */
package net.belrerix.exception;

public class CertTrustException extends GeneralException {
  static public String RCS_REVISION = "$Revision: 1.12 $";
 public CertTrustException(String msg,Throwable nested)
 {
  super(9,msg,nested);
 }
 public CertTrustException(String msg)
 {
  super(9,msg);
 }
 public CertTrustException()
 {
  super(9);
 }

}
