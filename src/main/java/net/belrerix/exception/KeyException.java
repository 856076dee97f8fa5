/*
 * Exception for error number 3; its message starts with the resource text under "Err_3".
 */
package net.belrerix.exception;

public class KeyException extends GeneralException {
  static public String RCS_REVISION = "$Revision: 1.12 $";
 public KeyException(String msg,Throwable nested)
 {
  super(3,msg,nested);
 }
 public KeyException(String msg)
 {
  super(3,msg);
 }
 public KeyException()
 {
  super(3);
 }

}
