/*
 * Exception for error number 4; its message starts with the resource text under "Err_4".
 */
package net.belrerix.exception;

public class KeyStoreException extends GeneralException {
  static public String RCS_REVISION = "$Revision: 1.12 $";
 public KeyStoreException(String msg,Throwable nested)
 {
  super(4,msg,nested);
 }
 public KeyStoreException(String msg)
 {
  super(4,msg);
 }
 public KeyStoreException()
 {
  super(4);
 }

}
