/*
 * Exception for error number 1, thrown for property-file failures; its message starts with the
 * text under "Err_1".
 */
package net.belrerix.exception;

public class PropertiesExcepiton extends GeneralException {
	static public String RCS_REVISION = "$Revision: 1.12 $";
 public PropertiesExcepiton(String msg,Throwable nested)
 {
  super(1,msg,nested);
 }
 public PropertiesExcepiton(String msg)
 {
  super(1,msg);
 }
 public PropertiesExcepiton()
 {
  super(1);
 }

}
