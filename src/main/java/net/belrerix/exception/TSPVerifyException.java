/*
 * Exception for error number 26; its message starts with the resource text under key "Err_26".
 */
package net.belrerix.exception;

public class TSPVerifyException extends GeneralException {
  static public String RCS_REVISION = "$Revision: 1.12 $";
 public TSPVerifyException(String msg,Throwable nested)
 {
  super(26,msg,nested);
 }
 public TSPVerifyException(String msg)
 {
  super(26,msg);
 }
 public TSPVerifyException()
 {
  super(26);
 }

}
