/*
 * Builds a TCP or UDP support for a receiver and msgId, according to the protocol RunTimeKb lists
 * for that pair, and registers it there. TCP is checked before UDP, and a pair with neither
 * throws. Input supports are started at once and hand back the local space, because what they
 * receive is read from there.
 */
package it.zenvetec.contact.platformuv;

import it.zenvetec.is.interfaces.IOutputView;
import it.zenvetec.is.interfaces.platforms.ILindaLike;

/**
 * Creates the connection supports that RunTimeKb's protocol for receiver+msgId asks for
 */
public class SupportFactory {

	public static ILindaLike createOutSupport(String receiver, String msgId, String sender, IOutputView view)
			throws Exception {
		ConnProtOut sup;
		if (RunTimeKb.worksWith("TCP", receiver, msgId))
			sup = new TcpOut(receiver, msgId, sender, view);
		else if (RunTimeKb.worksWith("UDP", receiver, msgId))
			sup = new UdpOut(receiver, msgId, sender, view);
		else
			throw new Exception("No protocol for " + receiver + "-" + msgId);
		RunTimeKb.addSubjectOutConnSupport(receiver, msgId, sup);
		// A setConnChannel support is also recorded as the sender's connection, which is the
		// channel the receiver answers over in PlatformExpertTest.
		if (msgId.equals("setConnChannel"))
			RunTimeKb.addSubjectConnectionSupport(sender, sup, view);
		return sup;
	}

	public static ILindaLike createInSupport(String receiver, String msgId, boolean withAnswer, IOutputView view)
			throws Exception {
		int port = RunTimeKb.getPortNum(receiver, msgId);
		ConnProtIn sup;
		if (RunTimeKb.worksWith("TCP", receiver, msgId))
			sup = new TcpIn(receiver, msgId, port, withAnswer, view);
		else if (RunTimeKb.worksWith("UDP", receiver, msgId))
			sup = new UdpIn(receiver, msgId, port, withAnswer, view);
		else
			throw new Exception("No protocol for " + receiver + "-" + msgId);
		RunTimeKb.addSubjectInConnSupport(receiver, msgId, sup);
		// Started before returning, so the caller can block on the returned space straight away.
		sup.start();
		return LindaLike.getSpace();
	}

	/**
	 * A TcpOut over the connection that receiver opened to sender, already read by its ConnReceiver
	 */
	public static ILindaLike createConnOut(String receiver, String msgId, String sender, IOutputView view)
			throws Exception {
		TcpOut sup = new TcpOut(receiver, msgId, sender, view);
		// Reuses the connection RunTimeKb holds for sender, receiver and msgId. Because conn is
		// set, connect neither dials nor starts a ReceiveThread.
		sup.conn = RunTimeKb.getSubjectInConnectionSupport(sender, receiver, msgId);
		return sup;
	}
}
