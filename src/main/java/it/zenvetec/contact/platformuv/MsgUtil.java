package it.zenvetec.contact.platformuv;

public class MsgUtil {
	/**
	 * Wraps s as envelope('s'), which Message.getContent unwraps
	 */
	public static String putInEnvelope(String s) {
		return "envelope('" + s + "')";
	}
}
