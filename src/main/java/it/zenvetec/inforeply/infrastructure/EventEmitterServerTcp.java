/*
 * Supplies a TCP transport for EventEmitterServer: init opens a server socket on the configured
 * port, and each waitForAConnection blocks until a client connects and wraps that socket as a line
 * connection.
 */
package it.zenvetec.inforeply.infrastructure;

import it.zenvetec.is.interfaces.IOutputView;
import it.zenvetec.is.interfaces.protocols.IConnInteraction;
import it.zenvetec.is.interfaces.protocols.ITcpConnection;
import it.zenvetec.platform.tcp.SocketTcpConnSupport;
import it.zenvetec.supports.FactoryProtocol;
import it.zenvetec.supports.tcp.FactoryTcpProtocol;

import java.net.ServerSocket;
import java.net.Socket;

public class EventEmitterServerTcp extends EventEmitterServer{
	
	protected FactoryProtocol factory;
	protected IConnInteraction connServer;
	protected ITcpConnection supportTcp;
	protected ServerSocket serverSock;

	public EventEmitterServerTcp(IOutputView outView, String name, String myNode,String port,
			 String [ ]  events) throws Exception{
		super(outView,name,myNode,port,events);
 	 }

 	 protected IConnInteraction waitForAConnection(int k) throws Exception{
 		Socket sock = supportTcp.acceptAConnection(serverSock);
 		return new SocketTcpConnSupport("TcpConnsupport",sock, outView);
 	 }

 	 protected void init() throws Exception{
 		FactoryTcpProtocol factory = new FactoryTcpProtocol(outView, "serverTcp");
 		supportTcp      = factory.createServerSupport(  );
 		// port is kept as text, so a non-numeric value makes parseInt throw here and init fails
 		// before any connection is accepted.
 		serverSock         = supportTcp.connectAsReceiver(Integer.parseInt(port));
 	 }
 	


	
}
