/*
 * Process-wide static registry of protocol info, communication supports, connections and answer
 * flags, shared by PlatformExpert and the receive threads. Every key is a plain concatenation of
 * subject name and msgId or channel, sometimes with an "out" or "conn" suffix. Because no
 * separator is inserted, ("ab","c") and ("a","bc") produce the same key. The getters return null
 * for unknown keys, except getHostName and getPortNum, which throw, and getInputConnMsg, which
 * returns false.
 */
package it.zenvetec.contact.platformuv;

import it.zenvetec.is.interfaces.IOutputView;
import it.zenvetec.is.interfaces.platforms.ILindaLike;
import it.zenvetec.is.interfaces.protocols.IConnInteraction;

import java.util.HashMap;

public class RunTimeKb {
	
	/**
	 * The line ReceiveThread recognizes as the end of raw reception and does not store.
	 */
	public  static String endOfRawStr  = "endOdRawReception"; 

	// -------------------------------------------------------------------
	// CHIAVI nella mappa: nome subject + msgId
	// -------------------------------------------------------------------

	// Protocol info per subject and msgId
	private static HashMap<String, ProtocolInfo> subjNS = new HashMap<String, ProtocolInfo>();

	// Input connProt supports
	private static HashMap<String, ConnProtIn> subjInConn = new HashMap<String, ConnProtIn>();

	// Output connProt supports called by this subject
	private static HashMap<String, ILindaLike> subjOutConn = new HashMap<String, ILindaLike>();

	// Connections
	private static HashMap<String, IConnInteraction> subjInConnection = new HashMap<String, IConnInteraction>();
	/**
	 * Holds entries under three key shapes: sender+receiver+"conn" for pair connections,
	 * subjName+channel for receiver supports, and the bare subject name looked up by
	 * PlatformExpert.
	 */
	private static HashMap<String, ILindaLike> connChannel = new HashMap<String, ILindaLike>();


	// privates
	private static IOutputView view = null;
	/**
	 * Set only by setDistributed and never cleared here.
	 */
	private static boolean isDistributed = false;
	private static boolean debug = false;

	/**
	 * Keyed by msgId only, so every subject shares one answer flag per message id.
	 */
	private static HashMap<String, Boolean> inputConnMsg = new HashMap<String, Boolean>(); // INP to answer


	/**
	 * The view is kept for all later traces. debug changes only when medclTrace is present, and is
	 * true only for "set".
	 */
	public static void init(IOutputView aview) {
		view = aview;
		String debugOn = System.getProperty("medclTrace");
		if (debugOn != null) {
			debug = debugOn.equals("set");
		}
		init();
	}

	/**
	 * Replaces only subjOutConn, subjNS and subjInConn. The connChannel, subjInConnection and
	 * inputConnMsg maps keep their entries.
	 */
	public static void init() {
		doprintln(view, " RunTimeKb INIT ");
		doprintln(view, " ------------------------------------------------- ");
		subjOutConn = new HashMap<String, ILindaLike>();
		subjNS = new HashMap<String, ProtocolInfo>();
		subjInConn = new HashMap<String, ConnProtIn>();
	}
 	public static void setDistributed(){
 		isDistributed = true;
 	}
 	public static boolean isDistributed( ){
 		return isDistributed;
 	}
 	

	// ---------------------------------------------------------------------------------------
	// Records whether the input message msgId expects an answer
	// ---------------------------------------------------------------------------------------
	public static void addInputConnMsg(String msgId, boolean withAnswer) {
		inputConnMsg.put(msgId, withAnswer);
	}

	public static Boolean getInputConnMsg(String msgId) {
		Boolean ba = inputConnMsg.get(msgId);
		if (ba == null)
			return Boolean.FALSE;
		return ba;
	}

 	/**
 	 * Needs an exact protocol-name match, unlike worksWithConnProtocol, which accepts any
 	 * registered protocol.
 	 */
 	public static boolean worksWith(String protocol,  String subjName, String msgId) {
		ProtocolInfo p = subjNS.get(subjName + msgId);
		if (p != null && p.getProtocolName().equals(protocol))
			return true;
		return false;
	}
 

	public static boolean worksWithConnProtocol( String subjName, String msgId) {
		ProtocolInfo p = subjNS.get(subjName + msgId);
		if (p != null )
			return true;
		return false;
	}

	/**
	 * A second registration for the same subject and msgId replaces the first.
	 */
	public static void addSubject(String protocol, String subjName, String msgId, String hostName, int portNum) {
		subjNS.put(subjName + msgId, new ProtocolInfo(protocol, hostName, portNum));
	}

	public static void removeSubject(String subjName, String msgId) {
		ProtocolInfo p = subjNS.get(subjName + msgId);
		if (p != null)
			subjNS.remove(subjName + msgId);
	}


