/*
 * Exception for error number 2; its message starts with the resource text under "Err_2".
 */
package net.belrerix.exception;

public class BaseIOException extends GeneralException {
  static public String RCS_REVISION = "$Revision: 1.12 $";
 public BaseIOException(String msg,Throwable nested)
 {
  super(2,msg,nested);
 }
 public BaseIOException(String msg)
 {
  super(2,msg);
 }
 public BaseIOException()
 {
  super(2);
 }

}
