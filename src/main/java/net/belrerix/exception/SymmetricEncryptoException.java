/*
 * Exception for error number 30; its message starts with the resource text stored under key
 * "Err_30".
 */
package net.belrerix.exception;

public class SymmetricEncryptoException extends GeneralException {
  static public String RCS_REVISION = "$Revision: 1.12 $";
 public SymmetricEncryptoException(String msg,Throwable nested)
 {
  super(30,msg,nested);
 }
 public SymmetricEncryptoException(String msg)
 {
  super(30,msg);
 }
 public SymmetricEncryptoException()
 {
  super(30);
 }
}
