package net.belrerix.secuInter;

/**
 * A time-stamp response that can't be read, isn't granted, or isn't signed by the TSA.
 */
public class TSAException extends Exception {
	static final long serialVersionUID = 1L;

	public TSAException(String msg) {
		super(msg);
	}
}