	/**
	 * Throws instead of returning null when nothing is registered for the pair, and getPortNum
	 * does the same.
	 */
	public static String getHostName(String subjName, String msgId) throws Exception {
		ProtocolInfo p = subjNS.get(subjName + msgId);
		if (p != null)
			return p.getHostName();
		throw new Exception("No protocol for " + subjName + "-" + msgId);
	}

	public static int getPortNum(String subjName, String msgId) throws Exception {
		ProtocolInfo p = subjNS.get(subjName + msgId);
		if (p != null)
			return p.getPortNum();
		throw new Exception("No protocol for " + subjName + "-" + msgId);
	}


	/**
	 * Stores the key exactly as given, and PlatformExpert passes sender+receiver+"conn".
	 */
	public static void addSubjectConnectionSupport(String sender, ILindaLike support, IOutputView view) {
		println(view, "addSubjectConnectionSupport PUT in connChannel " + sender);
		connChannel.put(sender, support);
	}

	public static ILindaLike getSubjectConnectionSupport(String receiver) {
		println(view, "getSubjectConnectionSupport from connChannel  for " + receiver //
				+ "=" + (connChannel.get(receiver) != null));
		return connChannel.get(receiver);
	}

	// *********************************************************************
	// CONN CHANNELS USED by 'caller'
	// *********************************************************************
	
	public static void addSubjectInConnSupport(String subjName, String channel, ConnProtIn support) {
		println(view, "ADD subjInConn IN " + subjName + "::" + channel);
		subjInConn.put(subjName + channel, support);
	}
 

	public static void addSubjectInConnSupport(String subjName, String channel, IConnInteraction conn) {
		println(view, "ADD subjInConnection IN " + subjName + "::" + channel);
		subjInConnection.put(subjName + channel, conn);

	}
 
	/**
	 * Writes into connChannel, the same map as the connection supports.
	 */
	public static void addSubjectReceiverSupport(String subjName, String channel, ILindaLike support) {
		println(view, "ADD connChannel IN " + subjName + "::" + channel);
		connChannel.put(subjName + channel, support);
	}

	public static ConnProtIn getSubjectInConnSupport(String subjName, String channel) {
		return subjInConn.get(subjName + channel);
	}

	public static ILindaLike getSubjectReceiverSupport(String subjName, String channel) {
		return connChannel.get(subjName + channel);
	}

	/**
	 * Falls back to the connChannel entry under the bare name myself and casts it to ConnProtOut,
	 * so an entry of another type there raises ClassCastException.
	 */
	public static IConnInteraction getSubjectInConnectionSupport(String myself, String dest, String channel) {
		IConnInteraction sup = subjInConnection.get(myself + channel);
		if (sup == null) {
			ILindaLike suplinda = getSubjectConnectionSupport(myself);
			if (suplinda != null)
				sup = ((ConnProtOut) suplinda).getConnection();
		}
		return sup;
	}

	
	// *********************************************************************
	// OUT CHANNELS USED to call 'caller'
	// *********************************************************************
	public static void addSubjectOutConnSupport(String subjName, String channel, ILindaLike support) {
		println(view, "ADD subjOutConn OUT " + subjName + "::" + channel);
		subjOutConn.put(subjName + channel + "out", support);
	}

	/**
	 * Falls back to the connChannel entry under the bare subject name, and prints to standard
	 * output even when debug is off.
	 */
	public static ILindaLike getSubjectOutConnSupport(String subjName, String channel) {
		System.out.println(" +++++ RunTimeKb getSubjectOutConnSupport/2 " + subjName + "::" + channel);
		ILindaLike sup = subjOutConn.get(subjName + channel + "out");
		if (sup == null)
			sup = RunTimeKb.getSubjectConnectionSupport(subjName);
		System.out.println(" +++++ RunTimeKb getSubjectOutConnSupport/2 --> " + sup);
		return sup;
	}

	/**
	 * Example: myself "a", other "b" and channel "m" try "bmout" first and then "abconn".
	 */
	public static ILindaLike getSubjectOutConnSupport(String myself, String other, String channel) {
		System.out.println(" +++++ RunTimeKb getSubjectOutConnSupport/3 " + myself + "-" + other + "::" + channel);
		ILindaLike sup = subjOutConn.get(other + channel + "out");
		if (sup == null)
			sup = RunTimeKb.getSubjectConnectionSupport(myself + other + "conn");
		System.out.println(" +++++  RunTimeKb getSubjectOutConnSupport/3 --> " + sup);
		return sup;
	}
	/*
	 * =================================================================
	 * 
	 * private
	 * 
	 * =================================================================
	 */
	protected static void println(IOutputView view, String msg) {
		if (!debug)
			return;
		String m = "    %%% RunTimeKb " + msg;
		doprintln(view, m);
	}

	protected static void doprintln(IOutputView view, String m) {
		if (view != null)
			view.addOutput(m);
		else
			System.out.println(m);
	}
}
