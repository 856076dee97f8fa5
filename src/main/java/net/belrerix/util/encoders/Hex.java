/*
 * Adds a hex encoder that returns a String to Bouncy Castle's Hex.
 */
package net.belrerix.util.encoders;

public class Hex extends org.bouncycastle.util.encoders.Hex {
	public static String encodeToString(byte[] data) {
		return toHexString(data);
	}
}
