/*
 * Exception for error number 31; its message starts with the resource text stored under key
 * "Err_31".
 */
package net.belrerix.exception;

public class SymmetricDecryptoException extends GeneralException {
  static public String RCS_REVISION = "$Revision: 1.12 $";
 public SymmetricDecryptoException(String msg,Throwable nested)
 {
  super(31,msg,nested);
 }
 public SymmetricDecryptoException(String msg)
 {
  super(31,msg);
 }
 public SymmetricDecryptoException()
 {
  super(31);
 }
}
