/*
 * Exception for error number 7; its message starts with the resource text under key "Err_7".
 */
package net.belrerix.exception;

public class UpdateCRLException extends GeneralException {
  static public String RCS_REVISION = "$Revision: 1.12 $";
 public UpdateCRLException(String msg,Throwable nested)
 {
  super(7,msg,nested);
 }
 public UpdateCRLException(String msg)
 {
  super(7,msg);
 }
 public UpdateCRLException()
 {
  super(7);
 }

}
