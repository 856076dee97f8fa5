/*
 * Exception for error number 23; its message starts with the resource text under "Err_23".
 */
package net.belrerix.exception;

public class TSPSignException extends GeneralException {
  static public String RCS_REVISION = "$Revision: 1.12 $";
 public TSPSignException(String msg,Throwable nested)
 {
  super(23,msg,nested);
 }
 public TSPSignException(String msg)
 {
  super(23,msg);
 }
 public TSPSignException()
 {
  super(23);
 }

}
