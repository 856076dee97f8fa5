package net.belrerix.tools;

/**
 * Base64 encode(byte[]) and decode(String), the decoding passing over white space.
 */
public class Base64 extends org.bouncycastle.util.encoders.Base64 {
}
