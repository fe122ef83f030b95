/*
 * Sends messages for one receiver and msgId over a connection opened on first use, while every
 * read is served from the process's local space. A ReceiveThread stores what comes back on that
 * connection into the local space. The constructor looks up host and port once, and subclasses
 * supply doConnect. The first out opens the connection. Writes go to the connection, and in, rd
 * and select go unchanged to the shared space, so an answer can be taken with in after an out.
 */
package it.zenvetec.contact.platformuv;

import it.zenvetec.is.interfaces.IMessage;
import it.zenvetec.is.interfaces.IOutputView;
import it.zenvetec.is.interfaces.platforms.ILindaLike;
import it.zenvetec.is.interfaces.protocols.IConnInteraction;

import java.util.Hashtable;
import java.util.List;

/**
 * Client-side support that sends the messages 'msgId' of 'sender' to 'receiver' over a connection;
 * answers and incoming messages are read from the local space
 */
public abstract class ConnProtOut implements ILindaLike {
	protected String receiver;
	protected String msgId;
	protected String sender;
	protected IOutputView view;
	protected String hostname;
	protected int portNum;
	protected IConnInteraction conn;
	/**
	 * The same space that ConnInputReceiver and SupportFactory.createInSupport use, taken when the
	 * object is built.
	 */
	protected ILindaLike core = LindaLike.getSpace();
	/**
	 * Tracing is on only when the system property medclTrace is exactly "set".
	 */
	protected boolean debug = "set".equals(System.getProperty("medclTrace"));

	public ConnProtOut(String receiver, String msgId, String sender, IOutputView view) throws Exception {
		this.receiver = receiver;
		this.msgId    = msgId;
		this.sender   = sender;
		this.view     = view;
		// When RunTimeKb lists no connection protocol for receiver and msgId, hostname stays null
		// and portNum stays 0.
		if (RunTimeKb.worksWithConnProtocol(receiver, msgId)) {
			hostname = RunTimeKb.getHostName(receiver, msgId);
			portNum  = RunTimeKb.getPortNum(receiver, msgId);
		}
	}

	public abstract IConnInteraction doConnect() throws Exception;

	public IConnInteraction getConnection() {
		return conn;
	}

	/**
	 * The first connection made here gets a ReceiveThread that stores what comes back
	 */
	protected synchronized IConnInteraction connect() throws Exception {
		// A conn set from outside, as SupportFactory.createConnOut does, is used as it is. No
		// ReceiveThread is started for it, since another reader already owns that connection.
		if (conn == null) {
			conn = doConnect();
			// Synchronized, also with terminate, so two concurrent first outs open one connection
			// and start one reader.
			new ReceiveThread(receiver, conn, view).start();
		}
		return conn;
	}

	@Override
	public void out(String msg) throws Exception {
		println("out " + msg);
		connect().sendALine(msg);
	}

	@Override
	public IMessage in(String queryS) throws Exception {
		return core.in(queryS);
	}

	@Override
	public IMessage rd(int lastMsgNum, String queryMsg) throws Exception {
		return core.rd(lastMsgNum, queryMsg);
	}

	@Override
	public IMessage rdMostRecent(int lastMsgNum, String queryMsg) throws Exception {
		return core.rdMostRecent(lastMsgNum, queryMsg);
	}

	@Override
	public IMessage rdw(int lastMsgNum, String queryMsg) throws Exception {
		return core.rdw(lastMsgNum, queryMsg);
	}

	@Override
	public IMessage rdwMostRecent(int lastMsgNum, String queryMsg) throws Exception {
		return core.rdwMostRecent(lastMsgNum, queryMsg);
	}

	@Override
	public IMessage select(String subjName, Hashtable<String, Integer> lastMsgRdMemo, List<IMessage> queries) throws Exception {
		return core.select(subjName, lastMsgRdMemo, queries);
	}

	@Override
	public IMessage selectMostRecent(String subjName, Hashtable<String, Integer> lastMsgRdMemo, List<IMessage> queries) throws Exception {
		return core.selectMostRecent(subjName, lastMsgRdMemo, queries);
	}

	@Override
	public synchronized void terminate() throws Exception {
		// Closes only a connection that was opened. conn is not cleared, so the tests expect a
		// later out on this support to throw.
		if (conn != null) conn.closeConnection();
	}

	protected void println(String msg) {
		if (!debug) return;
		// For example, a TcpOut from s1 to r1 prints "    %%% TcpOut s1->r1 out
		// r1_m1(s1,m1,hello,1)".
		String m = "    %%% " + getClass().getSimpleName() + " " + sender + "->" + receiver + " " + msg;
		if (view != null) view.addOutput(m);
		else System.out.println(m);
	}
}
