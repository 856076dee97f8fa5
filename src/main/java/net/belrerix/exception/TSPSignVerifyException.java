/*
 * Exception for error number 24; its message starts with the resource text stored under key
 * "Err_24".
 */
package net.belrerix.exception;

public class TSPSignVerifyException extends GeneralException {
  static public String RCS_REVISION = "$Revision: 1.12 $";
 public TSPSignVerifyException(String msg,Throwable nested)
 {
  super(24,msg,nested);
 }
 public TSPSignVerifyException(String msg)
 {
  super(24,msg);
 }
 public TSPSignVerifyException()
 {
  super(24);
 }

}
