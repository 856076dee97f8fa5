/*
 * Exception for error number 5; its message starts with the resource text stored under key
 * "Err_5".
 */
package net.belrerix.exception;

public class NoSuchAlgorithmException extends GeneralException {
  static public String RCS_REVISION = "$Revision: 1.12 $";
 public NoSuchAlgorithmException(String msg,Throwable nested)
 {
  super(5,msg,nested);
 }
 public NoSuchAlgorithmException(String msg)
 {
  super(5,msg);
 }
 public NoSuchAlgorithmException()
 {
  super(5);
 }

}
