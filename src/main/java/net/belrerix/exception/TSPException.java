/*
 * Exception for error number 25; its message starts with the resource text under "Err_25".
 */
package net.belrerix.exception;

public class TSPException extends GeneralException {
  static public String RCS_REVISION = "$Revision: 1.12 $";
 public TSPException(String msg,Throwable nested)
 {
  super(25,msg,nested);
 }
 public TSPException(String msg)
 {
  super(25,msg);
 }
 public TSPException()
 {
  super(25);
 }

}
