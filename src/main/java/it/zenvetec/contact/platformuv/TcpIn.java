/*
 * Listens on a TCP port for one receiver and msgId. For each accepted socket it reads and parses
 * the first line itself, then starts a ConnReceiver thread that stores that line and every later
 * one in the local space. A failure puts an exception message for receiver_msgId into the space
 * and stops the listener. terminate closes the server socket, which frees the port.
 */
package it.zenvetec.contact.platformuv;

import it.zenvetec.is.interfaces.IMessage;
import it.zenvetec.is.interfaces.IOutputView;
import it.zenvetec.is.interfaces.protocols.IConnInteraction;
import it.zenvetec.is.interfaces.protocols.ITcpConnection;
import it.zenvetec.platform.tcp.SocketTcpConnSupport;
import it.zenvetec.platform.tcp.SocketTcpSupport;

import java.net.ServerSocket;
import java.net.Socket;

/*
 * TcpIn accepts connections until terminated and spawns a ConnReceiver for each.
 */
public class TcpIn extends ConnProtIn {
	protected ITcpConnection supportTcp;
	protected ServerSocket serverSock;

	public TcpIn(String receiver, String msgId, int portNum, boolean withAnswer, IOutputView view) {
		super("TcpIn", receiver, msgId, portNum, withAnswer, view);
	}

	protected void waitForRequest() throws Exception {
		supportTcp = new SocketTcpSupport("TcpIn" + receiver, view);
		serverSock = supportTcp.connectAsReceiver(portNum);
		while (true) {
			println(" \t*** TcpIn accepting   ");
			Socket sock = supportTcp.acceptAConnection(serverSock);
			IConnInteraction conn = new SocketTcpConnSupport("TcpIn" + receiver, sock, view);
			curConns.add(conn);
			String receivedMsg = conn.receiveALine();
			// A client that closes before sending its first line is skipped, and accepting goes
			// on.
			if (receivedMsg == null) continue;
			IMessage mm = new Message(receivedMsg);
			receivedMsgIds.add(mm.msgId());
			println(" \t*** TcpIn accepted " + mm + " " + curConns.size() + " " + receivedMsgIds.size());
			// The new thread receives the already parsed first message, so that line is not read
			// twice.
			new ConnReceiver(receiver, mm, conn, withAnswer, view).start();
		}
	}

	protected void handleException(Exception ee) {
		try {
			// A closed server socket means terminate caused the exception, so no exception message
			// is put in that case. For receiver r7 and msgId t7 the message is
			// r7_t7(tcpIn,t7,exception('...'),0), as PlatformExpertTest expects.
			if (serverSock == null || !serverSock.isClosed()) {
				String mm = "" + receiver + "_" + msgId + "(tcpIn," + msgId + ",exception('" + ee.getMessage() + "'),0)";
				LindaLike.getSpace().out(mm);
			}
			terminate();
		} catch (Exception e) {
			doprintln("failure" + e.getMessage());
		}
	}

	/**
	 * The parent's terminate runs first and then the server socket is closed. A failure here is
	 * only printed.
	 */
	public void terminate() {
		super.terminate();
		try {
			if (serverSock != null) serverSock.close();
		} catch (Exception e) {
			doprintln("failure" + e.getMessage());
		}
	}
}
