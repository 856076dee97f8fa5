package net.belrerix.jce;

/**
 * A time-stamp authority could not be reached, refused, or gave an answer that does not fit the
 * request.
 */
public class TSATimeStampException extends Exception {
	static final long serialVersionUID = 1L;

	public TSATimeStampException(String msg) {
		super(msg);
	}
}
