package net.belrerix.secuInter;

/**
 * An algorithm named by its OID.
 */
public class Algorithm {
	final String oid;

	public Algorithm(String oid) {
		this.oid = oid;
	}
}
