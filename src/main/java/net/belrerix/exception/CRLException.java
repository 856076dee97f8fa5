/*
 * Exception for error number 8; its message starts with the resource text under "Err_8".
 */
package net.belrerix.exception;

public class CRLException extends GeneralException {
  static public String RCS_REVISION = "$Revision: 1.12 $";
 public CRLException(String msg,Throwable nested)
 {
  super(8,msg,nested);
 }
 public CRLException(String msg)
 {
  super(8,msg);
 }
 public CRLException()
 {
  super(8);
 }

}
