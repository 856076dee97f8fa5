/*
 * Base checked exception that records an integer error number and builds its message from the
 * resource text for that number, then "::" and the caller's text. For example, errno 3 with msg
 * "x" gives the text under "Err_3" followed by "::x". Constructors without an errno look up entry
 * 0 and leave errNo at 0.
 */
package net.belrerix.exception;

public class GeneralException extends Exception {
  static public String RCS_REVISION = "$Revision: 1.12 $";
 protected int    errNo     =         0;
 static final long serialVersionUID  = -3387516993124229948L;
 public GeneralException(int errno,String msg,Throwable rootexp)
 {
  super(UtilErr.getMessage(String.valueOf(errno))+"::"+msg,rootexp);
  errNo = errno;
 }
 public GeneralException(Throwable rootexp)
 {
  super(rootexp);
 }
 public GeneralException(String msg,Throwable rootexp)
 {
  super(UtilErr.getMessage(String.valueOf(0))+"::"+msg,rootexp);
 }
 public GeneralException(String msg)
 {
  super(UtilErr.getMessage(String.valueOf(0))+"::"+msg);
 }
 public GeneralException(int errno,String msg)
 {
  super(UtilErr.getMessage(String.valueOf(errno))+"::"+msg);
  errNo = errno;
 }
 public GeneralException(int errno)
 {
  super(UtilErr.getMessage(String.valueOf(errno)));
  errNo = errno;
 }
 public GeneralException()
 {
 }
 public int getErrNo()
 {
  return errNo;
 }
}
