/*
 * Exception for error number 32; its message starts with the resource text stored under key
 * "Err_32".
 */
package net.belrerix.exception;

public class AsymmetricEncryptException extends GeneralException {
  static public String RCS_REVISION = "$Revision: 1.12 $";
 public AsymmetricEncryptException(String msg,Throwable nested)
 {
  super(32,msg,nested);
 }
 public AsymmetricEncryptException(String msg)
 {
  super(32,msg);
 }
 public AsymmetricEncryptException()
 {
  super(32);
 }

}
