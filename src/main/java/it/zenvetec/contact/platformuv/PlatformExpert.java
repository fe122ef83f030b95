/*
 * Selects the communication support used to send or receive a message between two subjects,
 * consulting the shared RunTimeKb registry. For output, a receiver and msgId registered with a
 * protocol get a stored or newly created protocol support. Otherwise a sender-to-receiver
 * connection is reused, or created for the "setConnChannel" message. Otherwise the common space
 * from LindaLike.getSpace() is used. Input follows the same order. The ...ToEnd methods look up
 * the same registry entries and terminate them, and all trace output is gated by the medclTrace
 * system property.
 */
package it.zenvetec.contact.platformuv;

import it.zenvetec.is.interfaces.IOutputView;
import it.zenvetec.is.interfaces.platforms.ILindaLike;

public class PlatformExpert {
	/**
	 * Becomes true only through checkLoadJar, and only when the osgiContext system property is
	 * set.
	 */
	protected static boolean tcpJarLoaded = false;
	/**
	 * Read once at class load: tracing is on only when medclTrace is exactly "set", and any other
	 * value or absence turns it off.
	 */
	private static boolean debug = System.getProperty("medclTrace") != null
			? System.getProperty("medclTrace").equals("set") : false;

	/**
	 * Built once at class load from the libPath system property, with "lib/bundles/" when it is
	 * absent, and always prefixed with "file:".
	 */
	private static final String path = "file:" + (System.getProperty("libPath") != null ? System.getProperty("libPath")
			: "lib/bundles/");

	/**
	 * Tries three sources in order: protocol support for a registered receiver and msgId, then a
	 * sender-to-receiver connection, then the common space. For a registered receiver it first
	 * looks under receiver+msgId+"out", then under sender+receiver+"conn", and only creates a new
	 * support when both are absent.
	 */
	public static ILindaLike findOutSupport(String receiver, String msgId, String sender, IOutputView view)
			throws Exception {
		ILindaLike sup = null;
		if (RunTimeKb.worksWithConnProtocol(receiver, msgId)) {
			sup = RunTimeKb.getSubjectOutConnSupport(sender, receiver, msgId);
			if (sup != null) {
				println(view, "findOutSupport has found a specific out support for " + receiver + msgId);
				return sup;
			}
			return SupportFactory.createOutSupport(receiver, msgId, sender, view);
		}
		sup = getProtocolOutSupport(receiver, msgId, sender, view);
		if (sup != null)
			return sup;
		println(view, "findOutSupport COMMON MEMORY for " + receiver + msgId);
		return getDefaultSupport(view);
	}

	/**
	 * Connections are keyed by sender+receiver+"conn", so sender "a" and receiver "b" share the
	 * key "abconn". Only "setConnChannel" creates and stores a connection, and every later message
	 * between the same pair reuses it. Any other msgId without a stored connection returns null so
	 * the caller falls back to the common space.
	 */
	protected static ILindaLike getProtocolOutSupport(String receiver, String msgId, String sender, IOutputView view)
			throws Exception {
		checkLoadJar(tcpJarLoaded, Consts.tcpBasicJar);

		ILindaLike outToConnDestSup = RunTimeKb.getSubjectConnectionSupport(sender + receiver + "conn");
		if (outToConnDestSup != null) { // Connection from sender to receiver
			println(view, "getProtocolOutSupport for caller  has found OUT connection to " + receiver);
			return outToConnDestSup;
		}

		if (msgId.equals("setConnChannel")) {
			ILindaLike outSupport = SupportFactory.createConnOut(receiver, msgId, sender, view);
			RunTimeKb.addSubjectConnectionSupport(sender + receiver + "conn", outSupport, view);  
			return outSupport;
		}
		return null;
	}

