/*
 * Exception for error number 20; its message starts with the resource text under "Err_20".
 */
package net.belrerix.exception;

public class PKCS1Exception extends GeneralException {
  static public String RCS_REVISION = "$Revision: 1.12 $";
 public PKCS1Exception(String msg,Throwable nested)
 {
  super(20,msg,nested);
 }
 public PKCS1Exception(String msg)
 {
  super(20,msg);
 }
 public PKCS1Exception()
 {
  super(20);
 }

}
