/*
 * Outgoing connection support over TCP. On first use doConnect opens a client socket to the
 * inherited hostname and portNum and wraps it in SocketTcpConnSupport. The result is cached, so
 * later calls reuse that one connection.
 */
package it.zenvetec.contact.platformuv;

import it.zenvetec.is.interfaces.IOutputView;
import it.zenvetec.is.interfaces.protocols.IConnInteraction;
import it.zenvetec.is.interfaces.protocols.ITcpConnection;
import it.zenvetec.is.interfaces.protocols.ITcpInteraction;
import it.zenvetec.platform.tcp.SocketTcpConnSupport;
import it.zenvetec.platform.tcp.SocketTcpSupport;

import java.net.Socket;

/*
 * ===============================================================
 * 
 * TcpOut
 * 
 * ===============================================================
 */
public  class TcpOut extends ConnProtOut {
	
	protected ITcpConnection  supportTcp;
	protected ITcpInteraction connection;

	public TcpOut(String receiver, String msgId, String sender, IOutputView view) throws Exception {
		super(receiver, msgId, sender, view);
	}

	@Override
	public IConnInteraction doConnect() throws Exception {
		// Returning the cached connection keeps one socket for each TcpOut instance.
		if( connection != null ) return connection;
		
		// Both the client support and the connection are named "TcpOut" plus the sender name.
		supportTcp = new SocketTcpSupport("TcpOut"+sender,  view);
		Socket sock= supportTcp.connectAsClient(hostname, portNum);
		connection = new SocketTcpConnSupport("TcpOut"+sender,  sock, view);
		println("New connection done as client to " + portNum + " for msgId=" + msgId);
		return connection;
	}

}