	/**
	 * Uses the two-argument lookup with receiver and msgId, so it checks receiver+msgId+"out" and
	 * then the connChannel entry under the bare receiver name. It does nothing when neither
	 * exists.
	 */
	public static void findOutSupportToEnd(String receiver, String msgId, String sender, IOutputView view)
			throws Exception {
		ILindaLike support = RunTimeKb.getSubjectOutConnSupport(receiver, msgId);
		if (support != null)
			support.terminate();
	}

	/**
	 * A registered receiver always gets a freshly created in support rather than a stored one.
	 */
	public static ILindaLike findInSupport(String receiver, String msgId, boolean withAnswer, IOutputView view)
			throws Exception {
		if (RunTimeKb.worksWithConnProtocol(receiver, msgId))
			return SupportFactory.createInSupport(receiver, msgId, withAnswer, view);

		ILindaLike sup = getProtocolInSupport(receiver, msgId, withAnswer, view);
		if (sup != null)
			return sup;
		println(view, "findInSupport COMMON MEMORY  ");
		return getDefaultSupport(view);
	}

	/**
	 * When a connection is stored under the bare receiver name, it records through ConnReceiver
	 * whether msgId expects an answer. It then returns the common space instead of that
	 * connection, so the caller reads from the shared space. Otherwise it returns null.
	 */
	protected static ILindaLike getProtocolInSupport(String receiver, String msgId, boolean withAnswer,
			IOutputView view) throws Exception {
		ILindaLike sup = RunTimeKb.getSubjectConnectionSupport(receiver);
		if (sup != null) {
			ConnReceiver.setInputMsg(msgId, withAnswer);
			println(view, "getProtocolInSupport has found input connection for " + receiver + msgId);
			return getDefaultSupport(view);
		}
		return null;
	}

	/**
	 * Terminates both the per-message input support (receiver+msgId) and the connection stored
	 * under the receiver name, and tolerates either being absent.
	 */
	public static void findInSupportToEnd(String receiver, String msgId, IOutputView view) throws Exception {
		ConnProtIn support = RunTimeKb.getSubjectInConnSupport(receiver, msgId);
		if (support != null) {
			support.terminate();
		}
		ILindaLike conn = RunTimeKb.getSubjectConnectionSupport(receiver);
		if (conn != null) {
			conn.terminate();
		}
	}

	public static ILindaLike findInSignalSupport(String receiver, String msgId, boolean withAnswer, IOutputView view)
			throws Exception {
		// Signals use no protocol: they always go through the common memory
		return getDefaultSupport(view);
	}

	// **********************************************************
	// COMMUNICATION SUPPORTS
	// **********************************************************
	protected static ILindaLike getDefaultSupport(IOutputView view) {
		// The same shared space object is the fallback for every path that finds no protocol
		// support.
		return LindaLike.getSpace();
	}

	/*
	 * ===============================================================
	 * 
	 * MODE
	 * 
	 * ===============================================================
	 */
	public static boolean checkMode(String mode, String workerName, String receiverName) throws Exception {
		// true when the common space holds bookedBy(receiverName,workerName)
		if (LindaLike.getSpace().rd(0, "bookedBy(" + receiverName + "," + workerName + ")") != null)
			return true;
		return false;
	}

	/**
	 * Only updates the static flag: when osgiContext is set and the passed state is false,
	 * tcpJarLoaded becomes true.
	 */
	protected static void checkLoadJar(boolean state, String jarName) {
		if (System.getProperty("osgiContext") != null) {
			if (state == false)
				tcpJarLoaded = true;
		}
	}

/*
 * ===============================================================
 * 
 * private
 * 
 * ===============================================================
 */
	protected static void doprintln(IOutputView view, String msg) {
		String outMsg = "   %%% PlatformExpert " + msg;
		if (view != null) {
			view.addOutput(outMsg);

		} else {
			System.out.println(outMsg);
		}
	}

	/**
	 * Writes nothing unless debug is on, whereas doprintln always writes, to the view when one is
	 * given and otherwise to standard output.
	 */
	protected static void println(IOutputView view, String msg) {
		if (!debug)
			return;
		doprintln(view, msg);
	}

}
