/*
 * Exception for error number 33; its message starts with the resource text stored under key
 * "Err_33".
 */
package net.belrerix.exception;

public class AsymmetricDecryptException extends GeneralException {
  static public String RCS_REVISION = "$Revision: 1.12 $";
 public AsymmetricDecryptException(String msg,Throwable nested)
 {
  super(33,msg,nested);
 }
 public AsymmetricDecryptException(String msg)
 {
  super(33,msg);
 }
 public AsymmetricDecryptException()
 {
  super(33);
 }

}
