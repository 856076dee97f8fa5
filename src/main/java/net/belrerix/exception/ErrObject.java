/*
 * Holds one error entry as a number and a message text, both strings and both replaceable through
 * the setters.
 */
package net.belrerix.exception;

public class ErrObject {
 private String errNo;
 private String message;
 public ErrObject(String errorNumber,String errorMessage)
 {
  this.errNo=errorNumber;
  message=errorMessage;
 }
 public String getErrNo()
 {
  return errNo;
 }
 public String getMessage()
 {
  return message;
 }
 public void setErrNo(String err)
 {
  errNo=err;
 }
 public void setMessage(String err)
 {
  message=err;
 }
}
